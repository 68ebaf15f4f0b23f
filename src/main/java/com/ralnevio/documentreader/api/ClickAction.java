/*
 * Turns a tap on one of the permissions dialog's buttons into a single action on the owning
 * fragment, picked by the action code fixed at construction.
 */
package com.ralnevio.documentreader.api;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

/**
 * The buttons of the permissions dialog: 0 asks for location, 1 for Bluetooth scanning, 2 opens
 * the location settings, 3 closes the dialog.
 */
public final class ClickAction implements View.OnClickListener {
    public final PermissionDialogFragment fragment;
    public final int action;

    public ClickAction(PermissionDialogFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                fragment.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 0);
                return;
            case 1:
                // On API 31 and later, Bluetooth scanning needs both BLUETOOTH_SCAN and
                // BLUETOOTH_CONNECT; older systems ask for fine location instead. Request code 1
                // lets the fragment's result handler tell this request from the location request
                // (code 0).
                fragment.requestPermissions(Build.VERSION.SDK_INT >= 31
                        ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}
                        : new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                return;
            case 2:
                fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return;
            // Every code other than 0, 1 and 2 closes the dialog.
            default:
                fragment.dismiss();
        }
    }
}
