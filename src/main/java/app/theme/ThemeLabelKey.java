package app.theme;

/**
 * Labels of the chip-reading screen whose font and size a caller can set.
 */
public enum ThemeLabelKey {
    RFID_PROCESSING_SCREEN_HINT_LABEL,
    RFID_PROCESSING_SCREEN_PROGRESS_LABEL,
    RFID_PROCESSING_SCREEN_RESULT_LABEL
}
