package certificates;

/**
 * Which chip-authentication resources the caller answers: a non-null entry means a handler for
 * PA certificates, TA certificates or the TA signature is registered.
 */
public final class CertificateState {
    public Object paResources;
    public Object taResources;
    public Object taSignature;
}
