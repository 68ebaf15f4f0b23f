/*
 * Holds a gallery cell's thumbnail ImageView and its click overlay view. Both are looked up by id
 * once, when the holder is created, so each bind can reuse them.
 */
package app.gallery;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class GalleryViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final View selectOverlay;

    public GalleryViewHolder(final View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(2131296623);
        selectOverlay = itemView.findViewById(2131296625);
    }
}
