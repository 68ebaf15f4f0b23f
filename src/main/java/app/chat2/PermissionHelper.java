/*
 * Checks an Android runtime permission and, when it is missing, either explains it or asks for it.
 * checkPermission maps a request code through RequestCodes.indexOf into the array built by
 * getPermissions, so that array's order is the contract between the two. The rationale dialog from
 * showRationale offers a settings shortcut through PermissionDialogListener or a cancel through
 * DialogCancelListener.
 */
package app.chat2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import pool.RequestCodes;

public abstract class PermissionHelper {
    public static final int requestCode = 0;

    public static Boolean checkPermission(FragmentActivity activity, int request, boolean explain, ActivityResultLauncher permissionLauncher) {
        // The index must be in the range 0 to 5 for the six entries, or the array read throws.
        int index = RequestCodes.indexOf(request);
        PermissionInfo[] permissions = getPermissions(activity);
        PermissionInfo perm = permissions[index];
        // A result of 0 returns TRUE at once, with no dialog or prompt.
        if (ContextCompat.checkSelfPermission(activity, perm.permission) == 0) {
            return Boolean.TRUE;
        }

        int sdkInt = Build.VERSION.SDK_INT;

        // Below API 23 nothing is shown or requested. Every path that finds the permission missing
        // returns FALSE, even after launching a request; the result arrives through
        // permissionLauncher's callback.
        if (sdkInt >= 23) {
            String permName = perm.permission;
            // The rationale dialog replaces the system prompt only when explain is true and the
            // system says an explanation should be shown.
            if (explain && activity.shouldShowRequestPermissionRationale(permName)) {
                showRationale(activity, perm);
            } else {
                String[] requested = new String[]{permName};
                if (ContextCompat.checkSelfPermission(activity, permName) != 0) {
                    permissionLauncher.launch(requested);
                }
            }
        }

        return Boolean.FALSE;
    }

    public static void showRationale(FragmentActivity activity, PermissionInfo permissionInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        ChatManager2 instance = ChatManager2.getInstance();

        String title = ChatManager2.getStringResource(2131886956, activity, "permission_explanation_title");

        // The message comes from the entry's rationaleRes, so any entry shown here needs a real
        // string id.
        String str = activity.getResources().getString(permissionInfo.rationaleRes);
        builder.setTitle(title)
                .setMessage(str)
                .setPositiveButton(activity.getResources().getString(2131886968), new PermissionDialogListener(activity, 0))
                .setNegativeButton(activity.getResources().getString(2131886942), new DialogCancelListener(0)).show();
    }

    public static PermissionInfo[] getPermissions(Activity activity) {
        // The order fixes the index: notifications 0, fine location 1, camera 2, write storage 3,
        // read storage 4, read media images 5. Notifications carry 0 as the rationale id. Write
        // storage reuses the camera explanation, and both read entries share the library
        // explanation.
        PermissionInfo postPermInfo = new PermissionInfo("android.permission.POST_NOTIFICATIONS", 0);
        ChatManager2 chatManager2A = ChatManager2.getInstance();
        int permissionLocationExplanationId = ChatManager2.resolveStringId(2131886958, activity, "permission_location_explanation");
        PermissionInfo accessLocationPermInfo = new PermissionInfo("android.permission.ACCESS_FINE_LOCATION", permissionLocationExplanationId);

        ChatManager2 chatManager2B = ChatManager2.getInstance();
        int permissionCameraExplanationId = ChatManager2.resolveStringId(2131886955, activity, "permission_camera_explanation");
        PermissionInfo cameraPermInfo = new PermissionInfo("android.permission.CAMERA", permissionCameraExplanationId);

        ChatManager2 chatManager2C = ChatManager2.getInstance();
        int permissionWriteStorageExplanationId = ChatManager2.resolveStringId(2131886955, activity, "permission_camera_explanation");
        PermissionInfo writeStoragePermInfo = new PermissionInfo("android.permission.WRITE_EXTERNAL_STORAGE", permissionWriteStorageExplanationId);

        ChatManager2 chatManager2D = ChatManager2.getInstance();
        int permissionLibraryExplanationId = ChatManager2.resolveStringId(2131886957, activity, "permission_library_explanation");
        PermissionInfo readStoragePermInfo = new PermissionInfo("android.permission.READ_EXTERNAL_STORAGE", permissionLibraryExplanationId);

        ChatManager2 chatManager2E = ChatManager2.getInstance();
        int permissionLibraryExplanationId2 = ChatManager2.resolveStringId(2131886957, activity, "permission_library_explanation");
        PermissionInfo readMediaPermInfo = new PermissionInfo("android.permission.READ_MEDIA_IMAGES", permissionLibraryExplanationId2);


        PermissionInfo[] permInfoArr = new PermissionInfo[]{postPermInfo, accessLocationPermInfo, cameraPermInfo,
                writeStoragePermInfo, readStoragePermInfo, readMediaPermInfo};

        return permInfoArr;
    }
}
