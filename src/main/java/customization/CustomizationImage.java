package customization;

/**
 * Images of the chip-reading screen that a caller can replace.
 */
public enum CustomizationImage {
    RFID_PROCESSING_SCREEN_FAILURE_IMAGE
}
