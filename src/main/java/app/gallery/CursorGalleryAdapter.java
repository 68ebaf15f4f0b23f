/*
 * Shows the images of a MediaStore cursor as thumbnail cells in a RecyclerView and lets the user
 * select at most one of them. The selected image is kept in the chat fragment's
 * selectedAttachments list. The cursor, its id column and the valid flag are shared with a
 * SwitchingDataObserver of type 0. That observer flips valid and redraws the list when the
 * cursor's data changes or is invalidated. A click on a cell reaches toggleSelection through an
 * ItemClickListener. The selected cell's image is added to the attachments when the cell is bound
 * again.
 */
package app.gallery;

import app.chat2.ChatFragment;
import app.chat2.ChatLoadNoop;
import app.chat2.ChatManager2;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mitanix.dimelosdk.R;

import mitanix.core.DimensionUtils;

public final class CursorGalleryAdapter extends RecyclerView.Adapter {
    /**
     * When null, cells get no click handler and are never drawn as selected.
     */
    public final ChatLoadNoop listener;
    /**
     * -1 means no cell is selected.
     */
    public int selectedPosition;
    /**
     * The selected image's Uri, or its file path String when there is no Uri. It is the exact
     * object removed from selectedAttachments when the selection changes.
     */
    public Comparable selectedKey;
    public Cursor cursor;
    public int idColumn;
    /**
     * When false, getItemCount reports 0 and getItemId returns 0, so the list shows nothing.
     */
    public boolean valid;
    /**
     * Registered on whichever cursor is current. swapCursor moves it from the old cursor to the
     * new one.
     */
    public final SwitchingDataObserver observer = new SwitchingDataObserver(this, 0);

    public CursorGalleryAdapter(final Cursor cursor, final ChatLoadNoop listener) {
        this.cursor = cursor;
        this.valid = (cursor != null);
        // -1 when there is no cursor.
        this.idColumn = (valid ? cursor.getColumnIndex("_id") : -1);
        if (this.cursor != null)
            cursor.registerDataSetObserver(observer);
        this.listener = listener;
        this.selectedPosition = -1;
        this.selectedKey = null;
    }

    @Override
    public final int getItemCount() {
        return ((valid && cursor != null) ? cursor.getCount() : 0);
    }

    @Override
    public final long getItemId(int position) {
        // Returns 0 when the cursor cannot reach the position, for example a position past the
        // last row.
        return (valid && cursor != null && cursor.moveToPosition(position)
                ? cursor.getLong(idColumn)
                : 0);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A bind after invalidation must fail loudly, because the cursor rows can no longer be
        // read.
        if (!valid)
            throw new IllegalStateException("this should only be called when the cursor is valid");
        if (!cursor.moveToPosition(position))
            throw new IllegalStateException("couldn't move cursor to position " + position);
        GalleryViewHolder gHolder = (GalleryViewHolder) holder;

        Cursor cursor = this.cursor;
        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
        int id = cursor.getInt(idIndex);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

        // Also load file path as fallback if URI is not available.
        String filePath = DimensionUtils.resolveFilePath(
                gHolder.thumbnail.getContext(), uri);

        final ChatLoadNoop listener = this.listener;
        if (listener != null) {
            // A new listener is made on every bind, so it always carries this cell's current
            // position and image.
            ItemClickListener ricl = new ItemClickListener(this, position, uri, filePath);
            gHolder.selectOverlay.setOnClickListener(ricl);
            if (selectedPosition == position) {
                gHolder.itemView.setSelected(true);
                // Keep the selected image among the pending attachments.
                final Object imgUri = (uri != null ? uri : filePath);
                final ChatFragment chatFragment = listener.fragment;
                // The contains check keeps repeated binds of the selected cell from adding the
                // same image twice.
                if (!chatFragment.selectedAttachments.contains(imgUri)) {
                    chatFragment.selectedAttachments.add(imgUri);
                    chatFragment.updateSendEnabled();
                }

            } else {
                gHolder.itemView.setSelected(false);
            }
        }
        ImageView holderThumbnail = gHolder.thumbnail;
        Context context = holderThumbnail.getContext();
        // If the host app defines a string named row_gallery_img, that string is used and a
        // warning is logged in debug mode. Otherwise the built-in string resource is used.
        int resourceId = context.getResources().getIdentifier("row_gallery_img", "string",
                context.getPackageName());
        String txtRowGalleryImage;
        if (resourceId != 0) {
            if (ChatManager2.instance != null
                    && ChatManager2.getInstance() != null && ChatManager2.getInstance().debug) {
                Log.w("Example Chat SDK - v3.1.1", "row_gallery_img key is deprecated, please use rc_row_gallery_img");
            }
            txtRowGalleryImage = context.getString(context.getResources().getIdentifier("row_gallery_img", "string", context.getPackageName()));
        } else {
            txtRowGalleryImage = context.getString(2131886961);
        }
        holderThumbnail.setContentDescription(txtRowGalleryImage);
        Context imageViewContext = holderThumbnail.getContext();
        RequestManager objectTypeManager = Glide.with(imageViewContext);
        // Below Android 10 load by file path, otherwise by content URI.
        Object glideObjectType = (Build.VERSION.SDK_INT < 29 ? "file://" + filePath : uri);
        DrawableTypeRequest objectTypeBuilder = objectTypeManager.load(glideObjectType);
        objectTypeBuilder.centerCrop();
        objectTypeBuilder.crossFade();
        objectTypeBuilder.placeholder(R.drawable.mitanix_gallery_placeholder);
        // The placeholder shows until the image loads. Glide cancels any earlier load into this
        // recycled ImageView.
        objectTypeBuilder.into(holderThumbnail);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                2131492937, parent, false);

        return new GalleryViewHolder(v);
    }

    /**
     * Redraws the cells of the given cursor after the chat cleared its pending attachments: no
     * cell stays selected.
     */
    public final void bind(final Cursor newCursor, final Comparable key) {
        // The position is cleared but the key is kept, so no cell draws as selected after the
        // redraw.
        selectedPosition = -1;
        selectedKey = key;
        swapCursor(newCursor);
        // This also redraws when swapCursor made no change because the same cursor was passed in.
        notifyDataSetChanged();
    }

    public final void swapCursor(final Cursor newCursor) {
        Cursor oldCursor = this.cursor;
        // When the same cursor is passed again, nothing is swapped and the cursor is not closed.
        if (newCursor == oldCursor)
            oldCursor = null;
        else {
            final SwitchingDataObserver obs = observer;
            if (oldCursor != null && obs != null)
                oldCursor.unregisterDataSetObserver(obs);
            this.cursor = newCursor;
            if (newCursor != null) {
                if (obs != null)
                    newCursor.registerDataSetObserver(obs);
                // Throws if the new cursor has no _ID column, after the cursor and observer are
                // already switched.
                this.idColumn = newCursor.getColumnIndexOrThrow(
                        MediaStore.Images.ImageColumns._ID);
                this.valid = true;
                notifyDataSetChanged();
            } else {
                this.idColumn = -1;
                this.valid = false;
                notifyDataSetChanged();
            }
        }
        // The replaced cursor is closed, so callers must not use it after a swap.
        if (oldCursor != null)
            oldCursor.close();
    }

    /**
     * Example with cell 3 selected and cell 5 clicked: cell 3 is redrawn unselected and its key
     * leaves the attachments. Position 5 and its key are then stored, and the rebind of cell 5
     * adds the key and updates the send state. Clicking cell 3 while it is selected removes its
     * key, updates the send state right away and clears the selection to -1.
     */
    public final void toggleSelection(final int position, final Comparable key) {
        int oldSelection = selectedPosition;
        CursorGalleryAdapter notifier = this;
        boolean newSelection;

        if (oldSelection != -1) {
            // The redraw runs later, after selectedPosition has been updated below, so the old
            // cell binds as unselected.
            notifier.notifyItemRangeChanged(oldSelection, 1);
            if (selectedKey != null) {
                newSelection = (selectedPosition != position);
                final ChatFragment chatFragment = (listener.fragment);
                chatFragment.selectedAttachments.remove(this.selectedKey);
                // For a switch to another cell, the send state is updated when that cell binds and
                // adds its key.
                if (!newSelection)
                    chatFragment.updateSendEnabled();
            }
        }
        if (selectedPosition == position) {
            selectedPosition = -1;
            selectedKey = null;
        } else {
            this.selectedPosition = position;
            selectedKey = key;
            notifier.notifyItemRangeChanged(position, 1);
        }
    }
}
