// Stand-in for the Chameleon reader phone's UV/IR LEDs (a device that can't be had here): it
// records the light state.
package chameleon;

import ble.BleConnectionListener;

public final class ChameleonLights {
    public static boolean irOn;
    public static boolean uvOn;
    public static boolean flashing;

    public static void startFlashing(BleConnectionListener listener) {
        flashing = true;
        uvOn = true;
    }
}
