/*
 * Mutable holder of capture and camera-screen options with public fields; its defaults come only
 * from field initializers, and it runs no constructor body or other logic.
 */
package app.params;

import java.util.ArrayList;

public final class CaptureConfig {

    public String sdkVersion = "Example 0000";
    public boolean enhanceImages = true;
    public boolean autoRotate = true;
    public boolean deskewEnabled = true;
    public boolean focusEnabled = true;
    public boolean recognizeOnly = false;
    /**
     * The hold-time bounds default to 5 and 10, and nothing here keeps the minimum below the
     * maximum.
     */
    public long minHoldTimeMs = 5;
    public long maxHoldTimeMs = 10;
    public int frameSkip = 0;
    public float zoomLevel = 1.0f;
    public int scanMode = 1;
    /**
     * Raw list that starts empty, so the type of its elements is not enforced.
     */
    public ArrayList sampleRates = new ArrayList();
    /**
     * These stay null, not zero, until set, so readers must tell an unset value from a real one.
     */
    public Integer minScore = null;
    public Integer maxRetries = null;
    public float angleTolerance = 0.0f;
    public boolean vibrateEnabled = false;
    public int maxResults = 0;
    public boolean autoFocusEnabled;
    public boolean cameraFlashEnabled;
    public Integer captureTimeout;
    public boolean blurCheckEnabled;
    public boolean cropEnabled;
    public boolean torchEnabled;
    public boolean debugEnabled;
    public boolean glaresEnabled;
    public boolean colornessEnabled;
    public String profileName;
    public boolean previewEnabled;
    public int resultMode;
    public boolean moireEnabled;
    /** Pages are added by the user; turns on multipageProcessing. */
    public boolean manualMultipageMode;
    public boolean showSkipButton = true;
    // Capture screen (CaptureActivity3).
    public int captureMode;
    public boolean locateMode, recordScanningProcess;
    /**
     * In these grouped declarations only motionDetection and zoomEnabled start true; the other
     * flags default to false.
     */
    public boolean captureManual, focusPauseEnabled, motionDetection = true, torchOnByDefault, zoomEnabled = true;
    /**
     * Of these flags only showCloseButton and showTorchButton start true.
     */
    public boolean showCaptureButton, showCloseButton = true, showFrameButton, showSkipNextPageButton, showSwitchCamera, showTorchButton = true;
}
