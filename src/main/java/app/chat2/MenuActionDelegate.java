package app.chat2;

import android.view.MenuItem;

import popup.BindableHolder;
import popup.MenuItemClickHandler;
import popupstate.ViewState;

/**
 * Forwards both menu clicks and popup state actions to the owning MessageViewHolder3, so one
 * instance can serve as either callback.
 */
public final class MenuActionDelegate
        implements BindableHolder, MenuItemClickHandler {

    public final MessageViewHolder3 messageViewHolder3;

    @Override
    public boolean
           onMenuItemClick(MenuItem menuItem) {
        return this.messageViewHolder3.onMenuItemClick(menuItem);
    }

    public MenuActionDelegate(
            MessageViewHolder3 messageViewHolder3) {
        this.messageViewHolder3 = messageViewHolder3;
    }

    @Override
    public void onAction(ViewState uiState) {
        this.messageViewHolder3.onAction(uiState);
    }
}
