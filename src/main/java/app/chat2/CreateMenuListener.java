/*
 * Passes a popup menu's events on to a LocationViewHolder. Dismissal calls its onAttached with the
 * menu, and an item click returns its onMenuItemClick result.
 */
package app.chat2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

// Forwards menu callbacks to the location view holder.
public final class CreateMenuListener implements PopupMenu.OnDismissListener, PopupMenu.OnMenuItemClickListener {
    public final LocationViewHolder target;

    public CreateMenuListener(LocationViewHolder target) {
        this.target = target;
    }

    @Override
    public void onDismiss(PopupMenu state) {
        this.target.onAttached(state);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return target.onMenuItemClick(item);
    }
}
