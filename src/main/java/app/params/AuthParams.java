/*
 * Authenticity switches are held as nullable Booleans so each can stay unset; the class has no
 * logic, and readers take the fields directly.
 */
package app.params;

import app.liveness.LivenessParams;

/**
 * Authenticity checks to run; null leaves a check to the core's default.
 */
public final class AuthParams {
    public Boolean checkLiveness;
    /**
     * Finer liveness checks, kept apart from the checkLiveness switch itself.
     */
    public LivenessParams livenessParams;
    public Boolean checkUVLuminiscence;
    public Boolean checkIRB900;
    public Boolean checkImagePatterns;
    public Boolean checkFibers;
    public Boolean checkExtMRZ;
    public Boolean checkExtOCR;
    public Boolean checkAxial;
    public Boolean checkBarcodeFormat;
    public Boolean checkIRVisibility;
    public Boolean checkIPI;
    public Boolean checkPhotoEmbedding;
    public Boolean checkPhotoComparison;
    public Boolean checkLetterScreen;
    public Boolean checkSecurityText;
}
