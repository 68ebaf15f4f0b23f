package app.chat2;

import android.view.MenuItem;

import q.J0_2;
import q.K0_2;
import q6.t;

// Forwards menu callbacks to the location view holder.
public final class CreateMenuListener implements J0_2, K0_2 {
    public final LocationViewHolder target;

    /**
     * Both interfaces forward straight to the holder; nothing is kept here.
     */
    public CreateMenuListener(LocationViewHolder target) {
        this.target = target;
    }

    @Override
    public void a(t state) {
        this.target.onAttached(state);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return target.onMenuItemClick(item);
    }
}
