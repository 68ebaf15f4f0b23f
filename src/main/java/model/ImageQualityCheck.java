package model;

/** One quality check: its type (0 glare, ...) and result (0 failed, 1 passed, 2 not done). */
public final class ImageQualityCheck {
    public int type;
    public int result;
}
