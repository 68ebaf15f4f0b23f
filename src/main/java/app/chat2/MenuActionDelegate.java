package app.chat2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/**
 * Forwards both menu clicks and popup state actions to the owning SystemMessageViewHolder, so one
 * instance can serve as either callback.
 */
public final class MenuActionDelegate
        implements PopupMenu.OnDismissListener, PopupMenu.OnMenuItemClickListener {

    public final SystemMessageViewHolder messageViewHolder3;

    @Override
    public boolean
           onMenuItemClick(MenuItem menuItem) {
        return this.messageViewHolder3.onMenuItemClick(menuItem);
    }

    public MenuActionDelegate(
            SystemMessageViewHolder messageViewHolder3) {
        this.messageViewHolder3 = messageViewHolder3;
    }

    @Override
    public void onDismiss(PopupMenu uiState) {
        this.messageViewHolder3.onAction(uiState);
    }
}
