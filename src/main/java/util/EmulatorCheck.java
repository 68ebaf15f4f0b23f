package util;

import android.os.Build;

/**
 * Whether the app runs on an Android emulator, which has no BLE reader to ask for its battery.
 */
public final class EmulatorCheck {
    private EmulatorCheck() {
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu") || Build.PRODUCT.contains("sdk");
    }
}
