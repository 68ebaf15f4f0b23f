package app.chat2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

/**
 * type 0 opens this app's settings page. type 1 hides a BottomSheet held weakly. Any other type
 * hides the sheet of a SheetOwner.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public PermissionDialogListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                FragmentActivity activity = (FragmentActivity) this.target;
                // A null activity closes the dialog without opening settings.
                if (activity != null) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri fromParts = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setFlags(268435456);
                    intent.addFlags(1073741824);
                    intent.addFlags(8388608);
                    intent.setData(fromParts);
                    activity.startActivity(intent);
                    return;
                }
                return;
        }
    }
}
