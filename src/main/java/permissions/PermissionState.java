/*
 * Provides two read-only checks on an activity; neither one asks the user for a permission or
 * opens the settings.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import utils.PermissionUtils;

/**
 * What the BLE reader needs from the device: location permission and location (GPS) switched on.
 */
public final class PermissionState {
    private PermissionState() {
    }

    public static boolean hasLocationAccess(Activity activity) {
        // Either the fine or the coarse location permission is enough to return true.
        return PermissionUtils.hasPermission(activity, "android.permission.ACCESS_FINE_LOCATION")
                || PermissionUtils.hasPermission(activity, "android.permission.ACCESS_COARSE_LOCATION");
    }

    public static boolean hasGpsAccess(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager counts as no GPS access, so the check returns false instead of
        // throwing.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
