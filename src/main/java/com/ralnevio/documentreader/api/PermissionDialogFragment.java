/*
 * Shows a full-screen dialog listing location, GPS and Bluetooth access, each with a button that
 * is hidden once that access is granted. Texts come from DocumentReaderCore.localizedString with
 * the UiConfig taken in onAttach from the core's activity reference, and each explanatory text
 * gets its first character colored with the accent color. Clicks go to ClickAction with indices 0
 * to 3 for location, Bluetooth, GPS and close. Dismissal is forwarded to the host activity when it
 * implements OnDismissListener, and onDetach drops both that listener and the UiConfig.
 */
package com.ralnevio.documentreader.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.Reference;

import handlers.UiConfig;
import permissions.PermissionState;
import utils.PermissionUtils;

public class PermissionDialogFragment extends DialogFragment {
    public DialogInterface.OnDismissListener dismissListener;
    public Button locationButton;
    public Button gpsButton;
    public Button bluetoothButton;
    /**
     * Passed to every localizedString call; null when the core's activity reference is unset, and
     * cleared in onDetach.
     */
    public UiConfig callback;

    /**
     * Applies a ForegroundColorSpan, not a bold style: only the first character (range 0 to 1)
     * takes the accent color, and the rest of the text keeps its look.
     */
    public final void applyBoldSpan(TextView textView) {
        Context context = getContext();
        Resources resources = context.getResources();
        ForegroundColorSpan span = new ForegroundColorSpan(resources.getColor(R.color.rgl_permission_accent));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(textView.getText());
        stringBuilder.setSpan(span, 0, 1, 33);
        textView.setText(stringBuilder);
    }

    public final void updatePermissionButtons() {
        // Returns early when detached, since each check needs the activity; the buttons then keep
        // their current visibility.
        if (getActivity() == null) {
            return;
        }

        // A button is shown only while its access is missing, so calling this again after a grant
        // hides it.
        locationButton.setVisibility(PermissionState.hasLocationAccess(getActivity()) ? View.GONE : View.VISIBLE);
        gpsButton.setVisibility(PermissionState.hasGpsAccess(getActivity()) ? View.GONE : View.VISIBLE);

        // From API 31 Bluetooth scanning has its own runtime permission; older versions check fine
        // location for the Bluetooth button instead.
        if (Build.VERSION.SDK_INT >= 31) {
            boolean bluetoothGranted = PermissionUtils.hasPermission(getActivity(), "android.permission.BLUETOOTH_SCAN");
            bluetoothButton.setVisibility(bluetoothGranted ? View.GONE : View.VISIBLE);
        } else {
            boolean btGranted = PermissionUtils.hasPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION");
            bluetoothButton.setVisibility(btGranted ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void onAttach(Context c) {
        super.onAttach(c);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            dismissListener = (DialogInterface.OnDismissListener) activity;
        }

        // The reference may hold null, in which case callback keeps its previous value.
        Reference activityRef = DocumentReaderCore.getInstance().activityRef;
        if (activityRef != null) {
            callback = (UiConfig) activityRef.get();
        }
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        this.setStyle(0, 2131951912);
    }

    @Override
    public final View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
        View v = i.inflate(2131492951, c);
        TextView title = v.findViewById(2131296631);
        TextView location = v.findViewById(2131296380);
        TextView bluetooth = v.findViewById(2131296974);
        TextView gps = v.findViewById(2131296975);

        // All three buttons are assigned before updatePermissionButtons runs, because it sets the
        // visibility of each.
        locationButton = v.findViewById(2131296540);
        locationButton.setText(DocumentReaderCore.getInstance().localizedString(v.getContext(), callback, R.string.rgl_permission_location_button));
        locationButton.setOnClickListener(new ClickAction(this, 0));

        bluetoothButton = v.findViewById(2131296791);
        bluetoothButton.setText(DocumentReaderCore.getInstance().localizedString(v.getContext(), callback, R.string.rgl_permission_bluetooth_button));
        bluetoothButton.setOnClickListener(new ClickAction(this, 1));

        gpsButton = v.findViewById(2131296541);
        gpsButton.setText(DocumentReaderCore.getInstance().localizedString(v.getContext(), callback, R.string.rgl_permission_gps_button));
        gpsButton.setOnClickListener(new ClickAction(this, 2));

        updatePermissionButtons();

        ImageButton close = v.findViewById(2131296884);
        close.setOnClickListener(new ClickAction(this, 3));

        title.setText(DocumentReaderCore.getInstance().localizedString(v.getContext(), callback, R.string.rgl_permission_title));

        location.setText(DocumentReaderCore.getInstance().localizedString(v.getContext(), callback, R.string.rgl_permission_location_text));
        // The text is set before the span is applied, because applyBoldSpan copies the view's
        // current text.
        this.applyBoldSpan(location);
        bluetooth.setText(DocumentReaderCore.getInstance().localizedString(v.getContext(), callback, R.string.rgl_permission_bluetooth_text));
        this.applyBoldSpan(bluetooth);
        gps.setText(DocumentReaderCore.getInstance().localizedString(v.getContext(), callback, R.string.rgl_permission_gps_text));
        this.applyBoldSpan(gps);

        return v;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Dropping both references on detach stops dismiss events reaching the activity and keeps
        // the fragment from holding it.
        dismissListener = null;
        callback = null;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is null when the host activity does not implement OnDismissListener, or
        // after detach.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        View v = getView();
        if (v != null) {
            // Reapplied on each resume so the dialog stays fullscreen with navigation hidden; the
            // sticky flag makes the bars reappear only briefly after a swipe.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the dialog window to fill the screen in both directions; done in
                // onStart, once the dialog's window exists.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
