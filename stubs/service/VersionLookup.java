// Stand-in for ML Kit's app-version lookup (ML Kit is not served): the app's version name.
package service;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionLookup {
    public static final VersionLookup INSTANCE = new VersionLookup();

    public String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
