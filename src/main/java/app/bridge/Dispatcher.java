package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import app.chat.ChatError;
import app.chat.ConversationInfo;
import app.chat2.ChatCallback;
import app.chat2.ChatListener;
import app.chat2.ChatLoadListener;
import app.chat2.ChatManager;
import app.chat2.ChatManager2;
import app.chat2.ChatTask;
import app.chat2.ConversationCallback;
import app.chat2.MediaViewHolder;
import app.chat2.ThreadListFragment;
import app.dispatch.DispatchAdapter;
import com.android.volley.VolleyError;
import com.mitanix.dimelosdk.main.AttachmentActivity;
import imaging.BitmapEntry;
import listeners.DownloadErrorListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import android.widget.ViewFlipper;

/**
 * A holder of two values whose kind says what it does:
 * 20 the chat preferences (ChatManager's store, state and caches share them);
 * 3 attachment bytes in first; no kind (BitmapEntry) an image attachment in second;
 * 19 an attachment screen's image load (second the activity, first its ViewFlipper);
 * 21 once a pending message of thread first is sent, fetches the newer messages (which marks it
 *    synced); DispatchAdapter's load roles then resend the next pending one (second the ChatManager);
 * 22 the inline reply's send (second the ChatManager2, first the NotificationManagerCompat);
 * 23 a media cell's preview load (second the MediaViewHolder);
 * 24 the thread list's load (second the ThreadListFragment, first its ChatCallback or null);
 * 27 writes downloaded bytes to the path in first;
 * 2 a plain pair.
 */
public final class Dispatcher implements ChatListener, ChatLoadListener, ConversationCallback {
    public final int kind;
    public Object first;
    public Object second;
    public SharedPreferences preferences;
    public Context context;

    public Dispatcher(Context context, int kind) {
        this.kind = kind;
        this.context = context;
        loadPreferences();
    }

    public Dispatcher(Object first, int kind) {
        this.kind = kind;
        this.first = first;
    }

    public Dispatcher(BitmapEntry image) {
        this.kind = 0;
        this.second = image;
    }

    public Dispatcher(Object second, int kind, Object first) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Opens the chat preferences of the current domain (or host) and user, so that each user's
     * history and drafts stay apart.
     */
    public final void loadPreferences() {
        ChatManager2 sdk = ChatManager2.instance;
        String name = sdk == null ? "mitanix_chat" : "mitanix_chat_" + (sdk.hostName != null ? sdk.hostName : sdk.domainName) + "_" + sdk.userId;
        this.preferences = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.second = this.preferences;
    }

    public final String getDraft(String key) {
        return this.preferences.getString(key != null ? "local_draft_text" + key : "local_draft_text", null);
    }

    /**
     * Kind 27: stores a downloaded file.
     */
    public final void dispatch(byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream((String) this.first)) {
            out.write(bytes);
        } catch (IOException e) {
            // A failed write is reported as a failed download: the progress dialog closes.
            new DownloadErrorListener(5).onErrorResponse(new VolleyError(e));
        }
    }

    @Override
    public final void onStart() {
        if (this.kind == 19) {
            ((ViewFlipper) this.first).setDisplayedChild(0);
        } else if (this.kind == 23) {
            ((MediaViewHolder) this.second).loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onSent() {
        if (this.kind == 21) {
            ChatManager manager = (ChatManager) this.second;
            manager.fetchMessages(20, manager.lastUpdateTime, 0, (String) this.first, new DispatchAdapter(this, 21));
        } else if (this.kind == 22) {
            ((NotificationManagerCompat) this.first).cancel(5347);
        }
    }

    @Override
    public final void onMessagesLoaded(ArrayList messages, long since, boolean moreMessages, boolean isClosed) {
    }

    @Override
    public final void onMessageAdded(ChatError chatError) {
        if (this.kind == 22) {
            ((NotificationManagerCompat) this.first).cancel(5347);
        }
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onChatLoaded(BitmapEntry entry, boolean immediate) {
        if (this.kind == 19) {
            ((AttachmentActivity) this.second).attachment = entry;
            ((AttachmentActivity) this.second).zoomageView.setImageBitmap(entry.bitmap);
            ((ViewFlipper) this.first).setDisplayedChild(1);
        } else if (this.kind == 23) {
            MediaViewHolder holder = (MediaViewHolder) this.second;
            holder.previewImage.setImageBitmap(entry.bitmap);
            holder.flipper.setDisplayedChild(1);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onError() {
        if (this.kind == 19) {
            ((ViewFlipper) this.first).setDisplayedChild(2);
        } else if (this.kind == 23) {
            MediaViewHolder holder = (MediaViewHolder) this.second;
            holder.loadingView.setVisibility(View.GONE);
            holder.placeholder.setVisibility(View.GONE);
            holder.fallbackView.setVisibility(View.VISIBLE);
        }
    }

    /** Kind 24: the thread list's request started. */
    public final void didStart() {
        if (this.first != null) {
            ((ChatCallback) this.first).onStart();
        }
    }

    public final void didFail(ChatError chatError) {
        if (this.first != null) {
            ((ChatCallback) this.first).onMessageAdded(chatError);
        }
    }

    /**
     * The threads replace the store's thread list, after the company's title row when the
     * register settings gave one; the fragment shows them on the main thread.
     */
    public final void didLoadThreads(ArrayList threads) {
        ChatManager manager = ChatManager2.getInstance().chatConfig.session;
        ArrayList list = manager.store.sentCache;
        list.clear();
        ConversationInfo company = (ConversationInfo) manager.cache.conversation;
        if (company.companyTitle != null && !company.companyTitle.isEmpty()) {
            list.add(company);
        }
        list.addAll(threads);
        new Handler(Looper.getMainLooper()).post(new ChatTask(this, new ArrayList(list), 0));
        if (this.first != null) {
            ((ChatCallback) this.first).onMessagesLoaded(list);
        }
    }

    public final void didFinish() {
        if (this.first != null) {
            ((ChatCallback) this.first).onClear();
        }
    }
}
