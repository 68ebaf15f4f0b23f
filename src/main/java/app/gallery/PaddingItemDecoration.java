package app.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds padding to the right, top and bottom of gallery items.
 * The left padding only applies if the item is at position 0.
 */
public final class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets 12px right, top and bottom; only position 0 also gets 12px left, so the
        // leading gap matches the gaps between items.
        outRect.right = 12;
        outRect.bottom = 12;

        outRect.top = 12;

        // Determine if the item is at position 0.
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // Views with no holder count as position -1 and get no left padding.
        int position = (viewHolder != null ? viewHolder.getAdapterPosition() : -1);
        // Apply left padding only at position 0.
        if (position == 0) {
            outRect.left = 12;
        }
    }
}
