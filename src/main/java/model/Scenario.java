/*
 * Holds one scenario's settings in final fields that only the constructor fills, copying its
 * arguments under different names.
 */
package model;

/**
 * A processing scenario as the core lists it at initialisation: its frame ratios (NaN when the
 * core gives none), frame orientation, and what the capture screen must do for it.
 */
public final class Scenario {
    public final String name;
    public final String caption;
    public final String description;
    public final boolean singlePage;
    public final double defaultHeightRatio;
    public final double defaultWidthRatio;
    public final double widthRatio;
    public final double heightRatio;
    public final int orientation;
    public final boolean bleRequired;
    public final boolean detectObjects;
    public final boolean captureModeSupported;
    public final boolean manualCrop;
    public final String resolution;

    public Scenario(String name, String caption, String description, int multiPageOff, double frameKWHLandscape,
            double frameKWHPortrait, double frameKWHDoublePageSpreadPortrait, double frameKWHDoublePageSpreadLandscape,
            int frameOrientation, boolean uvTorch, boolean faceExt, boolean seriesProcessMode, boolean manualCrop, String resolution) {
        this.name = name;
        this.caption = caption;
        this.description = description;
        // singlePage is true only when multiPageOff is exactly 1; 0 or any other value counts as
        // multi-page.
        this.singlePage = multiPageOff == 1;
        // The four frame ratios are stored crosswise: the landscape ratio becomes
        // defaultHeightRatio and the portrait one defaultWidthRatio, while the two
        // double-page-spread ratios become widthRatio and heightRatio.
        this.defaultHeightRatio = frameKWHLandscape;
        this.defaultWidthRatio = frameKWHPortrait;
        this.widthRatio = frameKWHDoublePageSpreadPortrait;
        this.heightRatio = frameKWHDoublePageSpreadLandscape;
        this.orientation = frameOrientation;
        // The flags are renamed in the same way: uvTorch sets bleRequired, faceExt sets
        // detectObjects and seriesProcessMode sets captureModeSupported.
        this.bleRequired = uvTorch;
        this.detectObjects = faceExt;
        this.captureModeSupported = seriesProcessMode;
        this.manualCrop = manualCrop;
        this.resolution = resolution;
    }
}
