package app.liveness;

/**
 * Liveness checks of the document (Boolean values; null leaves the core's default).
 */
public final class LivenessParams {
    public Object checkOVI;
    public Object checkMLI;
    public Object checkHolo;
    public Object checkED;
    public Object checkBlackAndWhiteCopy;
    public Object checkDynaprint;
}
