/*
 * Click listener that opens one attachment through the chat fragment of its media view holder.
 * MediaViewHolder creates it with mode 0 for the preview image and mode 1 for the fallback icon,
 * and every mode opens the attachment the same way.
 */
package app.chat2;

import android.view.View;

import app.chat.Attachment;

public final class AttachmentClickListener implements View.OnClickListener {
    public final int mode;
    public final MediaViewHolder holder;
    public final Attachment attachment;

    public AttachmentClickListener(MediaViewHolder holder, Attachment list, int onDeleted) {
        mode = onDeleted;
        this.holder = holder;
        attachment = list;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                holder.chat.openAttachment(attachment);
                return;
            default:
                holder.chat.openAttachment(attachment);
        }
    }
}
