package app.chat2;

import android.view.MenuItem;
import menu.BindableHolder;
import menu.MenuClickListener;
import state.ViewState;

/**
 * Forwards menu binding and clicks to the holder. showMessageMenu receives two of these.
 */
public final class MenuItemAdapter implements BindableHolder, MenuClickListener {
    public final MessageViewHolder delegate;

    public MenuItemAdapter(MessageViewHolder messageViewHolder) {
        this.delegate = messageViewHolder;
    }

    @Override // menu.BindableHolder
    public void bindState(ViewState pSlackState) {
        this.delegate.bindState(pSlackState);
    }

    @Override // menu.MenuClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        return this.delegate.onMenuItemClick(menuItem);
    }
}
