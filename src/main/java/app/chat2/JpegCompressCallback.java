/*
 * Turns a loaded bitmap into a JPEG thumbnail for an attachment and passes load events on to a
 * ChatLoadListener. onLoaded shrinks the bitmap with Attachment.limitBitmapSize, compresses it at
 * quality 100 into an in-memory buffer, stores the bytes as the attachment's thumbnail, then
 * reports the entry to the listener with false. onStart and onError only forward to the listener,
 * and onPending does nothing.
 */
package app.chat2;

import android.graphics.Bitmap;

import app.chat.Attachment;
import app.chat.ChatError;
import imaging.BitmapEntry;

import java.io.ByteArrayOutputStream;

public final class JpegCompressCallback
  implements BitmapLoadCallback {

    public final Attachment attachment;
    public final ChatLoadListener listener;

    @Override
    public final void onError(ChatError t) {
        this.listener.onError();
    }
    @Override
    public final void onLoaded(
            BitmapEntry entry,
            boolean isValid) {

        Bitmap bitmap =
                entry.bitmap;

        Attachment attachment = this.attachment;
        Bitmap compressedBitmap =
                Attachment.limitBitmapSize(
                     bitmap);

        Bitmap.CompressFormat format =
                Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        int constant = 100;
        compressedBitmap.compress(
                format,
                constant,
                byteArrayOutputStream
        );

        attachment.thumbnail =
                byteArrayOutputStream.toByteArray();

        // The thumbnail is stored before the listener is called, so the listener already sees the
        // finished bytes.
        this.listener.onChatLoaded(
                entry,
                false
        );

    }

    @Override
    public final void onStart() {
        this.listener.onStart();
    }

    @Override
    public final void onPending() {

    }

    public JpegCompressCallback(
            ChatLoadListener chatLoadListener, Attachment attachment) {

        this.listener = chatLoadListener;
        this.attachment = attachment;

    }
}
