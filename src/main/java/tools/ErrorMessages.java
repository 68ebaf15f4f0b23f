/*
 * Maps the known chip-reading error codes to fixed English text and formats any other code as hex.
 */
package tools;

import android.content.Context;

/**
 * Text for a chip-reading error code.
 */
public final class ErrorMessages {
    private ErrorMessages() {
    }

    public static String forCode(Context context, int code) {
        switch (code) {
            case 0x80010000:
                return "The chip does not answer";
            case 0x80020000:
                return "Reading the chip was interrupted";
            case 0x83070000:
                return "Access to the chip was denied";
            default:
                // %08X prints the int as eight unsigned uppercase hex digits, so 0x80030000 gives
                // "Chip reading error 0x80030000".
                return String.format("Chip reading error 0x%08X", code);
        }
    }
}
