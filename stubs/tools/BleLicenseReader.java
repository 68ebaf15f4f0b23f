/*
 * Stand-in for the BLE reader library's licence read (device library, not served): gives the
 * licence bytes stored on the reader, or null when it holds none.
 */
package tools;

import com.ralnevio.common.ble.BLEWrapper;

public final class BleLicenseReader {
    private BleLicenseReader() {
    }

    public static byte[] readLicense(BLEWrapper wrapper) {
        return wrapper.isConnected() ? wrapper.storedLicense : null;
    }
}
