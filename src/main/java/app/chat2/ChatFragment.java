/*
 * Runs the chat conversation screen. It binds the message store of a retained session config to a
 * RecyclerView through a ChatAdapter, drives the composer (text field, send button, and an
 * attachment bottom sheet with gallery, file and map entries), and opens rich links in an external
 * app or in a web-view dialog sized from the chat view. onCreate gets the config from a retained
 * fragment and selects the thread. onViewCreated wires the views, theme, toolbar and draft text.
 * onResume registers listeners, starts message fetches and restores the draft and scroll position;
 * onPause undoes the registrations, persists the pages and saves or clears the draft. While the
 * conversation is empty, a placeholder welcome message is kept in the store; it is removed once
 * real messages arrive or the thread is used.
 */
package app.chat2;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.anim.ViewAnimUtils;
import app.ui.UnreadBadgeRunnable;
import app.bridge.Dispatcher;
import app.dispatch.DispatchAdapter;
import app.chat.ActionCard;
import app.chat.Attachment;
import app.chat.ChatMessage;
import app.chat.ChatState;
import app.chat.MessageBuffer;
import app.chat.MessageStore;
import app.chat.OutgoingMessage;
import app.content.GalleryRow;
import app.payload.StructuredContent;
import app.events.EventHandler;
import app.gallery.CursorGalleryAdapter;
import app.gallery.DelayedTask;
import app.gallery.LoadFilesTask;
import app.gallery.MarginAnimation;
import app.gallery.PaddingItemDecoration;
import app.setup.MessagingCheck;
import com.android.volley.toolbox.JsonObjectRequest;
import retained.RetainedFragment;
import app.tasks.ItemClickListener;
import app.tasks.UiRunnable;
import app.util.ListUtils;
import app.subtitle.ListenerTask;
import com.mitanix.dimelosdk.main.AttachmentActivity;
import com.mitanix.dimelosdk.utilities.MitanixBinder;
import com.google.android.gms.internal.measurement.B1_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import mitanix.core.DimensionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends StyledFragment {
    /**
     * Shared across instances; refreshThreadList notifies it when this chat was not opened from
     * the thread activity.
     */
    public static ThreadListFragment threadListFragment;
    /**
     * Shared by every instance and created once, on the first attachment download; later downloads
     * reuse and re-show it.
     */
    public static ProgressDialog progressDialog;
    /**
     * Static guard against opening attachments twice in a row; openAttachment sets it and only
     * onResume clears it, so a second tap before returning to this screen is ignored.
     */
    public static Boolean attachmentOpening = Boolean.FALSE;
    /**
     * Attachments picked in the bottom sheet. A non-empty list keeps the send button enabled even
     * with no text. Created in onViewCreated and nulled in onDestroyView.
     */
    public ArrayList selectedAttachments;
    /**
     * Null until onViewCreated defaults it to TRUE in thread mode. It controls toolbar visibility
     * and whether the close and title clicks are wired.
     */
    public Boolean showHeaderActions;
    /**
     * Thread id from the arguments. It is passed to every fetch and send, and it keys the draft
     * text in thread mode.
     */
    public String threadUuid;
    public boolean scrollRestored;
    /**
     * Captured in onPause and applied once by restoreScrollState, which then clears it so a later
     * resume does not jump back.
     */
    public LinearLayoutManager.SavedState savedScrollState;
    public AppCompatTextView titleView;
    public View closeButton;
    public AppCompatImageView backButton;
    /**
     * When set and the conversation is empty, back handling returns false instead of removing the
     * fragment.
     */
    public boolean backDisabled;
    /**
     * Copied from the session cache in onResume; it gates setInputOffset and the attach button's
     * visibility.
     */
    public boolean attachmentsEnabled;
    public AppCompatTextView chatBubble;
    public boolean autoOpenEnabled;
    /**
     * The toolbar badge shows globalUnreadCount minus this value; onViewCreated zeroes it after
     * the badge is posted, so it is subtracted once.
     */
    public int localUnreadCount;
    public Boolean sheetHidden;
    public int globalUnreadCount;
    public FloatingActionButton actionButton;
    /**
     * Consumed by the next updateIdentityContext, which marks one outgoing message as
     * thread-initiated and then clears this flag.
     */
    public boolean fromCreateThreadButton;
    public RecyclerView messageList;
    public ChatAdapter chatAdapter;
    /**
     * Base height for the web-view dialog. The portrait and landscape values cache it per
     * orientation, are saved across recreation, and are 0 until measured.
     */
    public int chatViewHeight;
    public int chatViewHeightPortrait;
    public int chatViewHeightLandscape;
    public View rootView;
    /**
     * Filled from a rich link card: "webview" or "current" opens the in-app dialog and any other
     * target goes to an external app. webViewHeight picks the dialog size.
     */
    public String linkTarget;
    public String webViewHeight;
    public String linkUrl;
    public WebViewDialog webViewDialog;
    public AppCompatImageView attachButton;
    public MarginAnimation marginAnimation;
    /**
     * Set in onResume once a fetch has started; from then on onMessagesInserted no longer
     * auto-opens rich links.
     */
    public boolean initialLoadStarted;
    public LinearLayoutManager layoutManager;
    public FloatingActionButton galleryButton;
    public RecyclerView galleryView;
    public Handler handler;
    public ChatRunnable pendingRunnable;
    public ListenerTask threadStateCallback;
    public DelayedTask delayedTask;
    public ChatConfig chatConfig;
    public AppCompatEditText composerInput;
    public View composerPanel;
    public View inputContainer;
    public View composerFooter;
    /**
     * Created lazily by initLoadMore and dropped in onDestroyView.
     */
    public GalleryRow loadMoreController;
    public Boolean threadClosed;
    public Boolean fromThreadActivity;
    public Boolean isNewThread;
    public String initialText;
    public String sharedContentLabel;
    /**
     * Activity-result launchers must be registered before the fragment is created, so both are set
     * up in the constructor rather than in onCreate.
     */
    public final ActivityResultLauncher permissionLauncher;
    /**
     * Tracks the send button's current state, so the swap animation in updateSendEnabled runs only
     * on transitions.
     */
    public boolean sendEnabled;
    public final ActivityResultLauncher activityLauncher;
    public final ChatClickListener mapsClickListener;
    public final ChatClickListener documentClickListener;
    public final ChatClickListener galleryClickListener;
    public final ChatClickListener cancelClickListener;
    public final ChatClickListener attachMenuClickListener;
    public final ButtonClickListener sendClickListener;
    /**
     * Listeners are held in final fields because onResume and onPause add and remove them by
     * instance identity; a new object on each pass would never be found for removal.
     */
    public final DispatchAdapter eventListener;
    public final FragmentHolder stateListener;
    public final RecyclerAdapterObserver messagesListener;
    public final ChatLoadCallback updatesCallback;
    public final ChatLoadNoop historyCallback;
    public final ChatLoadCallback sendCallback;

    /**
     * Each shared listener class receives an int code that selects which action an instance
     * performs. Code 0 routes permission results and code 1 routes launched-activity results.
     */
    public ChatFragment() {
        Boolean b = Boolean.FALSE;
        threadClosed = b;
        fromThreadActivity = b;
        isNewThread = b;
        initialText = "";
        sharedContentLabel = null;
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultHandler(this, 0));
        sendEnabled = false;
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));
        mapsClickListener = new ChatClickListener(this, 0);
        documentClickListener = new ChatClickListener(this, 1);
        galleryClickListener = new ChatClickListener(this, 2);
        cancelClickListener = new ChatClickListener(this, 3);
        attachMenuClickListener = new ChatClickListener(this, 4);
        sendClickListener = new ButtonClickListener(this, 0);
        eventListener = new DispatchAdapter(this, 8);
        stateListener = new FragmentHolder(this);
        messagesListener = new RecyclerAdapterObserver(this, 0);
        updatesCallback = new ChatLoadCallback(this, 1);
        historyCallback = new ChatLoadNoop(this);
        sendCallback = new ChatLoadCallback(this, 0);
    }

    /**
     * Despite the name, this only asks updateThread to re-check the welcome placeholder without
     * forcing it; no sheet view is touched.
     */
    public static void closeSheet(ChatFragment chatFragment2) {
        chatFragment2.updateThread(false);
    }

    /**
     * enabled is unboxed, so it must not be null. A disabled button is set to GONE and keeps
     * whatever listener it had before.
     */
    public static void setupSheetButton(View view, int id, Boolean enabled, View.OnClickListener listener) {
        View button = view.findViewById(id);
        if (enabled) {
            button.setOnClickListener(listener);
            button.setVisibility(0);
        } else {
            button.setVisibility(8);
        }
    }

    /**
     * The back-disabled check repeats isConversationEmpty; in that case control passes to
     * handleBackPressed. Otherwise the fragment registered under the activity tag is removed, or
     * the back stack is popped if none is registered, and the thread list is then refreshed.
     */
    public final void closeChat() {
        if (backDisabled && (chatConfig.session.store.messages.isEmpty()
                || chatConfig.session.store.messages.size() == 1 && hasWelcomeMessage())) {
            handleBackPressed();
            return;
        }
        if (getActivity() != null) {
            hideKeyboard();
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("mitanix_activity_chat_fragment");
            if (chatFragment != null) {
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(chatFragment);
                transaction.commit();
            } else {
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                supportFragmentManager.popBackStack();
            }
            refreshThreadList();
        }
    }

    /**
     * true resets the attach icon tint and clears any selection; false closes the bottom sheet
     * only when it is open. The footer always copies the panel's visibility.
     */
    public final void setComposerVisible(boolean z6) {
        hideKeyboard();
        if (z6) {
            AppCompatImageView imageView = (AppCompatImageView) getView().findViewById(2131296508);
            FragmentActivity context = getActivity();
            imageView.setImageDrawable(ThemeConfig.tintDrawable(context, R.drawable.mitanix_ic_attach_file_24, getStyleParams().colorSecondary));
            clearSelectedAttachments();
        } else {
            View bottomSheet = getView().findViewById(2131296583);
            // A translationY of 0 is treated as the open position; any other value means the sheet
            // has already slid away.
            if (bottomSheet != null && bottomSheet.getTranslationY() == 0.0F) {
                hideBottomSheet(bottomSheet);
            }
        }
        composerPanel.setVisibility(z6 ? 0 : 8);
        composerFooter.setVisibility(composerPanel.getVisibility());
    }

    /**
     * composerInput is nulled in onDestroy, so both checks guard against calls that arrive after
     * teardown.
     */
    public final void hideKeyboard() {
        if (getView() != null) {
            View input = composerInput;
            if (input != null) {
                ((InputMethodManager) input.getContext().getSystemService("input_method"))
                        .hideSoftInputFromWindow(composerInput.getWindowToken(), 0);
            }
        }
    }

    public final void openAttachment(Attachment attachment) {
        if (attachmentOpening) {
            return;
        }
        attachmentOpening = Boolean.TRUE;
        if (getActivity() != null) {
            // The test is a substring match, so "image/png" goes to the built-in viewer while, for
            // example, "application/pdf" goes to an external app.
            if (!attachment.contentType.contains("image/")) {
                // The session token travels as a query parameter, so the external app can fetch
                // the file without other credentials.
                String url = attachment.dataUrl + "?jwt=" + ChatManager2.getInstance().getJwt();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, attachment.contentType);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // No app can open the file directly, so it is downloaded first
                    String[] params = {url, attachment.filename};
                    if (progressDialog == null) {
                        FragmentActivity activity = getActivity();
                        ProgressDialog dialog = progressDialog = new ProgressDialog(activity);
                        dialog.setMessage(ChatManager2.getStringResource(R.string.rc_loading, getActivity(), "loading"));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                    }
                    // Showing a dialog on a finishing activity can fail with a window token error,
                    // so the dialog is only shown while the activity is alive.
                    if (!getActivity().isFinishing()) {
                        progressDialog.show();
                    }
                    FragmentActivity activity = getActivity();
                    new LoadFilesTask(activity, this).execute(params);
                }
            } else {
                // Images open in the SDK's own viewer, which receives the current icon tint colors
                // for its navigation bar.
                FragmentActivity activity = getActivity();
                Intent intent = new Intent(activity, AttachmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBinder("navigationBarTitleFont", new MitanixBinder());
                bundle.putString("dataURL", attachment.dataUrl);
                bundle.putString("fileName", attachment.filename);
                bundle.putInt("navigationBarTitleColor", styleParams.iconTintDefault);
                bundle.putInt("navigationBarItemTintColor", styleParams.iconTintActive);
                bundle.putInt("navigationBackItemTintColor", styleParams.iconTintDisabled);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Posts {"rating": rating} to /messages/<uuid>/submit_answer_feedback. For uuid "m1" the path
     * is "/messages/m1/submit_answer_feedback". One JsonCallback wrapper serves as both the
     * success and the error listener. If the JSON put fails, the body stays empty and the request
     * is still queued.
     */
    public final void submitFeedback(EventHandler eventHandler, ChatMessage message, Vote rating) {
        ChatManager session = chatConfig.session;
        DispatchCallback callback = new DispatchCallback(eventHandler, message, 1);
        String messageId = message.uuid;
        ChatSession api = session.api;
        String path = "/messages/" + messageId + "/submit_answer_feedback";
        JSONObject object = new JSONObject();
        try {
            object.put("rating", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.enqueue(new JsonObjectRequest(api.buildUrl(path), object, new JsonCallback(api, callback),
                new JsonCallback(api, callback)), callback);
    }

    /**
     * A single message counts as empty while a placeholder exists, on the assumption that it is
     * the placeholder. A store of [welcome] with the placeholder set returns true; [welcome,
     * reply] returns false.
     */
    public final boolean isConversationEmpty() {
        return chatConfig.session.store.messages.isEmpty()
                || chatConfig.session.store.messages.size() == 1 && hasWelcomeMessage();
    }

    /**
     * Clearing the selection also re-runs updateSendEnabled, so the send button can drop back to
     * disabled.
     */
    public final void hideBottomSheet(View view) {
        if (getView() == null) {
            return;
        }
        ViewAnimUtils.slideDown(view);
        AppCompatImageView imageView = (AppCompatImageView) getView().findViewById(2131296508);
        FragmentActivity activity = getActivity();
        imageView.setImageDrawable(ThemeConfig.tintDrawable(activity, R.drawable.mitanix_ic_attach_file_24, getStyleParams().colorSecondary));
        clearSelectedAttachments();
    }

    /**
     * Returns true only when an open sheet was hidden, which lets back handling treat the event as
     * consumed.
     */
    public final boolean closeBottomSheet() {
        if (getView() == null) {
            return false;
        }
        View bottomSheet = getView().findViewById(2131296583);
        if (bottomSheet.getTranslationY() == 0.0F) {
            hideBottomSheet(bottomSheet);
            return true;
        }
        return false;
    }

    /**
     * The first call builds the gallery controller with result code 2 and the permission launcher;
     * later calls just refresh the existing one.
     */
    public final void initLoadMore() {
        GalleryRow controller = this.loadMoreController;
        if (controller == null) {
            this.loadMoreController = new GalleryRow(this, new ActivityResultHandler(this, 2), permissionLauncher);
            this.loadMoreController.listener = new ChatLoadNoop(this);
        } else {
            controller.refresh();
        }
    }

    /**
     * chatConfig is nulled in onDestroy, so any one of the three conditions means the fragment
     * must not touch the session or the UI.
     */
    public final boolean isDestroyed() {
        return chatConfig == null || getActivity() == null || getActivity().isFinishing();
    }

    /**
     * For a nested fragment, both its own and its parent's hint and visibility must be true.
     */
    public final boolean isFragmentVisible() {
        Fragment parentFragment = getParentFragment();
        boolean userVisibleHint;
        boolean visible;
        if (parentFragment == null) {
            userVisibleHint = getUserVisibleHint();
            visible = isVisible();
        } else {
            userVisibleHint = getUserVisibleHint() && getParentFragment().getUserVisibleHint();
            visible = isVisible() && getParentFragment().isVisible();
        }
        return visible && userVisibleHint;
    }

    /**
     * Checks only the store's placeholder reference, not whether that message is still in the
     * list.
     */
    public final boolean hasWelcomeMessage() {
        return chatConfig.session.store.placeholder != null;
    }

    /**
     * The first branch runs in thread mode when the view is gone or the sheet is not open.
     * Returning false for an empty back-disabled chat leaves the back press to the caller.
     * Otherwise the fragment removes itself and returns true. With the sheet open, or outside
     * thread mode, the result is simply whether a sheet was closed.
     */
    public final boolean handleBackPressed() {
        if (ChatManager2.threadEnabled
                && (getView() == null || getView().findViewById(2131296583).getTranslationY() != 0.0F)) {
            hideKeyboard();
            closeBottomSheet();
            if (backDisabled && (chatConfig.session.store.messages.isEmpty()
                    || chatConfig.session.store.messages.size() == 1 && hasWelcomeMessage())) {
                return false;
            }
            if (getActivity() != null) {
                getActivity().findViewById(2131296815).setVisibility(8);
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(this);
                transaction.commit();
                refreshThreadList();
            }
            return true;
        }
        return closeBottomSheet();
    }

    public final void openRichLink(DismissListener callback) {
        // External targets dismiss through the callback right away, even when no app handles the
        // link, because the ActivityNotFoundException is caught.
        if (!linkTarget.equals("webview") && !linkTarget.equals("current")) {
            try {
                ChatManager2.getInstance();
            } catch (Exception e) {
                B1_2.b("Invalid URL");
            }
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(linkUrl)));
            } catch (ActivityNotFoundException e) {
                B1_2.b("Please configure your deeplink (AndroidManifest)");
            }
            callback.onDismiss();
        } else {
            hideKeyboard();
            WebViewDialog dialog = (WebViewDialog) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("rc_web_view_dialog");
            // An existing dialog under the same tag is left alone, so a second open does not stack
            // dialogs.
            if (rootView != null && dialog != null) {
                return;
            }
            showWebView(null, true, callback);
        }
    }

    public final void onMessagesInserted(int start, int count) {
        // Auto-open runs only before the first fetch and while no web-view dialog is shown. A
        // missing activity or fragment manager also lets the check pass.
        if (autoOpenEnabled && !initialLoadStarted && (getActivity() == null
                || getActivity().getSupportFragmentManager() == null
                || getActivity().getSupportFragmentManager().findFragmentByTag("rc_web_view_dialog") == null)) {
            ArrayList messages = chatConfig.session.store.messages;
            if (messages != null && messages.size() > 0) {
                ChatMessage lastMessage = (ChatMessage) ListUtils.fromEnd(1, chatConfig.session.store.messages);
                StructuredContent content = lastMessage.payload;
                // A null payload or any type other than "rich_link" skips auto-open; the card's
                // fields are copied into the link fields before the dialog opens.
                if (content != null ? ((String) content.type).equals("rich_link") : false) {
                    ActionCard card = (ActionCard) lastMessage.payload.card;
                    if (card.autoOpenWebView) {
                        ItemClickListener listener = new ItemClickListener(this, 6, lastMessage);
                        linkTarget = card.target;
                        webViewHeight = card.webViewHeight;
                        linkUrl = card.url;
                        openRichLink(listener);
                    }
                }
            }
        }
        // The end index is clamped to the last adapter position. For example, start 5 and count 3
        // with 7 messages gives 8, which is clamped to 6.
        int end = start + count;
        if (end > ChatAdapter.messages.size() - 1) {
            end = ChatAdapter.messages.size() - 1;
        }
        // Exactly one message uses the single-item update; any other count, including the 0 sent
        // by updateThread, takes the range runnable. Both request a scroll to the bottom.
        runOnMainThread(count == 1 ? new AdapterUpdateTask(this, start, end, 0)
                : new PositionRunnable(this, start, count, end, 2), true);
    }

    /**
     * The read marks go out a second after the chat shows or messages come in, once a load has
     * set the unread count. One is pending at a time.
     */
    public final void markReadLater() {
        if (pendingRunnable == null) {
            pendingRunnable = new ChatRunnable(this, 3);
            // A fresh main-looper Handler lets this run from any thread, and the read mark waits
            // 1000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(pendingRunnable, 1000L);
        }
    }

    /**
     * The list fragment is looked up by tag when this chat came from the thread activity, and
     * through the static field otherwise. Only a visible list is told whether this was a new
     * thread.
     */
    public final void refreshThreadList() {
        if (fromThreadActivity) {
            ThreadListFragment fragment = (ThreadListFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("mitanix_activity_thread_fragment");
            if (fragment != null && fragment.isVisible()) {
                fragment.handleMessage(isNewThread);
            }
        } else {
            ThreadListFragment fragment = ChatFragment.threadListFragment;
            if (fragment != null && fragment.isVisible()) {
                ChatFragment.threadListFragment.handleMessage(isNewThread);
            }
        }
    }

    /**
     * The placeholder is taken out of its page and out of the flat list only when the conversation
     * is empty and the caller asks for it; the store's placeholder field is left as it is.
     */
    public final void removePendingThread(boolean remove) {
        if (isConversationEmpty() && remove) {
            MessageStore store = chatConfig.session.store;
            ChatMessage welcomeMessage = store.placeholder;
            if (welcomeMessage != null && store.messages.contains(welcomeMessage)) {
                // Removes the message from the first group that holds it
                Iterator iterator = chatConfig.session.store.pages.iterator();
                while (iterator.hasNext() && !((MessageBuffer) iterator.next()).removeMessage(welcomeMessage)) {}
                chatConfig.session.store.messages.remove(welcomeMessage);
            }
        }
    }

    /**
     * Fetches pages of 20. An empty store asks from 0; a filled one passes the session's
     * lastUpdateTime as the second bound. Results go to updatesCallback.
     */
    public final void fetchInitialMessages(String thread) {
        ChatManager session = chatConfig.session;
        boolean empty = session.store.messages.isEmpty();
        ChatLoadCallback callback = this.updatesCallback;
        if (empty) {
            session.fetchMessages(20, 0L, 0L, thread, callback);
        } else {
            session.fetchMessages(20, session.lastUpdateTime, 0L, thread, callback);
        }
    }

    /**
     * A filled store passes the date of the first message on the first page as the third bound, so
     * the first page must hold at least one message. Results go to historyCallback.
     */
    public final void reload(String thread) {
        ChatManager session = chatConfig.session;
        MessageStore store = session.store;
        boolean empty = store.messages.isEmpty();
        ChatLoadNoop callback = this.historyCallback;
        if (empty) {
            session.fetchMessages(20, 0L, 0L, thread, callback);
        } else {
            session.fetchMessages(20, 0L,
                    ((ChatMessage) ((MessageBuffer) store.pages.get(0)).messages.get(0)).date, thread, callback);
        }
    }

    public final void restoreScrollState() {
        LinearLayoutManager.SavedState state = savedScrollState;
        if (state != null) {
            layoutManager.onRestoreInstanceState(state);
            savedScrollState = null;
        }
    }

    public final void runOnMainThread(Runnable runnable, boolean scrollToBottom) {
        UiRunnable uiRunnable = new UiRunnable(this, scrollToBottom, runnable);
        // RecyclerView rejects adapter changes during a layout pass, so the task is posted to the
        // next loop iteration; otherwise runOnUiThread runs it at once when already on the UI
        // thread.
        if (messageList.isComputingLayout()) {
            new Handler(Looper.getMainLooper()).post(uiRunnable);
        } else {
            getActivity().runOnUiThread(uiRunnable);
        }
    }

    public final void sendTextMessage(OutgoingMessage message) {
        String text = message.text;
        String category = message.category;
        // Text made only of line breaks and spaces, such as "\n  \r", reduces to "" and nothing is
        // sent.
        if (!text.replaceAll("\\r|\\n", "").trim().equals("")) {
            String body;
            try {
                // Android's default charset is UTF-8, so this round trip returns the same text.
                body = new String(text.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                body = null;
            }
            // The identity flag is updated before createMessage, so the outgoing message carries
            // the current context.
            updateIdentityContext();
            ChatManager session = chatConfig.session;
            String thread = threadUuid;
            session.createMessage(body, message.data, category, null, null, thread, sendCallback, false);
        }
    }

    public final void updateSendButtonTint(AppCompatImageView view) {
        // Looking the color up by name lets the host app override it; an identifier of 0 means it
        // is not defined, and the untinted icon is used.
        int identifier = getResources()
                .getIdentifier("mitanix_send_button_enabled_color", "color", getContext().getPackageName());
        if (identifier != 0) {
            Context context = view.getContext();
            view.setImageDrawable(ThemeConfig.tintDrawable(context, R.drawable.mitanix_ic_send_24, ContextCompat.getColor(context, identifier)));
        } else {
            view.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), R.drawable.mitanix_ic_send_24));
        }
    }

    /**
     * Runs only in thread mode. With the create-thread flag set, it writes
     * identity_initiated_thread=true into the shared context, creating the object if needed, and
     * clears the flag. Otherwise it strips a true value left from earlier. So after opening from
     * the button, the first send carries the flag and the second removes it. A JSONException
     * leaves the flag set for the next send.
     */
    public final void updateIdentityContext() {
        if (!ChatManager2.threadEnabled) {
            return;
        }
        // A new thread drops the welcome placeholder before its first message is created.
        removePendingThread(isNewThread);
        if (!fromCreateThreadButton) {
            if (ChatManager2.getInstance().messageContextInfo != null
                    && ChatManager2.getInstance().messageContextInfo.has("identity_initiated_thread")
                    && ChatManager2.getInstance().messageContextInfo.optBoolean("identity_initiated_thread")) {
                ChatManager2.getInstance().messageContextInfo.remove("identity_initiated_thread");
            }
            return;
        }
        try {
            if (ChatManager2.getInstance().messageContextInfo != null) {
                ChatManager2.getInstance().messageContextInfo.put("identity_initiated_thread", true);
            } else {
                JSONObject object = new JSONObject();
                object.put("identity_initiated_thread", true);
                ChatManager2.getInstance().setMessageContextInfo(object);
            }
            fromCreateThreadButton = false;
        } catch (JSONException e) {}
    }

    public final void setupViews(View view) {
        Boolean always = Boolean.TRUE;
        int sdk = Build.VERSION.SDK_INT;
        ActivityResultLauncher launcher = permissionLauncher;
        boolean permissionGranted;
        // The permission check uses a different code from API 33 onward. Its result decides both
        // gallery entries and the sheet layout below.
        if (sdk < 33) {
            permissionGranted = PermissionHelper.checkPermission(getActivity(), 5, true, launcher);
        } else {
            permissionGranted = PermissionHelper.checkPermission(getActivity(), 6, true, launcher);
        }
        Boolean filePickerEnabled = MessagingCheck.isFilePickerEnabled(view.getContext());
        Boolean mapsAvailable;
        // The map entry appears only when location is enabled and the optional maps class loads at
        // runtime, so the module is detected without a compile-time dependency.
        if (!MessagingCheck.isLocationEnabled(view.getContext())) {
            mapsAvailable = Boolean.FALSE;
        } else {
            try {
                Class.forName("com.ringcentral.edmessagingmapssdk.EngageDigitalMessagingMaps");
                mapsAvailable = always;
            } catch (ClassNotFoundException e) {
                mapsAvailable = Boolean.FALSE;
            }
        }
        ChatClickListener galleryListener = this.galleryClickListener;
        setupSheetButton(view, 2131296758, permissionGranted, galleryListener);
        setupSheetButton(view, 2131296590, permissionGranted, galleryListener);
        setupSheetButton(view, 2131296792, filePickerEnabled, this.documentClickListener);
        setupSheetButton(view, 2131296739, mapsAvailable, mapsClickListener);
        // The cancel entry is always shown.
        setupSheetButton(view, 2131296738, always, cancelClickListener);
        View bottomSheet = view.findViewById(2131296583);
        if (getView() != null) {
            ViewAnimUtils.slideUp(bottomSheet);
            AppCompatImageView imageView = (AppCompatImageView) getView().findViewById(2131296508);
            int identifier = getResources()
                    .getIdentifier("mitanix_bottom_sheet_icons_enabled_color", "color", getContext().getPackageName());
            if (identifier != 0) {
                Context context = imageView.getContext();
                imageView.setImageDrawable(ThemeConfig.tintDrawable(context, R.drawable.mitanix_ic_attach_file_24, ContextCompat.getColor(context, identifier)));
            } else {
                imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), R.drawable.mitanix_ic_attach_file_24));
            }
        }
        View sheetView = view.findViewById(2131296583);
        ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();
        // With permission, the sheet hosts a horizontal gallery and takes its height from a
        // dimension resource; without it, the sheet copies the layout height of another view.
        if (permissionGranted) {
            initLoadMore();
            galleryView.setNestedScrollingEnabled(true);
            galleryView.setHasFixedSize(true);
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) galleryView.getItemAnimator();
            if (itemAnimator != null) {
                // Disabling change animations lets item change notifications redraw rows in place
                // without the cross-fade.
                itemAnimator.setSupportsChangeAnimations(false);
            }
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.HORIZONTAL);
            galleryView.setLayoutManager(manager);
            layoutParams.height = getContext().getResources().getDimensionPixelSize(2131165344);
        } else {
            layoutParams.height = view.findViewById(2131296356).getLayoutParams().height;
        }
        sheetView.setLayoutParams(layoutParams);
    }

    /**
     * The positive button hands actionView and message to MessageSendListener; the negative button
     * has no listener and only dismisses the dialog. All four texts use resource colors and sizes.
     */
    public final void showConfirmDialog(ResponseHandler actionView, ChatMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 2131951951);
        String title = getContext().getResources().getString(2131886948);
        builder.setTitle(DimensionUtils.styledText(ContextCompat.getColor(getContext(), 2131100685),
                (int) getContext().getResources().getDimension(2131166094), title));
        String text = getContext().getResources().getString(2131886947);
        builder.setMessage(DimensionUtils.styledText(ContextCompat.getColor(getContext(), 2131100685),
                (int) getContext().getResources().getDimension(2131165340), text));
        String positive = getContext().getResources().getString(2131886946);
        builder.setPositiveButton(DimensionUtils.styledText(ContextCompat.getColor(getContext(), 2131100731),
                (int) getContext().getResources().getDimension(2131165340), positive),
                new MessageSendListener(this, actionView, message));
        String negative = getContext().getResources().getString(2131886945);
        builder.setNegativeButton(DimensionUtils.styledText(ContextCompat.getColor(getContext(), 2131099896),
                (int) getContext().getResources().getDimension(2131165340), negative), null);
        builder.create().show();
    }

    /**
     * The height scales chatViewHeight: "tall" gives 75 %, "compact" 50 %, and anything else the
     * full value. With 1200 px, that is 900, 600 or 1200. Only the "webview" and "current" targets
     * act.
     */
    public final void showWebView(WebViewDialog dialog, boolean animate, DismissListener callback) {
        try {
            ChatManager2.getInstance();
        } catch (Exception e) {
            B1_2.b("Invalid URL");
        }
        if (linkTarget.equals("webview") || linkTarget.equals("current")) {
            int height = chatViewHeight;
            if (webViewHeight.equals("tall")) {
                height = (int) (height * 0.75);
            } else if (webViewHeight.equals("compact")) {
                height = (int) (height * 0.5);
            }
            if (dialog != null) {
                // An existing dialog is resized in place: full width (-1 is MATCH_PARENT), the new
                // height, and bottom gravity.
                dialog.contentHeight = height;
                dialog.getDialog().getWindow().setLayout(-1, dialog.contentHeight);
                dialog.getDialog().getWindow().setGravity(80);
            } else {
                // A new dialog gets the url and height as arguments and is registered under the
                // tag that the other lookups use. A "full" height makes it non-cancelable, and the
                // animate flag picks its style resource.
                webViewDialog = new WebViewDialog();
                Bundle bundle = new Bundle();
                bundle.putString("url", linkUrl);
                bundle.putInt("contentViewHeight", height);
                webViewDialog.setArguments(bundle);
                WebViewDialog newDialog = webViewDialog;
                ThemeConfig theme = styleParams;
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                String heightMode = webViewHeight;
                newDialog.dismissListener = callback;
                newDialog.style = theme;
                newDialog.animated = animate;
                newDialog.setStyle(1, animate ? 2131951955 : 2131951956);
                newDialog.setCancelable(!heightMode.equals("full"));
                newDialog.show(supportFragmentManager, "rc_web_view_dialog");
            }
        }
    }

    public final void launchFilePicker(Intent intent) {
        // The result comes back through the handler registered with code 1.
        activityLauncher.launch(intent);
    }

    /**
     * A negative left margin slides the input over the attach button. The offset is 36 dp plus the
     * button's right margin, so at density 2 with an 8 px margin it is -80 px; passing false
     * restores 0. The button stays disabled while it is covered.
     */
    public final void setInputOffset(int duration, boolean hideAttachButton, boolean animated) {
        if (!attachmentsEnabled) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) composerInput.getLayoutParams();
        attachButton.setEnabled(true);
        int margin = 0;
        if (hideAttachButton) {
            ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) attachButton.getLayoutParams();
            margin = -Math.abs(DimensionUtils.dpToPx(36) + buttonParams.rightMargin);
            attachButton.setEnabled(false);
        }
        if (animated) {
            if (marginAnimation != null) {
                marginAnimation = null;
            }
            AppCompatEditText input = composerInput;
            // The animation runs from the current left margin to the target, so repeated calls
            // continue from wherever the last one stopped.
            MarginAnimation animation = new MarginAnimation();
            animation.layoutParams = layoutParams;
            animation.endMargin = margin;
            animation.startMargin = layoutParams.leftMargin;
            animation.view = input;
            marginAnimation = animation;
            animation.setDuration(duration);
            composerInput.startAnimation(marginAnimation);
        } else {
            // The non-animated path sets the margin directly; requestLayout is needed for the new
            // margin to take effect.
            layoutParams.leftMargin = margin;
            composerInput.requestLayout();
        }
    }

    public final void cancelTyping() {
        DelayedTask task = this.delayedTask;
        // delayedTask is nulled in onDestroy, hence the check.
        if (task != null) {
            task.schedule();
        }
    }

    /**
     * Three states: selected attachments enable the button with variant 0; no attachments plus
     * text enables it with variant 1; no attachments and no text disable it with variant 2. Typing
     * "a" animates to enabled, and deleting it animates back.
     */
    public final void updateSendEnabled() {
        if (getView() == null) {
            return;
        }
        int length = composerInput.getText().length();
        View sendView = getView().findViewById(2131296512);
        AppCompatImageView sendIcon = (AppCompatImageView) getView().findViewById(2131296513);
        if (selectedAttachments.size() > 0) {
            if (!sendEnabled) {
                ViewAnimUtils.animateSwap(sendView, new DeferredAction(this, sendIcon, 0));
                sendEnabled = true;
            }
        } else if (selectedAttachments.size() == 0) {
            if (length > 0) {
                if (!sendEnabled) {
                    ViewAnimUtils.animateSwap(sendView, new DeferredAction(this, sendIcon, 1));
                    sendEnabled = true;
                }
            } else if (sendEnabled) {
                ViewAnimUtils.animateSwap(sendView, new DeferredAction(this, sendIcon, 2));
                sendEnabled = false;
            }
        }
        // The enabled flag is applied on every call, even when no animation ran.
        sendView.setEnabled(sendEnabled);
    }

    public final void updateThread(boolean force) {
        boolean empty = isConversationEmpty();
        // Work is needed only on a mismatch: an empty chat with no placeholder, or messages with a
        // leftover placeholder. Matching states return early unless forced.
        if (empty == hasWelcomeMessage() && !force) {
            return;
        }
        // An uninitialized session is left untouched, so the placeholder is not added before the
        // store is ready.
        if (!chatConfig.session.initialized) {
            return;
        }
        MessageStore store = chatConfig.session.store;
        ChatMessage welcomeMessage = store.placeholder;
        int index = store.nextPageIndex;
        // The old placeholder is removed from its page, and its stored position is refreshed
        // without scrolling.
        if (welcomeMessage != null) {
            Iterator iterator = store.pages.iterator();
            while (iterator.hasNext() && !((MessageBuffer) iterator.next()).removeMessage(welcomeMessage)) {}
            runOnMainThread(new AdapterUpdateTask(this, index, 0, 1), false);
            welcomeMessage = null;
        }
        // A new system message is built only when the cache has welcome text; it is appended to
        // the latest page at the last index.
        if (empty && (String) chatConfig.session.cache.welcomeMessage != null) {
            welcomeMessage = new ChatMessage(threadUuid, threadClosed.booleanValue(),
                    (String) chatConfig.session.cache.welcomeMessage, null, null, "system");
            chatConfig.session.store.addToLatestPage(welcomeMessage);
            index = chatConfig.session.store.messages.size() - 1;
            onMessagesInserted(index, 0);
        }
        MessageStore currentStore = chatConfig.session.store;
        // A non-empty chat ends with the placeholder cleared; an empty one records the new message
        // and its index.
        currentStore.placeholder = welcomeMessage;
        currentStore.nextPageIndex = index;
    }

    public final void clearSelectedAttachments() {
        selectedAttachments.clear();
        GalleryRow controller = this.loadMoreController;
        if (controller != null) {
            // The instanceof test also fails for a null adapter. Rebinding with a null selection
            // clears the checked state in the gallery.
            CursorGalleryAdapter adapter = (CursorGalleryAdapter) controller.adapter;
            if (adapter instanceof CursorGalleryAdapter) {
                adapter.bind(adapter.cursor, null);
            }
        }
        updateSendEnabled();
    }

    /**
     * true also hides the keyboard and closes the sheet. The composer is shown only when this is
     * false and MessageMenuUtils.debugFlag is off.
     */
    public final void setSheetHidden(boolean closed) {
        sheetHidden = closed;
        if (closed) {
            hideKeyboard();
            closeBottomSheet();
        }
        if (MessageMenuUtils.debugFlag) {
            composerPanel.setVisibility(8);
            composerFooter.setVisibility(composerPanel.getVisibility());
        } else {
            composerPanel.setVisibility(!closed ? 0 : 8);
            composerFooter.setVisibility(composerPanel.getVisibility());
        }
    }

    /**
     * Re-applies the current chatViewHeight to an open dialog; it needs the root view, a link
     * target and a dialog found under its tag.
     */
    public final void resizeWebView() {
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            WebViewDialog dialog = (WebViewDialog) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("rc_web_view_dialog");
            if (rootView != null && linkTarget != null && dialog != null) {
                showWebView(dialog, false, null);
            }
        }
    }

    /**
     * Sends shared content with its label to the current thread after updating the identity
     * context. The uuid of the first attachment on the created message is then read.
     */
    public final void sendNewMessage(Dispatcher content, String label) {
        sharedContentLabel = label;
        updateIdentityContext();
        String attachmentId = ((Attachment) ((ArrayList) chatConfig.session
                .createMessage(null, null, null, content, label, threadUuid, sendCallback, false).attachments.target)
                .get(0)).uuid;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // After a configuration change, an open web-view dialog is resized to the current
        // chatViewHeight.
        resizeWebView();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        // A retained fragment under a fixed tag keeps the ChatConfig across activity recreation.
        // commitAllowingStateLoss lets the add succeed even after state is saved, and the local
        // instance is used at once, so the commit need not finish first.
        RetainedFragment retainedFragment = (RetainedFragment) supportFragmentManager
                .findFragmentByTag("mitanix_internal_retained_fragment");
        if (retainedFragment == null) {
            retainedFragment = new RetainedFragment();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(retainedFragment, "mitanix_internal_retained_fragment");
            transaction.commitAllowingStateLoss();
        }
        if (retainedFragment.sdk == null) {
            retainedFragment.sdk = ChatManager2.getOrInit(getActivity()).chatConfig;
        }
        this.chatConfig = (ChatConfig) retainedFragment.sdk;
        FragmentActivity activity = getActivity();
        DimensionUtils.refreshMetrics(activity);
        Bundle arguments = getArguments();
        // Saved state restores the link fields, the measured heights and the unread count.
        if (bundle != null) {
            linkUrl = bundle.getString("url");
            linkTarget = bundle.getString("target");
            webViewHeight = bundle.getString("webViewHeight");
            chatViewHeight = bundle.getInt("chatViewHeight", 0);
            chatViewHeightPortrait = bundle.getInt("chatViewHeightPortrait", 0);
            chatViewHeightLandscape = bundle.getInt("chatViewHeightLandscape", 0);
            globalUnreadCount = bundle.getInt("globalUnreadCount", 0);
        }
        if (ChatManager2.threadEnabled && arguments != null) {
            threadUuid = arguments.getString("threadUuid");
            threadClosed = arguments.getBoolean("threadClosed");
            isNewThread = arguments.getBoolean("isNewThread");
            fromThreadActivity = arguments.getBoolean("fromThreadActivity");
            fromCreateThreadButton = arguments.getBoolean("fromCreateThreadButton");
            // The custom back button replaces the action bar's up arrow, so the arrow is hidden.
            if (fromThreadActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        if (delayedTask == null) {
            delayedTask = new DelayedTask(new ChatRunnable(this, 4));
        }
        ChatConfig config = this.chatConfig;
        if (config != null && config.session != null) {
            if (ChatManager2.threadEnabled) {
                String thread = threadUuid;
                // An empty thread id is treated like a missing one, and the session thread is set
                // to null.
                if (thread != null && thread.length() > 0) {
                    this.chatConfig.session.setThread(threadUuid);
                } else {
                    this.chatConfig.session.setThread(null);
                }
            } else {
                this.chatConfig.session.setThread(null);
            }
        }
        // In thread mode outside the thread activity, the instance is retained across recreation.
        if (ChatManager2.threadEnabled && !fromThreadActivity) {
            setRetainInstance(true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root is kept because onResume posts height measurements to it and onViewCreated
        // finds the attach button through it.
        this.rootView = layoutInflater.inflate(2131492929, viewGroup, false);
        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        // Clearing chatConfig makes isDestroyed return true for any callback that arrives later.
        chatConfig = null;
        delayedTask = null;
        composerInput = null;
        marginAnimation = null;
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        if (ChatManager2.getInstance() != null) {
            ChatManager2.getInstance().removeChatActivity(this);
        }
        // Detaching the adapters keeps the RecyclerViews from holding old view references after
        // the view is gone.
        messageList.setAdapter(null);
        RecyclerView gallery = galleryView;
        if (gallery != null) {
            gallery.setAdapter(null);
            galleryView = null;
        }
        messageList = null;
        chatAdapter = null;
        layoutManager = null;
        loadMoreController = null;
        selectedAttachments = null;
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        ChatManager2.getInstance().removeChatActivity(this);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ChatManager2.getInstance().removeChatActivity(this);
        } else {
            ChatManager2 chatManager = ChatManager2.getInstance();
            if (!chatManager.chatActivities.contains(this)) {
                chatManager.chatActivities.add(this);
            }
        }
    }

    @Override
    public final void onPause() {
        if (getActivity() != null) {
            ChatManager2 chatManager = ChatManager2.getInstance();
            Context applicationContext = getActivity().getApplicationContext();
            // The initialized flag tracks registration. Unregistering a receiver that is not
            // registered throws IllegalArgumentException, so it is unregistered only when the flag
            // says it is.
            if (chatManager.initialized) {
                applicationContext.unregisterReceiver(chatManager.connectionReceiver);
                chatManager.initialized = false;
            }
        }
        DelayedTask task = this.delayedTask;
        // A scheduled delayed task is cancelled, so its runnable cannot fire while paused.
        if (task.scheduled) {
            Runnable runnable = task.hideRunnable;
            task.handler.removeCallbacks(runnable);
            task.scheduled = false;
        }
        ChatManager2.getInstance().removeChatActivity(this);
        savedScrollState = (LinearLayoutManager.SavedState) layoutManager.onSaveInstanceState();
        ArrayList listeners = chatConfig.session.store.pendingList;
        // Removal is by identity, and the loop breaks right after removing; continuing a for-each
        // over a list changed inside it would throw ConcurrentModificationException.
        for (RecyclerAdapterObserver listener : (ArrayList<RecyclerAdapterObserver>) listeners) {
            if (listener == messagesListener) {
                listeners.remove(listener);
                break;
            }
        }
        ((ArrayList) chatConfig.session.cache.items).remove(stateListener);
        // Every page is persisted, so the messages survive the pause.
        for (MessageBuffer group : (ArrayList<MessageBuffer>) chatConfig.session.store.pages) {
            group.persist(true);
        }
        super.onPause();
        boolean empty = composerInput.getText().toString().isEmpty();
        // In thread mode, the draft key is "local_draft_text" plus the thread id, or plus
        // "create_new_thread" for a new thread; a null id falls back to the plain key. Thread
        // "t42" gives "local_draft_textt42". An empty composer removes the key, and apply writes
        // asynchronously.
        String defaultKey = "local_draft_text";
        String draftKey = "create_new_thread";
        if (!empty) {
            if (ChatManager2.threadEnabled) {
                if (!isNewThread) {
                    draftKey = threadUuid;
                }
                ChatState drafts = chatConfig.session.state;
                String text = composerInput.getText().toString();
                SharedPreferences.Editor editor = drafts.dispatcher.preferences.edit();
                editor.putString(draftKey != null ? "local_draft_text".concat(draftKey) : defaultKey, text);
                editor.apply();
            } else {
                ChatState drafts = chatConfig.session.state;
                String text = composerInput.getText().toString();
                SharedPreferences.Editor editor = drafts.dispatcher.preferences.edit();
                editor.putString("local_draft_text", text);
                editor.apply();
            }
        } else {
            if (ChatManager2.threadEnabled) {
                ChatState drafts = chatConfig.session.state;
                if (!isNewThread) {
                    draftKey = threadUuid;
                }
                SharedPreferences.Editor editor = drafts.dispatcher.preferences.edit();
                editor.remove(draftKey != null ? "local_draft_text".concat(draftKey) : defaultKey);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = chatConfig.session.state.dispatcher.preferences.edit();
                editor.remove("local_draft_text");
                editor.apply();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        attachmentsEnabled = chatConfig.session.cache.embeddedVideoEnabled;
        // Returning to the screen re-enables attachment opening.
        attachmentOpening = Boolean.FALSE;
        boolean empty = composerInput.getText().toString().isEmpty();
        // Restored draft text keeps the attach button covered, with no animation.
        if (!empty) {
            setInputOffset(0, true, false);
        }
        if (getActivity() != null) {
            ChatManager2 chatManager = ChatManager2.getInstance();
            Context applicationContext = getActivity().getApplicationContext();
            // The connectivity receiver is registered once, on the application context, so the
            // registration is not tied to this activity.
            if (!chatManager.initialized) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                applicationContext.registerReceiver(chatManager.connectionReceiver, filter);
                chatManager.initialized = true;
            }
        }
        ChatManager2 chatManager = ChatManager2.getInstance();
        if (!chatManager.chatActivities.contains(this)) {
            chatManager.chatActivities.add(this);
        }
        MessageStore store = chatConfig.session.store;
        ArrayList listeners = store.pendingList;
        RecyclerAdapterObserver listener = this.messagesListener;
        listeners.add(listener);
        // An immediate onChanged syncs the adapter with messages that arrived while the listener
        // was off.
        if (!store.messages.isEmpty()) {
            listener.onChanged();
        }
        markReadLater();
        ((ArrayList) chatConfig.session.cache.items).add(stateListener);
        if (chatAdapter != null) {
            TemplateViewHolder.sDebug = false;
        }
        // An empty store loads the latest page of 20 into historyCallback. A filled store asks
        // only for updates through fetchInitialMessages.
        if (!delayedTask.suspended) {
            initialLoadStarted = true;
            if (chatConfig.session.store.messages.size() == 0) {
                if (ChatManager2.threadEnabled) {
                    String thread = threadUuid;
                    ChatManager session = chatConfig.session;
                    boolean messagesEmpty = session.store.messages.isEmpty();
                    ChatLoadNoop callback = this.historyCallback;
                    if (messagesEmpty) {
                        session.fetchMessages(20, 0L, 0L, thread, callback);
                    } else {
                        session.fetchMessages(20, session.lastUpdateTime, 0L, thread, callback);
                    }
                } else {
                    ChatManager session = chatConfig.session;
                    boolean messagesEmpty = session.store.messages.isEmpty();
                    ChatLoadNoop callback = this.historyCallback;
                    if (messagesEmpty) {
                        session.fetchMessages(20, 0L, 0L, null, callback);
                    } else {
                        session.fetchMessages(20, session.lastUpdateTime, 0L, null, callback);
                    }
                }
            } else {
                if (ChatManager2.threadEnabled) {
                    fetchInitialMessages(threadUuid);
                } else {
                    fetchInitialMessages(null);
                }
            }
        }
        restoreScrollState();
        if (ChatManager2.threadEnabled) {
            String draftKey;
            if (isNewThread) {
                draftKey = "create_new_thread";
            } else {
                draftKey = threadUuid;
            }
            // The draft key matches onViewCreated's choice: "create_new_thread" for a new thread
            // and the thread id otherwise. The cursor is placed after the restored text.
            if ((chatConfig.session.state.dispatcher).getDraft(draftKey) != null) {
                composerInput.setText((chatConfig.session.state.dispatcher).getDraft(draftKey));
                AppCompatEditText input = composerInput;
                input.setSelection(input.getText().length());
            }
        } else if (chatConfig.session.state.dispatcher.getDraft(null) != null) {
            composerInput.setText(chatConfig.session.state.dispatcher.getDraft(null));
            AppCompatEditText input = composerInput;
            input.setSelection(input.getText().length());
        }
        if (ChatAdapter.messages.size() > 0) {
            View firstChild = layoutManager.getChildAt(0);
            // When the first visible row sits exactly at the top padding, stacking from the end is
            // switched off.
            if (firstChild != null && firstChild.getY() == messageList.getPaddingTop()) {
                LinearLayoutManager manager = layoutManager;
                if (manager.getStackFromEnd()) {
                    manager.setStackFromEnd(false);
                }
            }
        }
        // Orientation value 2 is landscape. A cached height of 0 means it has not been measured
        // yet, so a runnable is posted to run after layout.
        if (getResources().getConfiguration().orientation == 2) {
            int height = chatViewHeightLandscape;
            if (height != 0) {
                chatViewHeight = height;
                resizeWebView();
            } else {
                rootView.post(new ChatRunnable(this, 0));
            }
        } else {
            int height = chatViewHeightPortrait;
            if (height != 0) {
                chatViewHeight = height;
                resizeWebView();
            } else {
                rootView.post(new ChatRunnable(this, 1));
            }
        }
        // The attach button is shown only when attachments are enabled for this session.
        attachButton.setVisibility(!attachmentsEnabled ? 8 : 0);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("url", linkUrl);
        bundle.putString("target", linkTarget);
        bundle.putString("webViewHeight", webViewHeight);
        bundle.putInt("chatViewHeight", chatViewHeight);
        bundle.putInt("chatViewHeightPortrait", chatViewHeightPortrait);
        bundle.putInt("chatViewHeightLandscape", chatViewHeightLandscape);
        bundle.putInt("globalUnreadCount", globalUnreadCount);
        LinearLayoutManager manager = layoutManager;
        if (manager != null && chatAdapter != null) {
            int position = manager.findLastVisibleItemPosition();
            // The scroll position is saved only when the last message is not the last visible row,
            // so a chat scrolled to the bottom reopens there. With 30 messages, a last visible
            // index of 29 saves nothing and 20 saves the state.
            if (position != ChatAdapter.messages.size() - 1) {
                bundle.putParcelable("mitanix_chat_scroll_position", layoutManager.onSaveInstanceState());
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        int sdk = Build.VERSION.SDK_INT;
        // From API 33 on, a missing notification permission is requested.
        if (sdk >= 33 && getActivity() != null
                && DimensionUtils.isPermissionMissing(getActivity(), "android.permission.POST_NOTIFICATIONS")) {
            PermissionHelper.checkPermission(getActivity(), 1, false, permissionLauncher);
        }
        FragmentActivity activity = getActivity();
        NotificationManager notificationManagerCompat = (NotificationManager) activity.getSystemService("notification");
        if (sdk >= 26) {
            NotificationManager notificationManager = notificationManagerCompat;
            NotificationChannel channel = null;
            // Creates the notification channel once
            if ((sdk >= 26 ? notificationManager.getNotificationChannel("5350") : null) == null) {
                Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
                AudioAttributes attributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
                int identifier = getActivity().getResources()
                        .getIdentifier("mitanix_notification_channel_name", "string", getActivity().getPackageName());
                String name;
                // The channel name comes from a string resource the host app can define by name,
                // falling back to the app label. Importance 4 is IMPORTANCE_HIGH.
                if (identifier != 0) {
                    name = getActivity().getString(identifier);
                } else {
                    Context context = getActivity();
                    name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                }
                if (sdk >= 26) {
                    channel = new NotificationChannel("5350", name, 4);
                    channel.setDescription(null);
                    channel.setGroup(null);
                    channel.setShowBadge(true);
                    channel.setSound(uri, attributes);
                    channel.enableLights(true);
                    channel.setLightColor(0);
                    channel.setVibrationPattern(null);
                    channel.enableVibration(true);
                }
                if (sdk >= 26) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        composerPanel = view.findViewById(2131296509);
        inputContainer = view.findViewById(2131296412);
        composerFooter = view.findViewById(2131296510);
        actionButton = (FloatingActionButton) view.findViewById(2131296855);
        // The send view's click goes to sendClickListener; updateSendEnabled later toggles the
        // same view.
        view.findViewById(2131296512).setOnClickListener(sendClickListener);
        galleryButton = (FloatingActionButton) view.findViewById(2131296758);

        RecyclerView gallery = (RecyclerView) view.findViewById(2131296591);
        this.galleryView = gallery;
        gallery.addItemDecoration(new PaddingItemDecoration());

        View attachMenuButton = view.findViewById(2131296508);
        attachMenuButton.setOnClickListener(this.attachMenuClickListener);

        selectedAttachments = new ArrayList<>();

        this.attachButton = (AppCompatImageView) rootView.findViewById(2131296872);
        this.attachButton.setOnClickListener(new ChatClickListener(this, 7));

        this.composerInput = (AppCompatEditText) view.findViewById(2131296511);

        // Caps the input at one fifth of the display height minus the panel space around it. With
        // a 2000 px display, a 160 px panel and a 100 px input, the cap is 340 px. Before the
        // first layout both heights are normally 0, so the cap is then one fifth of the display.
        int i7 = this.composerPanel.getHeight() - this.composerInput.getHeight();
        this.composerInput.setMaxHeight(getActivity().getWindowManager().getDefaultDisplay().getHeight() / 5 - i7);
        this.initialText = this.composerInput.getText().toString();
        this.composerInput.addTextChangedListener(new TextChangeListener(this, 0));

        this.messageList = (RecyclerView) view.findViewById(R.id.messages_list);
        this.messageList.setHasFixedSize(false);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        this.layoutManager = lm;
        this.messageList.setLayoutManager(lm);

        // With an action bar overlaying the list, a top padding of the bar's height keeps the
        // first rows visible; clipToPadding false lets rows scroll beneath the bar.
        if (ChatManager2.threadEnabled && !this.fromThreadActivity) {
            TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                this.messageList.setPadding(0, actionBarHeight, 0, this.messageList.getPaddingBottom());
                this.messageList.setClipToPadding(false);
            }
        }

        Runnable runnable = new ChatRunnable(this, 5);
        // Existing style params are merged: resource defaults load into a fresh ThemeConfig, the
        // current values are copied over them, and the result is copied back. The callback then
        // runs once to apply the result.
        if (this.styleParams != null) {
            ThemeConfig localStyleParams = new ThemeConfig(runnable);
            localStyleParams.loadResources(getContext(), getResources());
            localStyleParams.copyFrom(this.styleParams);
            this.styleParams.copyFrom(localStyleParams);
            this.styleParams.callback = runnable;
            runnable.run();
        } else {
            this.styleParams = new ThemeConfig(runnable);
            this.styleParams.loadResources(getContext(), getResources());
        }

        if (ChatManager2.threadEnabled) {
            if (this.showHeaderActions == null) {
                this.showHeaderActions = Boolean.TRUE;
            }

            // The toolbar follows showHeaderActions and takes its background from the style
            // params.
            if (this.getActivity().findViewById(2131296968) != null) {
                this.getActivity().findViewById(R.id.toolbar).setVisibility(this.showHeaderActions.booleanValue() ? View.VISIBLE : View.GONE);
                this.getActivity().findViewById(2131296968).setBackgroundColor(this.styleParams.iconSize);
            }

            View toolbar;
            // One host toolbar id is preferred, with the second as fallback; neither present
            // leaves the header views null.
            if (this.getActivity().findViewById(2131296815) != null) {
                toolbar = this.getActivity().findViewById(2131296815);
            } else if (this.getActivity().findViewById(2131296968) != null) {
                toolbar = this.getActivity().findViewById(2131296968);
            } else {
                toolbar = null;
            }

            if (toolbar != null) {
                toolbar.setVisibility(0);
                this.backButton = (AppCompatImageView) toolbar.findViewById(2131296366);
                this.closeButton = toolbar.findViewById(2131296367);
                this.titleView = (AppCompatTextView) toolbar.findViewById(2131296965);
                this.chatBubble = (AppCompatTextView) toolbar.findViewById(2131296365);
                this.chatBubble.setTextColor(this.styleParams.letterSpacing);
                // The badge background must be a GradientDrawable so it can be recolored.
                GradientDrawable gradientDrawable = (GradientDrawable) this.chatBubble.getBackground();
                gradientDrawable.setColor(this.styleParams.tintColors);
                this.chatBubble.setBackground(gradientDrawable);
                this.chatBubble.setTextSize(0, this.styleParams.gutterSmall);
            }
            Bundle arguments = getArguments();
            if (arguments != null) {
                // When restoring, the saved global count wins over the arguments.
                this.globalUnreadCount = bundle != null ? bundle.getInt("globalUnreadCount") : arguments.getInt("globalUnreadCount");
                this.localUnreadCount = arguments.getInt("localUnreadCount");
                this.backDisabled = arguments.getBoolean("backDisabled");

                String string = this.fromThreadActivity.booleanValue() ? arguments.getString("title") : getResources().getString(2131886941);
                this.titleView.setText(string);
                this.titleView.setTextSize(0, this.styleParams.gutterLarge);
                this.titleView.setTextColor(this.styleParams.iconTintDefault);

                // The composer's visibility follows threadClosed unless the last message is a
                // select card that disables text input, which keeps its own state.
                if (this.chatConfig.session.store.messages.isEmpty()
                        || !((ChatMessage) this.chatConfig.session.store.messages.get(this.chatConfig.session.store.messages.size() - 1)).isSelect()
                        || !((ActionCard) ((ChatMessage) this.chatConfig.session.store.messages.get(this.chatConfig.session.store.messages.size() - 1)).payload.card).disableTextInput) {
                    setSheetHidden(this.threadClosed);
                }

                // For example, a global count of 7 and a local count of 2 posts a badge of 5.
                int unreadCount = this.globalUnreadCount - this.localUnreadCount;
                if (this.chatBubble != null) {
                    getActivity().runOnUiThread(new UnreadBadgeRunnable(unreadCount, 1, this));
                }
                this.localUnreadCount = 0;
            }

            if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            if (this.showHeaderActions) {
                View close = this.closeButton;
                if (close != null) {
                    close.setOnClickListener(new ChatClickListener(this, 8));
                }
                View title = this.titleView;
                if (title != null) {
                    title.setOnClickListener(new ChatClickListener(this, 9));
                }
            }

            // backButton is set only when a toolbar was found above.
            AppCompatImageView back = this.backButton;
            Context ctx = back.getContext();
            back.setImageDrawable(ThemeConfig.tintDrawable(ctx, R.drawable.mitanix_ic_arrow_back, this.getStyleParams().iconTintDisabled));

            String draftKey;
            if (this.isNewThread) {
                draftKey = "create_new_thread";
            } else {
                draftKey = this.threadUuid;
            }
            if ((this.chatConfig.session.state.dispatcher).getDraft(draftKey) != null) {
                this.composerInput.setText((this.chatConfig.session.state.dispatcher).getDraft(draftKey));
            }

            // For an existing thread with an empty conversation, the placeholder is removed.
            removePendingThread(!this.isNewThread);

        } else if (this.chatConfig.session.state.dispatcher.getDraft(null) != null) {
            this.composerInput.setText(this.chatConfig.session.state.dispatcher.getDraft(null));
        }

        // The adapter reads the store's message list directly, and item animations are off.
        this.chatAdapter = new ChatAdapter(this, this.chatConfig, this.styleParams, this.chatConfig.session.store.messages, new ChatRunnable(this, 6));
        this.messageList.setAdapter(this.chatAdapter);
        this.messageList.setItemAnimator(null);

        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("mitanix_chat_scroll_position");
            if (parcelable != null) {
                this.layoutManager.onRestoreInstanceState(parcelable);
                this.scrollRestored = true;
            }
        }

        // The list stacks from the end only when the first row is not at the top padding.
        if (ChatAdapter.messages.size() > 0) {
            View recyclerChild = this.layoutManager.getChildAt(0);
            if (recyclerChild != null && !this.layoutManager.getStackFromEnd() && recyclerChild.getY() != this.messageList.getPaddingTop()) {
                this.layoutManager.setStackFromEnd(true);
            } else {
                this.layoutManager.setStackFromEnd(false);
            }
        }

        // Both modes resize the window for the keyboard (16); restored state adds 1, which keeps
        // the keyboard state unchanged.
        if (bundle != null) {
            this.getActivity().getWindow().setSoftInputMode(17);
        } else {
            this.getActivity().getWindow().setSoftInputMode(16);
        }

        // Adds the welcome placeholder when the chat starts empty.
        updateThread(false);

        this.messageList.addOnScrollListener(new ChatScrollListener(this, 0));

        this.galleryButton.setBackgroundTintList(ColorStateList.valueOf(this.styleParams.textSizeSmall));
        try {
            this.galleryButton.setImageResource(2131230936);
        } catch (Resources.NotFoundException e) {
            this.galleryButton.setImageResource(2131230936);
        }
        this.galleryButton.setColorFilter(this.styleParams.progressSize);

        try {
            this.attachButton.setImageResource(2131231032);
        } catch (Resources.NotFoundException e) {
            this.attachButton.setImageResource(2131231032);
        }
        this.attachButton.setColorFilter(this.styleParams.titleTint);

        this.actionButton.setBackgroundTintList(ColorStateList.valueOf(this.styleParams.fontWeightBold));
        try {
            this.actionButton.setImageResource(2131230849);
        } catch (Resources.NotFoundException e) {
            this.actionButton.setImageResource(2131230849);
        }
        this.actionButton.setColorFilter(this.styleParams.spacingMedium);
        this.actionButton.setOnClickListener(new ChatClickListener(this, 10));
    }

    @Override
    public final void setUserVisibleHint(boolean z6) {
        // Registration in the manager's chat list follows the visibility hint, and it is updated
        // before the superclass is told.
        if (z6) {
            ChatManager2 chatManager = ChatManager2.getInstance();
            if (!chatManager.chatActivities.contains(this)) {
                chatManager.chatActivities.add(this);
            }
        } else {
            ChatManager2.getInstance().removeChatActivity(this);
        }

        super.setUserVisibleHint(z6);
    }
}
