package app.chat2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import ui.BottomSheet;
import ui.SheetOwner;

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
            case 1:
                // With the (Object, int) constructor and type 1, target must already be a
                // WeakReference. A cleared reference is ignored.
                Reference reference = (WeakReference) this.target;
                if (reference.get() != null) {
                    ((BottomSheet) reference.get()).setHidden(true);
                }
                return;
            default:
                ((SheetOwner) this.target).sheet.setHidden(true);
                return;
        }
    }

    /**
     * Holds the sheet weakly so that a dialog outliving it does not keep it in memory.
     */
    public PermissionDialogListener(BottomSheet bottomSheet) {
        this.type = 1;
        this.target = new WeakReference(bottomSheet);
    }
}
