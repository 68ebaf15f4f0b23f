/*
 * Lets a PopupMenu report dismissal and item clicks to a UserMessageViewHolder. Clicks always
 * count as handled, whatever the holder's own method returns.
 */
package app.chat2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemListener implements PopupMenu.OnDismissListener, PopupMenu.OnMenuItemClickListener {

    public final UserMessageViewHolder host;

    public MenuItemListener(UserMessageViewHolder messageViewHolder) {
        host = messageViewHolder;
    }

    @Override
    public void onDismiss(PopupMenu viewState) {
        host.onDismiss(viewState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        host.onMenuItemClick(menuItem);
        return true;
    }
}
