/*
 * Forwards popup menu events to an AgentMessageViewHolder. Dismissal goes to bindState, which
 * clears the row highlight, and clicks go to onMenuItemClick, whose return value says whether the
 * click was handled.
 */
package app.chat2;

import android.view.MenuItem;
import androidx.appcompat.widget.PopupMenu;

public final class MenuItemAdapter implements PopupMenu.OnDismissListener, PopupMenu.OnMenuItemClickListener {
    public final AgentMessageViewHolder delegate;

    public MenuItemAdapter(AgentMessageViewHolder messageViewHolder) {
        this.delegate = messageViewHolder;
    }

    @Override // menu.BindableHolder
    public void onDismiss(PopupMenu pSlackState) {
        this.delegate.bindState(pSlackState);
    }

    @Override // menu.MenuClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        return this.delegate.onMenuItemClick(menuItem);
    }
}
