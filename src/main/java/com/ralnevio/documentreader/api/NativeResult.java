package com.ralnevio.documentreader.api;

/**
 * The licence verdict of the last native initialisation.
 */
public final class NativeResult {
    public int code = -1;
    public String message = "Not checked";
    public boolean initialized;
    public boolean featuresEnabled;
    public boolean showLogo;
}
