package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Device facts the capture screen needs: vendor cameras with their own lights, and image helpers.
 */
public final class DeviceUtils {
    /** A Chameleon reader phone, with its own UV and IR LEDs. */
    public static boolean isChameleonDevice() {
        return "Chameleon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A device with a built-in IR camera (id 2) and lights. */
    public static boolean hasBuiltInIrCamera() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().contains("IR");
    }

    /** A JPEG frame as a bitmap no larger than width x height; null when it can't be decoded. */
    public static Bitmap decodeBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The scene brightness as an exposure value at ISO 100: log2(N² / t) - log2(iso / 100).
     * Null when the camera doesn't report all three.
     */
    public static Float computeBrightness(Float exposureSeconds, Integer iso, Float aperture) {
        if (exposureSeconds == null || iso == null || aperture == null || exposureSeconds <= 0 || iso <= 0) {
            return null;
        }
        double ev = Math.log(aperture * aperture / exposureSeconds) / Math.log(2) - Math.log(iso / 100.0) / Math.log(2);
        return (float) ev;
    }

    public static String formatNanos(long nanos) {
        return String.format(java.util.Locale.US, "%.3f ms", nanos / 1e6);
    }
}
