package app.quality;

/**
 * Image-quality checks: thresholds (Integer, Double), switches (Boolean), the checks expected to
 * pass (int[] of check types) and the glare parameters (a kotlin Pair of imgMarginPart and
 * maxGlaringPart).
 */
public final class ImageQualityParams {
    public Object dpiThreshold;
    public Object angleThreshold;
    public Object focusCheck;
    public Object glaresCheck;
    public Object colornessCheck;
    public Object moireCheck;
    public Object occlusionCheck;
    public Object documentPositionIndent;
    public Object brightnessThreshold;
    public Object expectedPass;
    public Object glaresCheckParams;
}
