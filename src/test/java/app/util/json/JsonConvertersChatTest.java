/*
 * Checks JsonConverters.requestPermissionWithRationale on one Robolectric activity in three
 * stages. A first call requests the permission. A call after the preference flag for that
 * permission is set shows an alert dialog, and its positive button starts the app-details settings
 * screen. A call once the permission is granted shows no dialog. The stages must run in this
 * order, because each one depends on the preference and permission state that the earlier ones
 * left.
 */
package app.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** JsonConverters' permission request: its dialog is the chat's PermissionDialogListener. */
@RunWith(RobolectricTestRunner.class)
public class JsonConvertersChatTest {

    // a first request asks; a permission refused for good shows the dialog whose button opens the settings
    @Test
    public void permissionWithRationale() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JsonConverters.requestPermissionWithRationale(activity, Manifest.permission.CAMERA);
        assertEquals(198, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains the request's started intent, so the next getNextStartedActivity call returns
        // only the settings intent.
        shadowOf(activity).getNextStartedActivity(); // the permission request's screen
        // The flag is stored under the permission's own name; with it set to true, the second call
        // shows the dialog instead of requesting again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(Manifest.permission.CAMERA, true).commit();
        JsonConverters.requestPermissionWithRationale(activity, Manifest.permission.CAMERA);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up work runs on the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Clears the recorded dialog, so the null check below sees only what the call after the
        // grant shows.
        ShadowAlertDialog.reset();
        // Once the application holds the permission, the call shows no dialog at all.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JsonConverters.requestPermissionWithRationale(activity, Manifest.permission.CAMERA);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
