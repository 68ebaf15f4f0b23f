/*
 * Converts between byte arrays and hex text with Character.forDigit and Character.digit, two
 * characters per byte.
 */
package mitanix.core;

/**
 * Hex text to bytes and back, two lower-case digits per byte. null gives null.
 */
public final class HexUtils {
    private HexUtils() {}

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops the sign bits the shift keeps: byte -1 shifted is still -1, and
            // masked it gives 15, so the result is "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // An odd length ignores the last character, e.g. "abc" gives one byte 0xab; digit accepts
        // upper case too.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
