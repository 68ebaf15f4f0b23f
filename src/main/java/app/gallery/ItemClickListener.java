/*
 * Remembers one cell's position and image, captured when the cell is bound. A click on the cell
 * calls the adapter's toggleSelection with them.
 */
package app.gallery;

import android.net.Uri;
import android.view.View;

// Single item click listener.
public final class ItemClickListener implements View.OnClickListener {
    public final int position;
    public final Uri uri;
    public final CursorGalleryAdapter adapter;
    public final String fallbackPath;

    public ItemClickListener(CursorGalleryAdapter adapter, int position, Uri uri, String fallbackPath) {
        this.adapter = adapter;
        this.position = position;
        this.uri = uri;
        this.fallbackPath = fallbackPath;
    }

    @Override
    public final void onClick(View v) {
        // The key uses the same Uri-or-path choice as the adapter's attachment entry, so the
        // remove call in toggleSelection finds it.
        adapter.toggleSelection(position, (uri != null ? uri : fallbackPath));
    }
}
