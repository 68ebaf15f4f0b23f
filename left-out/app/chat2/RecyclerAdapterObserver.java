// Left out of the build (README, "Left out"): RecyclerAdapterObserver's kinds other than 0 and its scheduleUpdate,
// as the first commit had them: recyclerview's own adapter data observer (AdapterHelper and RecyclerView fields).
// They are library internals that R8 merged into this class: they read the library's private or package-private
// members, so they can't compile against the real library, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.chat2;

import adapterupdates.UpdateQueue;

import viewsupport.ViewSupport;

import java.util.WeakHashMap;

public final class RecyclerAdapterObserver {
            // in onChanged()'s switch (kind) after default::
                RecyclerView fColor = (RecyclerView) target;
                fColor.i(null);
                fColor.H0.f = true;
                fColor.U( true);
                // A layout is requested only when the update queue has nothing pending. Queued ops
                // already schedule an update of their own through scheduleUpdate.
                if (!fColor.d.hasPending())
                    fColor.requestLayout();

            // in onItemRangeMoved()'s switch (kind):
            default: {
                RecyclerView recyclerView = (RecyclerView) target;
                recyclerView.i(null);
                UpdateQueue updates = recyclerView.d;
                // A move onto the same position queues nothing, whatever itemCount is.
                if (fromPosition != toPosition) {
                    // Only single-item moves are accepted. Any other count with different
                    // positions throws.
                    if (itemCount != 1) {
                        throw new IllegalArgumentException("Moving more than 1 item is not supported yet");
                    }
                    ArrayList ops = (ArrayList) updates.ops;
                    ops.add(updates.obtain(8, fromPosition, toPosition));
                    updates.types |= 8;
                    // Only the op that grows the queue from empty to one schedules an update.
                    // Later ops join that same pass, and without this check every op would
                    // schedule again.
                    if (ops.size() == 1) {
                        scheduleUpdate();
                    }
                }

            // in onItemRangeInserted()'s switch (kind):
            default: {
                RecyclerView _a = (RecyclerView) target;
                _a.i(null);
                UpdateQueue updates = _a.d;
                // Inserts with a count below 1 queue nothing.
                if (itemCount >= 1) {
                    ArrayList ops = (ArrayList) updates.ops;
                    ops.add(updates.obtain(1, positionStart, itemCount));
                    updates.types |= 1;
                    if (ops.size() == 1) {
                        scheduleUpdate();
                    }
                }

            // in onItemRangeRemoved()'s switch (kind):
            default: {
                RecyclerView recyclerView = (RecyclerView) target;
                recyclerView.i(null);
                UpdateQueue updates = recyclerView.d;
                // Removals with a count below 1 queue nothing.
                if (itemCount >= 1) {
                    ArrayList ops = (ArrayList) updates.ops;
                    ops.add(updates.obtain(2, positionStart, itemCount));
                    updates.types |= 2;
                    if (ops.size() == 1) {
                        scheduleUpdate();
                    }
                }


    /**
     * The update is posted on the next animation frame only when RecyclerView.Z0 and the view's r
     * and q are all true. Otherwise it sets y and requests a full layout.
     */
    public void scheduleUpdate() {
        boolean z = RecyclerView.Z0;
        RecyclerView view =
               (RecyclerView) target;
        if (z && view.r) {
            if (view.q) {
                WeakHashMap registry =
                        ViewSupport.viewMap;
                view.
                 postOnAnimation(view.h);
                return;
            }
        }
        view.y = true;
        view.requestLayout();
    }
}
