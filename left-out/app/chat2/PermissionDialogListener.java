// Left out of the build (README, "Left out"): PermissionDialogListener's types 1 and 2 and its BottomSheet
// constructor as the first commit had them: the dismiss listener of a library bottom sheet.
// They are library internals that R8 merged into this class: they read the library's private or package-private
// members, so they can't compile against the real library, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.chat2;

import ui.BottomSheet;
import ui.SheetOwner;

public final class PermissionDialogListener {
            // in onClick()'s switch (type):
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


    /**
     * Holds the sheet weakly so that a dialog outliving it does not keep it in memory.
     */
    public PermissionDialogListener(BottomSheet bottomSheet) {
        this.type = 1;
        this.target = new WeakReference(bottomSheet);
    }
}
