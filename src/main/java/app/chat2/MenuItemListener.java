package app.chat2;

import android.view.MenuItem;

import app.menu.ViewState;
import app.popup.BindableHolder;
import app.popup.MenuClickable;

/**
 * Forwards popup dismissal and menu clicks to the message holder. Clicks always count as handled.
 */
public final class MenuItemListener implements BindableHolder, MenuClickable {

    public final MessageViewHolder5 host;

    public MenuItemListener(MessageViewHolder5 messageViewHolder) {
        host = messageViewHolder;
    }

    @Override
    public void onDismiss(ViewState viewState) {
        host.onDismiss(viewState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        host.onMenuItemClick(menuItem);
        return true;
    }
}
