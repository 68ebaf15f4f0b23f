package app.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;

import java.io.File;

import app.bridge.Dispatcher;
import app.chat2.ButtonClickListener;
import app.chat2.ChatSession;
import app.chat2.ChatFragment;
import imaging.BitmapEntry;
import mitanix.core.DimensionUtils;
import mitanix.core.ImageUtils;

/**
 * A runnable held back until it may run; kind says what it does. 5: the chat client sends a
 * request that waited for registration (target the ChatSession, value the Request). 4: the send
 * button sends the first selected gallery item (target the ButtonClickListener, value its Uri or
 * file path): decoded here, off the main thread, then sent from the main thread.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;
    public final boolean flag;

    public DelayedAction(int kind, Object target, Object value, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4: {
                ChatFragment fragment = (ChatFragment) ((ButtonClickListener) this.target).target;
                Context context = fragment.requireContext();
                Uri uri = this.value instanceof Uri ? (Uri) this.value : Uri.fromFile(new File((String) this.value));
                String path = this.value instanceof Uri ? DimensionUtils.resolveFilePath(context, uri) : (String) this.value;
                BitmapEntry entry;
                try {
                    entry = ImageUtils.loadEntry(context, uri);
                } catch (Exception e) {
                    Log.w("DelayedAction", "Could not decode selected image", e);
                    entry = null;
                }
                final BitmapEntry image = entry;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (image != null) {
                        fragment.sendNewMessage(new Dispatcher(image), path);
                    } else {
                        Toast.makeText(context.getApplicationContext(), "Could not load the selected image", Toast.LENGTH_SHORT).show();
                    }
                    fragment.clearSelectedAttachments();
                });
                return;
            }
            case 5:
                ((ChatSession) this.target).addToQueue((Request) this.value);
                return;
            default:
                return;
        }
    }
}
