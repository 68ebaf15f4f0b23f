/*
 * Stand-in for the BLE reader library's id formatting (device library, not served).
 */
package com.ralnevio.common.ble;

public final class Adb {
    private Adb() {
    }

    /** The reader's hardware id as 16 upper-case hex digits. */
    public static String formatHardwareId(long hardwareId) {
        return String.format("%016X", hardwareId);
    }
}
