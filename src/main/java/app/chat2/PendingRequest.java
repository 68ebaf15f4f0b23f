package app.chat2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;

import app.chat.Attachment;
import app.chat.ChatError;
import app.network.ApiRequest;
import imaging.BitmapEntry;
import mitanix.core.ImageUtils;

/**
 * A queued image download of the chat client: kind 0 an attachment's preview (its thumbnail is
 * kept as JPEG), kind 1 a URL. A cached image is handed over at once; failures are retried up to
 * ten counted times (no-connection failures are not counted).
 */
public final class PendingRequest implements Runnable, Response.Listener, Response.ErrorListener {
    public final int kind;
    public final ChatClient client;
    public final Object url;
    public final MessageCallback2 callback;
    public final Attachment attachment;

    public PendingRequest(ChatClient client, Object attachmentOrUrl, MessageCallback2 callback, int kind) {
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
            this.callback.onLoaded(cached, true);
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
        ChatClient.flushIfConnected(this.client, true);
        if (bitmap == null) {
            this.callback.onError2(new ChatError(-1, "Undecodable image", "Undecodable image", 0));
            return;
        }
        BitmapEntry entry = new BitmapEntry(bitmap, data);
        this.client.imageCache.put(this.url, entry);
        if (this.attachment != null) {
            ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbnail);
            this.attachment.thumbnail = thumbnail.toByteArray();
        }
        this.callback.onLoaded(entry, false);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        ChatError chatError = ChatError.from(error);
        if (this.client.failedCount > 10) {
            this.client.failedCount = 0;
            this.callback.onError2(chatError);
        } else {
            if (chatError.code != -3) {
                this.client.failedCount++;
            }
            PendingRequest retry = new PendingRequest(this.client, this.kind == 0 ? this.attachment : this.url, this.callback, this.kind);
            this.client.refreshNetworkState();
            if (this.client.state == 2 && this.client.networkAvailable && this.client.pendingRequests.isEmpty()) {
                retry.run();
            } else {
                this.client.pendingRequests.add(retry);
            }
        }
        ChatClient.flushIfConnected(this.client, true);
    }
}
