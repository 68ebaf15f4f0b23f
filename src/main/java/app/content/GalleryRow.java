package app.content;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import app.chat2.ChatFragment;
import app.chat2.ChatLoadNoop;
import app.gallery.CursorGalleryAdapter;

/**
 * The gallery row of the chat's attachment sheet: the device's images, newest first, shown in the
 * fragment's gallery list through a CursorGalleryAdapter; refresh() reads them again.
 */
public final class GalleryRow {
    public final ChatFragment fragment;
    public Object adapter;
    public ChatLoadNoop listener;

    public GalleryRow(ChatFragment fragment, ActivityResultCallback callback, ActivityResultLauncher launcher) {
        this.fragment = fragment;
        // The listener is set just after construction, so the images are read on the next turn.
        fragment.galleryView.post(this::refresh);
    }

    public final void refresh() {
        if (fragment.galleryView == null || fragment.getContext() == null) {
            return;
        }
        Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data"}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (adapter == null) {
            adapter = new CursorGalleryAdapter(cursor, listener);
            fragment.galleryView.setAdapter((CursorGalleryAdapter) adapter);
        } else {
            ((CursorGalleryAdapter) adapter).swapCursor(cursor);
        }
    }
}
