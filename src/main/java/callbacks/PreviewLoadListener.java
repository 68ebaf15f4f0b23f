package callbacks;

import android.view.View;

import app.chat.Attachment;
import app.chat.ChatMessage;
import app.chat2.ChatLoadListener;
import app.chat2.ClickDispatcher;
import app.chat2.MediaViewHolder;
import imaging.BitmapEntry;

/**
 * Receives the preview of an image attachment that a message cell asked ChatManager.loadImage for
 * (kind 13): shows it in the cell, which opens the attachment when tapped, or the file icon when
 * it can't be had. A cell recycled for another message meanwhile is left alone.
 */
public final class PreviewLoadListener implements ChatLoadListener {
    public final MediaViewHolder holder;
    public final Attachment attachment;
    public final ChatMessage message;
    public final int kind;
    public final boolean flag;

    public PreviewLoadListener(MediaViewHolder holder, Attachment attachment, ChatMessage message, int kind, boolean flag) {
        this.holder = holder;
        this.attachment = attachment;
        this.message = message;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onChatLoaded(BitmapEntry entry, boolean verified) {
        if (holder.message != message) {
            return;
        }
        MediaViewHolder.showBitmap(holder, entry.bitmap, verified, false);
        holder.imageView.setOnClickListener(new ClickDispatcher(this, 1, attachment));
    }

    @Override
    public void onError() {
        if (holder.message != message) {
            return;
        }
        holder.placeholder.setVisibility(View.GONE);
        holder.fallbackView.setVisibility(View.VISIBLE);
        holder.flipper.setDisplayedChild(1);
    }
}
