package app.setup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

/**
 * Device checks of the chat SDK: whether the attachment sheet may offer the camera (the device
 * has one) and whether location is on (for the maps button).
 */
public final class MessagingCheck {
    private MessagingCheck() {
    }

    /**
     * Called by the SDK setup; nothing reads a result and the original's effect is unknown, so
     * these do nothing.
     */
    public static void prepare(Context context) {
    }

    public static void initialize(Context context) {
    }

    public static Boolean isFilePickerEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}
