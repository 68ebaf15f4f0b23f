package app.gallery;

import recycler.ViewHolderBase;

import android.view.View;
import android.widget.ImageView;

public final class GalleryViewHolder extends ViewHolderBase {
    public final ImageView thumbnail;
    public final View selectOverlay;

    /**
     * Both child views are looked up once per holder, so binding avoids repeated findViewById
     * calls.
     */
    public GalleryViewHolder(final View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(2131296623);
        selectOverlay = itemView.findViewById(2131296625);
    }
}
