package app.chat2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;

import app.chat.Attachment;
import app.chat.ChatError;
import app.dispatch.DispatchAdapter;
import app.network.ApiRequest;
import imaging.BitmapEntry;
import media.queue.ContentHolder;
import mitanix.core.ImageUtils;

/**
 * A queued image download of the chat client: kind 0 an attachment's preview (its thumbnail is
 * kept as JPEG), kind 1 a URL. A cached image is handed over at once; failures are retried up to
 * ten counted times (no-connection failures are not counted).
 */
public final class PendingRequest implements Runnable, Response.Listener, Response.ErrorListener {
    public final int kind;
    public final ChatSession client;
    public final Object url;
    public final BitmapLoadCallback callback;
    public final Attachment attachment;

    public PendingRequest(ChatSession client, Object attachmentOrUrl, BitmapLoadCallback callback, int kind) {
        this.kind = kind;
        this.client = client;
        this.callback = callback;
        this.attachment = kind == 0 ? (Attachment) attachmentOrUrl : null;
        this.url = kind == 0 ? this.attachment.previewUrl : attachmentOrUrl;
    }

    @Override
    public final void run() {
        BitmapEntry cached = (BitmapEntry) this.client.imageCache.get(this.url);
        if (cached != null) {
            deliver(cached, true);
            return;
        }
        this.callback.onStart();
        this.client.addToQueue(new ApiRequest(0, (String) this.url, this, this));
    }

    @Override
    public final void onResponse(Object response) {
        byte[] data = (byte[]) response;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        ImageUtils.setSampleSize(options);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            ChatSession.flushIfConnected(this.client, true);
            this.callback.onError(new ChatError(-1, "Undecodable image", "Undecodable image", 0));
            return;
        }
        BitmapEntry entry = new BitmapEntry(bitmap, data);
        this.client.imageCache.put(this.url, entry);
        if (this.attachment != null) {
            ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbnail);
            this.attachment.thumbnail = thumbnail.toByteArray();
        }
        deliver(entry, false);
    }

    /** The result goes through the first commit's listener roles: ContentHolder's for a preview, DispatchAdapter's for a URL. */
    private void deliver(BitmapEntry entry, boolean immediate) {
        if (this.kind == 0) {
            new ContentHolder(this, 0).applyResult(entry, immediate);
        } else {
            new DispatchAdapter(this, 0).onBitmapLoaded(entry, immediate);
        }
    }

    /** Retried up to ten counted times by the same roles, then reported. */
    @Override
    public final void onErrorResponse(VolleyError error) {
        if (this.kind == 0) {
            new ContentHolder(this, 0).onDataReceived(error);
        } else {
            new DispatchAdapter(this, 0).onErrorResponse(error);
        }
    }
}
