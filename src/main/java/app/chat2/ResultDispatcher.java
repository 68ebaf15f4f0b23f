/*
 * Serves as a BitmapLoadCallback whose target and behaviour depend on kind. With kind 0 the target
 * is a Dispatcher, and start, error and loaded events are forwarded to it unchanged. With any
 * other kind the target is an Attachment, and only onLoaded does work: it shrinks the bitmap with
 * Attachment.limitBitmapSize, compresses it as JPEG at quality 100 and stores the bytes as the
 * thumbnail.
 */
package app.chat2;

import android.graphics.Bitmap;

import app.bridge.Dispatcher;
import app.chat.Attachment;
import app.chat.ChatError;
import imaging.BitmapEntry;

import java.io.ByteArrayOutputStream;

public final class ResultDispatcher
    implements BitmapLoadCallback {

    public final int kind;

    @Override
    public final void onStart() {
        switch (kind) {
            case 0:
                Dispatcher dispatcherRef =
                        (Dispatcher) target;

                dispatcherRef.onStart();
                return;

            default:
                return;
        }
    }

    @Override
    public final void onError(ChatError chatError) {
        switch (kind) {
            case 0:
                Dispatcher dispatcherRef =
                        (Dispatcher) target;

                dispatcherRef.onError();
                return;
            default:
                return;
        }
    }

    /**
     * The target is cast according to kind in each callback, so a target that does not match its
     * kind throws ClassCastException on the first event.
     */
    public final Object target;

    @Override
    public final void onLoaded(
            BitmapEntry entry,
            boolean isValid) {
        switch (kind) {
            case 0:
                Dispatcher dispatcherRef =
                        (Dispatcher) target;

                dispatcherRef.onChatLoaded(
                        entry,
                        isValid);
                return;
            default:
                Bitmap ctx =
                        entry.bitmap;

                Attachment compressedBitmap =
                        (Attachment) target;

                Bitmap bitmapRef =
                        Attachment.limitBitmapSize(
                                ctx);

                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream();
                Bitmap.CompressFormat format =
                        Bitmap.CompressFormat.JPEG;
                int constant = 100;
                bitmapRef.compress(
                        format,
                        constant,
                        byteArrayOutputStream);

                compressedBitmap.thumbnail =
                        byteArrayOutputStream
                                .toByteArray();
                // After the thumbnail is stored, the attachment is flagged syncedWithServer. No
                // listener is told, whereas JpegCompressCallback reports the entry instead.
                compressedBitmap.syncedWithServer = true;
                return;
        }
    }

    @Override
    public final void onPending() {
        switch (kind) {
            case 0:
                return;
            default:
        }
    }

    /**
     * i becomes kind: 0 for a Dispatcher target, anything else for an Attachment.
     */
    public ResultDispatcher(
            Object obj,
            int i) {

        this.kind = i;
        this.target = obj;
    }
}
