package app.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** A permission that is already granted needs no request. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean shouldSkipRequest(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
