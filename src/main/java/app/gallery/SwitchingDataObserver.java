/*
 * A DataSetObserver that serves one of two targets, chosen by type. Type 0 treats the target as a
 * CursorGalleryAdapter: it sets the adapter's valid flag and redraws the whole list. Any other
 * type treats the target as a ListPopupWindow: it shows the popup again when data changes while it
 * is open, and dismisses it when the data is invalidated. The target must match the type, or the
 * cast throws ClassCastException.
 */
package app.gallery;

import android.database.DataSetObserver;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * Data set observer whose behavior depends on the 'type' flag.
 * Types:
 * 0: CursorGalleryAdapter
 * any other: ListPopupWindow
 */
public final class SwitchingDataObserver extends DataSetObserver {

    public final Object target;
    public final int type; // 0=Cursor, other=PopupHolder

    public SwitchingDataObserver(Object target, int type) {
        super();
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onChanged() {
        switch (type) {
            case 0: // CursorGalleryAdapter logic
                super.onChanged();
                CursorGalleryAdapter adapter = (CursorGalleryAdapter) target;
                // Marks the cursor as readable again, so the counts and binds come back after an
                // earlier invalidation.
                adapter.valid = true;
                adapter.notifyDataSetChanged();
                break;

            default: // PopupWindowHolder logic
                ListPopupWindow popupHolder = (ListPopupWindow) target;
                if (popupHolder.isShowing()) {
                    // Calling show on a popup that is already open updates it for the new items. A
                    // hidden popup stays hidden.
                    popupHolder.show();
                }
                break;
        }
    }

    @Override
    public final void onInvalidated() {
        switch (type) {
            case 0: // CursorGalleryAdapter logic
                super.onInvalidated();
                CursorGalleryAdapter adapter = (CursorGalleryAdapter) target;
                // With valid false, getItemCount returns 0, so the redraw empties the list.
                adapter.valid = false;
                adapter.notifyDataSetChanged();
                break;

            default: // PopupWindowHolder logic
                ListPopupWindow popupHolder = (ListPopupWindow) target;
                popupHolder.dismiss();
                break;
        }
    }
}
