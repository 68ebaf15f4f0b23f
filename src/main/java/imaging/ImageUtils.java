package imaging;

import util.DeviceUtils;

/**
 * Frame helpers for the lit series: the Chameleon phone's IR camera is mounted a quarter turn off
 * its colour camera, so its IR frames are turned before they go to the core.
 */
public final class ImageUtils {
    public static boolean needsRotation() {
        return DeviceUtils.isChameleonDevice();
    }

    /** An NV21 frame turned a quarter clockwise (the result is height x width). */
    public static byte[] rotateFrame(byte[] nv21, int width, int height) {
        byte[] out = new byte[nv21.length];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = nv21[y * width + x];
            }
        }
        int frame = width * height;
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = nv21[frame + y * width + x];
                out[i++] = nv21[frame + y * width + x + 1];
            }
        }
        return out;
    }
}
