/*
 * Shows the conversation threads held in the session store's sentCache and opens a ChatFragment
 * for a chosen thread, an unread thread, the only open thread, or a new one. onCreate takes a
 * shared ChatConfig from a retained fragment, and onViewCreated wires the list, adapter, refresh
 * control, FAB and theme around that config. onResume and onPause pair up: a connectivity
 * receiver, registration in ChatManager2.threadsActivities, and a thread load on one side, with
 * teardown and page persistence on the other. Opening a thread removes any fragment tagged
 * "mitanix_activity_chat_fragment" and adds a new one whose arguments are built from the store.
 * handleMessage folds the newest stored message into the list, and updateChatHeight sizes the
 * adapter's first row.
 */
package app.chat2;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.bridge.Dispatcher;
import app.gallery.DelayedTask;
import app.subtitle.ListenerTask;
import app.tasks.UiRunnable;
import app.chat.ConversationInfo;
import app.chat.ChatMessage;
import app.chat.Attachment;
import app.chat.MessageBuffer;
import app.chat.MessageStore;
import passport.export.CallbackAdapter;
import mitanix.core.DimensionUtils;
import retained.RetainedFragment;
import app.network.ApiRequest;
import app.dispatch.DispatchAdapter;
import app.util.ListUtils;

public class ThreadListFragment extends StyledFragment {
    /**
     * Created in onViewCreated; onPause and onResume dereference it without a null check, so they
     * rely on the view having been created.
     */
    public LinearLayoutManager layoutManager;
    public View rootView;
    /**
     * Position in sentCache of the thread last opened by openThread, or -1 for none. handleMessage
     * updates that row in place and then resets the value to -1, so each opened thread is patched
     * at most once.
     */
    public int selectedIndex = -1;
    public ChatFragment chatFragment;
    /**
     * Raw list of Integer positions in sentCache whose unreadCount is above zero. loadThreads
     * replaces it with an empty list, and onViewCreated and handleMessage refill it.
     * setUserVisibleHint opens the first entry.
     */
    public ArrayList unreadPositions;
    /**
     * Positions of threads that are not closed. setUserVisibleHint opens a thread directly only
     * when this holds exactly one entry.
     */
    public final ArrayList openThreadIndices = new ArrayList();
    public RecyclerView recyclerView;
    /**
     * Layout manager state captured in onPause and applied once in onResume, which then nulls it.
     */
    public Parcelable scrollState;
    /**
     * Height pushed into threadsAdapter.maxHeight. The portrait and landscape variants are cached
     * per orientation, where zero means not yet measured. All three are saved in
     * onSaveInstanceState and read back in onCreate.
     */
    public int chatViewHeight;
    public int chatViewHeightPortrait;
    public int chatViewHeightLandscape;
    /**
     * View id that the chat fragment is added into. It is the parent of this fragment's view, or
     * R.id.containerMitanix when opened from the thread activity. A value of -1 (View.NO_ID)
     * aborts the open.
     */
    public int containerId;
    /**
     * lastThreadUuid names the thread whose data currently fills the store. openThread clears the
     * store only when threadUuid differs from it.
     */
    public String threadUuid, threadUuidFromNotif, lastThreadUuid;
    public boolean fromThreadActivity;
    public ConversationAdapter threadsAdapter;
    public ChatConfig viewModel;
    public static final AtomicInteger instanceCount;

    /**
     * Set to true by each open method once its added-and-has-view guard passes.
     */
    public boolean isReady = false;
    public View emptyView;
    public View progressView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Tri-state: null means header actions are shown, otherwise the value is copied to
     * ChatFragment.showHeaderActions.
     */
    public Boolean isBackEnabled;
    public FloatingActionButton fab;

    /**
     * Built in onCreate around ChatViewTask mode 2. onPause cancels its pending runnable, and
     * onResume skips loading threads while it is suspended.
     */
    public DelayedTask refreshTimer;

    static {
        instanceCount = new AtomicInteger(0);
    }

    /**
     * True only when this fragment has both the user-visible hint and isVisible(). When it is
     * nested, its parent fragment must also satisfy both.
     */
    public final boolean getIsChatVisible() {
        return ((this.getParentFragment() == null ? this.getUserVisibleHint()
                : this.getUserVisibleHint()
                && this.getParentFragment().getUserVisibleHint())
                && (this.getParentFragment() == null ? this.isVisible()
                : this.isVisible()
                && this.getParentFragment().isVisible()));
    }

    /**
     * Fetches the thread list through the session api, routing the result to callback via a
     * Dispatcher wrapped in a DispatchCallback. Both request adapters point at that same handler.
     * After onDestroy nulls viewModel, the method does nothing.
     */
    public final void loadThreads(final ChatCallback callback) {
        if (this.viewModel == null) {
            return;
        }
        // Shows the empty view right away when the cache is known and holds zero threads, before
        // any response arrives.
        if (this.emptyView != null
                && this.viewModel.session.store.sentCache != null
                && this.viewModel.session.store.sentCache.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        // The positions list is reset before the request, so callers that refill it afterwards
        // (handleMessage) start from an empty list.
        unreadPositions = new ArrayList();
        DispatchCallback handler = new DispatchCallback(new Dispatcher(this, 24, callback), 2);
        ChatSession client = this.viewModel.session.api;
        // When the session is disabled, no request is sent; the handler gets an error tagged
        // "threads" instead.
        if (!ChatSession.enabled) {
            ChatSession.sendDisabledError(handler, "threads");
        } else {
            String url = client.buildUrl("/threads");
            client.enqueue(new ApiRequest(0, url, new DispatchAdapter(handler, 10), new CallbackAdapter(handler, 8)), handler);
        }
    }

    /**
     * Opens an existing thread in a fresh ChatFragment. It does nothing unless the fragment is
     * added and has a view.
     */
    public final void openThread(ConversationInfo thread) {
        if (this.isAdded() && this.getView() != null) {
            this.isReady = true;
            this.containerId = (fromThreadActivity) ? R.id.containerMitanix : ((ViewGroup) getView().getParent()).getId();
            if (this.containerId == -1) {
                return;
            }

            // Stops any pull-to-refresh spinner before the list gives way to the chat.
            swipeRefresh.setRefreshing(false);

            // ArrayList.indexOf uses equals and gives -1 when the thread is not in the cache,
            // which later leaves handleMessage without a row to patch.
            selectedIndex = viewModel.session.store.sentCache.indexOf(thread);
            this.threadUuid = thread.uuid;

            // Switching to another thread drops what was loaded for the previous one
            if (this.lastThreadUuid == null || !this.lastThreadUuid.equals(this.threadUuid)) {
                // Pending requests are cancelled first so responses for the previous thread cannot
                // refill the store after it is cleared.
                this.viewModel.session.api.cancelAll();
                MessageStore store = this.viewModel.session.store;
                store.unregisterObservers();
                store.pages.clear();
                store.messages.clear();
                store.resetState();
                ArrayList listeners = store.pendingList;
                // Observers in pendingList are told the data changed so anything bound to the
                // store redraws empty.
                if (!listeners.isEmpty()) {
                    for (RecyclerAdapterObserver listener : (ArrayList<RecyclerAdapterObserver>) listeners) {
                        listener.onChanged();
                    }
                }
                this.viewModel.session.state.status = 0;
                this.viewModel.session.initialized = Boolean.FALSE;
                // Recording the uuid here means reopening the same thread keeps its loaded pages
                // and messages.
                this.lastThreadUuid = this.threadUuid;
            }

            // Only one fragment may carry the chat tag: an existing one is removed in its own
            // transaction before the new one is added.
            var existingChatFragment = ((ChatFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment"));
            if (existingChatFragment != null) {
                FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(existingChatFragment);
                transaction.commit();
            }
            ChatManager2.getInstance();
            ChatFragment chatFragment = new ChatFragment();
            if (!fromThreadActivity) {
                // The static back-reference is set only outside the thread activity.
                ChatFragment.threadListFragment = this;
            }
            ChatManager2.getInstance().openThreadUuid = this.threadUuid;
            Bundle chatFragmentArgs = new Bundle();
            // Sums unread counts over every cached thread. For example, threads with 2, 0 and 5
            // unread give globalUnreadCount 7, while localUnreadCount gets this thread's own
            // count.
            int globalUnreadCount = 0;
            for (ConversationInfo conv : (ArrayList<ConversationInfo>) viewModel.session.store.sentCache) {
                globalUnreadCount += conv.unreadCount;
            }
            chatFragmentArgs.putInt("globalUnreadCount", globalUnreadCount);
            chatFragmentArgs.putInt("localUnreadCount", thread.unreadCount);
            chatFragmentArgs.putBoolean("backDisabled", false);
            // Uses the agent name as the title, falling back to the default chat title when the
            // name is null or empty.
            chatFragmentArgs.putString("title", thread.agentName != null && thread.agentName.length() > 0 ? thread.agentName : this.getActivity().getString(R.string.mitanix_title_activity_chat));
            chatFragmentArgs.putBoolean("threadClosed", thread.closed);
            chatFragmentArgs.putBoolean("fromThreadActivity", fromThreadActivity);

            // The uuid argument is left out when the thread's uuid is null or empty.
            if (this.threadUuid != null && this.threadUuid.length() > 0) {
                chatFragmentArgs.putString("threadUuid", this.threadUuid);
            }

            chatFragment.setArguments(chatFragmentArgs);
            chatFragment.setUserVisibleHint(true);

            // A null isBackEnabled counts as enabled, so header actions show.
            if (this.isBackEnabled == null) {
                chatFragment.showHeaderActions = true;
            } else {
                chatFragment.showHeaderActions = this.isBackEnabled;
            }

            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this.containerId, chatFragment, "mitanix_activity_chat_fragment");
            transaction.commit();

            // Gives the chat fragment this list's theme values.
            chatFragment.getStyleParams().copyFrom(getStyleParams());
        }
    }

    /**
     * Starts a chat on a newly generated uuid, replacing any existing chat fragment.
     * userVisibleHint is forwarded to the new fragment, and fromCreate travels as the
     * "fromCreateThreadButton" argument.
     */
    public final void createNewThread(boolean userVisibleHint, boolean fromCreate) {
        if (this.isAdded() && this.getView() != null) {
            this.isReady = true;
            // Unlike openThread, the container always comes from this view's parent, even when
            // opened from the thread activity.
            this.containerId = ((ViewGroup) this.getView().getParent()).getId();
            if (this.containerId == -1) {
                return;
            }

            var existingChatFragment = ((ChatFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment"));
            if (existingChatFragment != null) {
                FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(existingChatFragment);
                transaction.commit();
            }
            ChatManager2.getInstance();
            ChatFragment chatFragment = new ChatFragment();
            if (!fromThreadActivity) {
                ChatFragment.threadListFragment = this;
            }
            // A random UUID string is never null or empty, so the check below always puts the
            // argument.
            this.threadUuid = UUID.randomUUID().toString();
            Bundle chatFragmentArgs = new Bundle();
            if (this.threadUuid != null && this.threadUuid.length() > 0) {
                chatFragmentArgs.putString("threadUuid", this.threadUuid);
            }
            // The session is reset for the new uuid via resetWithSystemMessage before the fragment
            // is added. The store-clearing block in openThread is not run here.
            this.viewModel.session.resetWithSystemMessage(this.threadUuid);
            chatFragment.showHeaderActions = isBackEnabled;
            ChatManager2.getInstance().openThreadUuid = this.threadUuid;

            chatFragmentArgs.putBoolean("isNewThread", true);
            chatFragmentArgs.putInt("localUnreadCount", 0);
            int globalUnreadCount = 0;
            for (ConversationInfo conv : (ArrayList<ConversationInfo>) viewModel.session.store.sentCache) {
                globalUnreadCount += conv.unreadCount;
            }
            chatFragmentArgs.putInt("globalUnreadCount", globalUnreadCount);
            chatFragmentArgs.putBoolean("backDisabled", false);
            chatFragmentArgs.putBoolean("fromThreadActivity", fromThreadActivity);
            chatFragmentArgs.putBoolean("fromCreateThreadButton", fromCreate);
            // getIdentifier returns 0 when no string named mitanix_toolbar_title exists, and then
            // no title argument is passed.
            int resID = getResources().getIdentifier("mitanix_toolbar_title", "string", getActivity().getPackageName());
            if (resID != 0) {
                chatFragmentArgs.putString("title", this.getString(resID));
            }

            chatFragment.setArguments(chatFragmentArgs);
            chatFragment.setUserVisibleHint(userVisibleHint);

            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this.containerId, chatFragment, "mitanix_activity_chat_fragment");
            transaction.commit();

            chatFragment.getStyleParams().copyFrom(getStyleParams());
        }
    }

    /**
     * Opens a first chat on a new uuid. setUserVisibleHint uses it when the cache holds no
     * threads. Unlike the other open methods, it keeps an existing chat fragment and returns early
     * instead of replacing it.
     */
    public final void openNewThread() {
        if (this.isAdded() && this.getView() != null) {
            this.isReady = true;
            // Clearing the selection keeps handleMessage from patching an existing row for
            // messages in this new thread.
            this.selectedIndex = -1;
            this.chatFragment = ((ChatFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment"));
            this.containerId = ((ViewGroup) this.getView().getParent()).getId();
            if (this.chatFragment != null || this.containerId == -1) {
                return;
            }

            this.threadUuid = UUID.randomUUID().toString();
            this.viewModel.session.resetWithSystemMessage(this.threadUuid);
            ChatManager2.getInstance();
            this.chatFragment = new ChatFragment();
            ChatManager2.getInstance().openThreadUuid = this.threadUuid;

            Bundle chatFragmentArgs = new Bundle();
            int globalUnreadCount = 0;
            for (ConversationInfo conv : (ArrayList<ConversationInfo>) viewModel.session.store.sentCache) {
                globalUnreadCount += conv.unreadCount;
            }
            chatFragmentArgs.putInt("localUnreadCount", 0);
            chatFragmentArgs.putInt("globalUnreadCount", globalUnreadCount);
            // backDisabled is true here only, while openThread and createNewThread pass false.
            chatFragmentArgs.putBoolean("backDisabled", true);
            chatFragmentArgs.putString("threadUuid", this.threadUuid);
            chatFragmentArgs.putBoolean("isNewThread", true);
            chatFragmentArgs.putBoolean("fromThreadActivity", fromThreadActivity);
            int resID = getResources().getIdentifier("mitanix_toolbar_title", "string", getActivity().getPackageName());
            if (resID != 0) {
                chatFragmentArgs.putString("title", this.getString(resID));
            }

            this.chatFragment.setArguments(chatFragmentArgs);

            if (this.isBackEnabled == null) {
                this.chatFragment.showHeaderActions = true;
            } else {
                this.chatFragment.showHeaderActions = this.isBackEnabled;
            }

            this.chatFragment.showHeaderActions = false;
            this.chatFragment.setUserVisibleHint(true);
            if (!fromThreadActivity) {
                this.chatFragment.threadListFragment = this;
            }
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this.containerId, this.chatFragment, "mitanix_activity_chat_fragment");
            transaction.commit();

            // A bool resource mitanix_toolbar_display_title that exists and is false hides the
            // action bar title. A missing or true resource shows it. Both branches need the
            // activity to be an AppCompatActivity with a support action bar.
            int resID1 = getResources().getIdentifier("mitanix_toolbar_display_title", "bool", getActivity().getPackageName());
            if (resID1 != 0 && !getResources().getBoolean(resID1)) {
                if (((AppCompatActivity) this.getActivity()).getSupportActionBar() != null) {
                    ((AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            } else if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            }

            this.chatFragment.getStyleParams().copyFrom(getStyleParams());
        }
    }

    /**
     * position must be a valid index into sentCache, since ArrayList.get throws otherwise; the
     * guard only checks that the fragment is attached.
     */
    public final void openThreadAt(int position) {
        if (this.isAdded() && this.getView() != null) {
            var thread = (ConversationInfo) viewModel.session.store.sentCache.get(position);
            this.openThread(thread);
        }
    }

    /**
     * orientation is a Configuration value where 2 is ORIENTATION_LANDSCAPE. The method either
     * reuses a cached per-orientation height or computes one from the full display height minus
     * status and navigation bars, then rebinds adapter row 0.
     */
    public final void updateChatHeight(int orientation) {
        int actualScreenHeight = 0;
        Activity activity = getActivity();
        // API 30+ reads the current window bounds. Older releases call Display.getRealSize by
        // reflection, and any failure there leaves the height at 0.
        if (Build.VERSION.SDK_INT >= 30) {
            actualScreenHeight = activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                actualScreenHeight = realSize.y;
            } catch (Exception e) {
                e.printStackTrace();
                actualScreenHeight = 0;
            }
        }

        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight = rect.top;

        FragmentActivity fragmentActivity = getActivity();
        int screenOrientation = fragmentActivity.getResources().getConfiguration().orientation;
        int navigationBarHeight = 0;
        // API 30+ sums the navigation bar insets ignoring visibility. Older releases read the
        // system dimen navigation_bar_height, staying at 0 when it is absent.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets insets = fragmentActivity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
            navigationBarHeight = insets.top + insets.bottom;
        } else {
            int resID = fragmentActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resID > 0) {
                navigationBarHeight = fragmentActivity.getResources().getDimensionPixelSize(resID);
            }
        }

        // Cached heights are used unless threads are enabled and this list lives in the thread
        // activity. When threads are disabled, they are also skipped if a fragment tagged
        // mitanix_activity_thread_fragment exists. Both of those cases fall through to the
        // computed height.
        if (!ChatManager2.getInstance().threadEnabled || !fromThreadActivity) {
            if (ChatManager2.getInstance().threadEnabled || getActivity().getSupportFragmentManager().findFragmentByTag("mitanix_activity_thread_fragment") == null) {
                if (orientation == 2) {
                    if (this.chatViewHeightLandscape != 0) {
                        this.chatViewHeight = this.chatViewHeightLandscape;
                        this.threadsAdapter.maxHeight = chatViewHeight;
                        // Only position 0 is rebound to pick up maxHeight, and a null item
                        // animator keeps the resize from animating.
                        this.threadsAdapter.notifyItemRangeChanged(0, 1);
                        this.recyclerView.setItemAnimator(null);
                    } else {
                        // With no cached landscape height yet, ChatViewTask mode 3 is posted to
                        // the root view's queue instead; portrait uses mode 4 the same way.
                        this.rootView.post(new ChatViewTask(this, 3));
                    }
                } else {
                    if (this.chatViewHeightPortrait != 0) {
                        this.chatViewHeight = this.chatViewHeightPortrait;
                        this.threadsAdapter.maxHeight = chatViewHeight;
                        this.threadsAdapter.notifyItemRangeChanged(0, 1);
                        this.recyclerView.setItemAnimator(null);
                    } else {
                        this.rootView.post(new ChatViewTask(this, 4));
                    }
                }

                return;
            }
        }

        // The chat cell takes a third of the usable height, half of it in landscape
        int factor = 3;
        if (orientation == 2) factor = 2;

        // Integer division truncates. For example, a 2400 px screen with a 100 px status bar and
        // 140 px navigation bar gives 2160 / 3 = 720 in portrait. A 1080 px landscape height with
        // 60 and 0 gives 1020 / 2 = 510.
        this.chatViewHeight = (actualScreenHeight - statusBarHeight - navigationBarHeight) / factor;
        this.threadsAdapter.maxHeight = chatViewHeight;
        this.threadsAdapter.notifyItemRangeChanged(0, 1);
        this.recyclerView.setItemAnimator(null);
    }

    /**
     * Folds the message taken by ListUtils.fromEnd(1, ...) into the thread list. With
     * scrollToBottom, it inserts a new row near the top; otherwise it updates the selected row. It
     * then reloads threads and rebuilds the unread and open index lists.
     */
    public final void handleMessage(Boolean scrollToBottom) {
        if (this.viewModel.session.store.messages.size() == 0) return;
        emptyView.setVisibility(View.GONE);

        var message = (ChatMessage) ListUtils.fromEnd(1, this.viewModel.session.store.messages);
        String userName = "";
        String threadUuid = this.threadUuid;
        // Scans from the newest stored message back for one in the current thread not sent by the
        // user; its userName becomes the row's agent name, or stays "" if none is found.
        for (int i = this.viewModel.session.store.messages.size() - 1; i >= 0; i--) {
            ChatMessage chatMessage = (ChatMessage) this.viewModel.session.store.messages.get(i);
            if (chatMessage.threadUuid.equals(threadUuid) && !chatMessage.isUserSender()) {
                userName = chatMessage.userName;
                break;
            }
        }

        boolean messageIsPlaceholder = message.equals(this.viewModel.session.store.placeholder);

        // Video-call-select messages, the store's placeholder message, and a missing adapter all
        // leave the list untouched.
        if (!message.isVideoCallSelect()) {
            if (!messageIsPlaceholder) {
                if (this.threadsAdapter != null) {
                    String lastMessageText = "";
                    // Preview text is the message text when non-empty. Otherwise a single-emoji
                    // marker stands in for a location or, for a payload, for the first
                    // attachment's kind. That kind is audio for exactly audio/x-aac or audio/mpeg,
                    // then video by isVideo(), image by an "image/" content type, and a generic
                    // file marker for anything else.
                    if (message.text != null && message.text.length() > 0) {
                        lastMessageText = message.text;
                    } else if (message.hasLocation()) {
                        lastMessageText = "\uD83D\uDCCD";
                    } else if (message.hasPayload) {
                        Attachment attachment = ((ArrayList<Attachment>) message.attachments.target).get(0);
                        String contentType = attachment.contentType;
                        if (contentType.equals("audio/x-aac") || contentType.equals("audio/mpeg")) {
                            lastMessageText = "\uD83C\uDFB5";
                        } else if (attachment
                                        .isVideo()) {
                            lastMessageText = "\uD83D\uDCF9";
                        } else if (attachment.contentType.contains("image/")) {
                            lastMessageText = "\uD83D\uDCF7";
                        } else {
                            lastMessageText = "\uD83D\uDCC4";
                        }
                    }
                    // The new row is built from the message with unreadCount 0. sentCache.get(0)
                    // below requires the cache to be non-empty.
                    if (scrollToBottom) {
                        String messageThreadUuid = message.threadUuid;
                        String messageSender = message.sender;
                        Long messageTimestamp = message.date;
                        String messageLastText = lastMessageText;
                        var threadCopy = new ConversationInfo();
                        threadCopy.uuid = messageThreadUuid;
                        threadCopy.lastMessageSender = messageSender;
                        threadCopy.lastMessageText = messageLastText;
                        threadCopy.lastMessageAt = messageTimestamp;
                        threadCopy.agentName = userName;
                        threadCopy.unreadCount = 0;
                        // A company title row at the top pushes the new thread to the second position
                        int createNewThreadIndex = 0;
                        var companyTitle = ((ConversationInfo) this.viewModel.session.store.sentCache.get(0)).companyTitle;
                        if (companyTitle != null && !companyTitle.isEmpty())
                            createNewThreadIndex = 1;
                        // For example, a cache of [title row, A, B] becomes [title row, new, A,
                        // B]. notifyItemRangeInserted(1, 1) then works because the adapter holds
                        // this same list object.
                        this.viewModel.session.store.sentCache.add(createNewThreadIndex, threadCopy);
                        this.threadsAdapter.notifyItemRangeInserted(createNewThreadIndex, 1);
                        this.recyclerView.setItemAnimator(null);
                        int scrollPositionIndex = 0;
                        // Row 0 is read again after the insert to pick the scroll target, which is
                        // the same index the row was inserted at.
                        companyTitle = ((ConversationInfo) this.viewModel.session.store.sentCache.get(0)).companyTitle;
                        if (companyTitle != null && !companyTitle.isEmpty())
                            scrollPositionIndex = 1;
                        layoutManager.scrollToPosition(scrollPositionIndex);
                    } else if (selectedIndex != -1) {
                        var thread = ((ConversationInfo) this.viewModel.session.store.sentCache.get(selectedIndex));
                        thread.unreadCount = 0;
                        thread.lastMessageSender = message.sender;
                        thread.lastMessageAt = message.date;
                        thread.agentName = userName;
                        thread.lastMessageText = lastMessageText;
                        // The row object is updated in place and set back at the same index.
                        // Resetting selectedIndex stops later messages from overwriting this row.
                        this.viewModel.session.store.sentCache.set(selectedIndex, thread);
                        this.threadsAdapter.notifyItemRangeChanged(selectedIndex, 1);
                        this.recyclerView.setItemAnimator(null);
                        selectedIndex = -1;
                    }
                    // With a single thread, marking it as last loaded keeps a later openThread on
                    // it from clearing the store.
                    if (this.viewModel.session.store.sentCache.size() == 1) {
                        this.lastThreadUuid = message.threadUuid;
                    }
                    // loadThreads empties unreadPositions and requests a fresh list. The loop
                    // below refills both index lists at once from the current cache, so they do
                    // not wait for the response; indexOf gives the first matching position.
                    this.loadThreads(null);
                    if (this.viewModel.session.store.sentCache.size() > 0) {
                        openThreadIndices.clear();
                        for (ConversationInfo conv : (ArrayList<ConversationInfo>) viewModel.session.store.sentCache) {
                            if (conv.unreadCount > 0) {
                                unreadPositions.add(this.viewModel.session.store.sentCache.indexOf(conv));
                            }
                            if (!conv.closed) {
                                openThreadIndices.add(viewModel.session.store.sentCache.indexOf(conv));
                            }
                        }
                    }
                    this.updateThreadList(this.viewModel.session.store.sentCache);
                }
            }
        }
    }


    /**
     * Calls schedule on refreshTimer when it exists; after onDestroy nulls the timer this does
     * nothing.
     */
    public final void stopPolling() {
        if (refreshTimer != null) {
            refreshTimer.schedule();
        }
    }

    /**
     * Returns before the view exists (fab is null) and when detached. Otherwise it runs UiRunnable
     * mode 7 with the list on the UI thread, so callers on other threads can use it.
     */
    public final void updateThreadList(ArrayList threadList) {
        if (fab == null) return;

        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new UiRunnable(this, 7, threadList));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // A headless retained fragment, found by tag, carries the ChatConfig across activity
        // recreation; it is created and committed, allowing state loss, only when missing.
        RetainedFragment retainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag("mitanix_threads_internal_retained_fragment");

        if (retainedFragment == null) {
            retainedFragment = new RetainedFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(retainedFragment, "mitanix_threads_internal_retained_fragment");
            transaction.commitAllowingStateLoss();
        }

        // The config is fetched from ChatManager2.getOrInit only once per retained fragment, so
        // every recreated list shares it.
        if (retainedFragment.sdk == null) {
            retainedFragment.sdk = ChatManager2.getOrInit(getActivity()).chatConfig;
        }

        this.viewModel = (ChatConfig) retainedFragment.sdk;
        DimensionUtils.refreshMetrics(getActivity());

        if (refreshTimer == null) {
            refreshTimer = new DelayedTask(new ChatViewTask(this, 2));
        }

        // Missing keys default to 0, which updateChatHeight treats as not measured.
        if (savedInstanceState != null) {
            chatViewHeight = savedInstanceState.getInt("chatViewHeight", 0);
            chatViewHeightPortrait = savedInstanceState.getInt("chatViewHeightPortrait", 0);
            chatViewHeightLandscape = savedInstanceState.getInt("chatViewHeightLandscape", 0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChatManager2.getInstance();

        // A retained instance keeps its fields, such as viewModel, refreshTimer and the cached
        // heights, across configuration changes.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.mitanix_fragment_threads, container, false);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        ChatManager2.getInstance();
        // viewModel is nulled so a late loadThreads returns early instead of touching the session.
        instanceCount.decrementAndGet();
        threadUuidFromNotif = null;
        viewModel = null;
        refreshTimer = null;

        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        if (ChatManager2.getInstance() != null) {
            // Unregisters from the manager, then detaches the adapter so the RecyclerView no
            // longer references it before the view reference is dropped.
            ChatManager2.getInstance().removeThreadsActivity(this);
        }
        recyclerView.setAdapter(null);
        recyclerView = null;
        chatFragment = null;

        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Removal also happens in onPause, onHiddenChanged and onDestroyView, so the entry is gone
        // by detach whichever path ran.
        ChatManager2.getInstance().removeThreadsActivity(this);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding unregisters. Showing registers again, and the contains check keeps the list free
        // of duplicates.
        if (hidden) {
            ChatManager2.getInstance().removeThreadsActivity(this);
        } else {
            ChatManager2 manager = ChatManager2.getInstance();
            if (!manager.threadsActivities.contains(this)) {
                manager.threadsActivities.add(this);
            }
        }
    }

    @Override
    public final void onPause() {
        if (this.getActivity() != null) {
            var manager = ((ChatManager2) ChatManager2.getInstance());
            Context applicationContext = this.getActivity().getApplicationContext();
            // The manager's initialized flag records whether its connectivity receiver is
            // registered on the application context. It is unregistered here only when set, and
            // the flag is cleared, pairing with the registration in onResume.
            if (manager.initialized) {
                applicationContext.unregisterReceiver(manager.connectionReceiver);
                manager.initialized = false;
            }
        }

        // A pending refresh runnable is removed from the handler and the timer is marked
        // unscheduled so no refresh fires while paused.
        if (refreshTimer != null && refreshTimer.scheduled) {
            refreshTimer.handler.removeCallbacks(refreshTimer.hideRunnable);
            refreshTimer.scheduled = false;
        }

        ChatManager2.getInstance().removeThreadsActivity(this);

        // Scroll state is kept for onResume, and each stored page is persisted with persist(true)
        // before pausing.
        scrollState = layoutManager.onSaveInstanceState();
        for (MessageBuffer page : (ArrayList<MessageBuffer>) this.viewModel.session.store.pages) {
            page.persist(true);
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Heights are recomputed first so rows bind with the current orientation's maxHeight.
        this.updateChatHeight(getResources().getConfiguration().orientation);

        if (this.getActivity() != null) {
            var manager = ((ChatManager2) ChatManager2.getInstance());
            Context applicationContext = this.getActivity().getApplicationContext();
            // The receiver is registered on the application context for CONNECTIVITY_CHANGE only
            // when the shared flag says it is not registered. This avoids a double registration.
            if (!manager.initialized) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                applicationContext.registerReceiver(manager.connectionReceiver, filter);
                manager.initialized = true;
            }
        }

        ChatManager2 manager = ChatManager2.getInstance();
        if (!manager.threadsActivities.contains(this)) {
            manager.threadsActivities.add(this);
        }

        // Threads load on resume unless the refresh timer is suspended, with CallbackAdapter mode
        // 12 as the callback.
        if (!refreshTimer.suspended) {
            this.loadThreads(new CallbackAdapter(this, 12));
        }

        // Scroll state from onPause is applied once and cleared so a later resume does not reapply
        // it.
        if (scrollState != null) {
            layoutManager.onRestoreInstanceState(scrollState);
            scrollState = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Scroll position is saved only when the last item is not the last visible one. For
        // example, with 10 threads and position 9 visible, nothing is saved and the list reopens
        // at its default position.
        if (layoutManager != null && threadsAdapter != null &&
                layoutManager.findLastVisibleItemPosition() != threadsAdapter.messages.size() - 1) {
            outState.putParcelable("mitanix_threads_scroll_position", layoutManager.onSaveInstanceState());
        }

        outState.putInt("chatViewHeight", this.chatViewHeight);
        outState.putInt("chatViewHeightPortrait", this.chatViewHeightPortrait);
        outState.putInt("chatViewHeightLandscape", this.chatViewHeightLandscape);
    }

    /**
     * Reads the arguments, binds the views, and seeds the index lists from the cache. It then
     * restores the scroll position, builds the theme and adapter, and either attaches the adapter
     * now or defers it for a notification.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            fromThreadActivity = args.getBoolean("fromThreadActivity");
            threadUuidFromNotif = args.getString("threadUuidFromNotif");
        }

        // Hides the activity's back_child view when that view exists.
        if (this.getActivity().findViewById(R.id.back_child) != null) {
            this.getActivity().findViewById(R.id.back_child).setVisibility(View.GONE);
        }

        ChatManager2.getInstance();
        fab = ((FloatingActionButton) view.findViewById(R.id.fab));
        emptyView = view.findViewById(R.id.empty);
        progressView = view.findViewById(R.id.progress_view);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new ListenerTask(this, 24));

        recyclerView = (RecyclerView) view.findViewById(R.id.threads_view);
        recyclerView.setHasFixedSize(true);
        getActivity();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Same index rebuild as in handleMessage, so setUserVisibleHint has unread and open
        // positions even before any load.
        if (viewModel.session.store.sentCache.size() > 0) {
            unreadPositions = new ArrayList();
            openThreadIndices.clear();
            for (ConversationInfo thread : (ArrayList<ConversationInfo>) viewModel.session.store.sentCache) {
                if (thread.unreadCount > 0) {
                    unreadPositions.add(viewModel.session.store.sentCache.indexOf(thread));
                }
                if (!thread.closed) {
                    openThreadIndices.add(viewModel.session.store.sentCache.indexOf(thread));
                }
            }
        }

        if (savedInstanceState != null) {
            Parcelable savedScrollPosition;
            // API 33+ uses the typed getParcelable overload; older releases use the untyped one.
            if (Build.VERSION.SDK_INT >= 33) {
                savedScrollPosition = savedInstanceState.getParcelable("mitanix_threads_scroll_position", Parcelable.class);
            } else {
                savedScrollPosition = savedInstanceState.getParcelable("mitanix_threads_scroll_position");
            }

            if (savedScrollPosition != null) {
                layoutManager.onRestoreInstanceState(savedScrollPosition);
            }
        }

        ChatViewTask updateStyleRunnable = new ChatViewTask(this, 0);
        // On first creation, a ThemeConfig is built with ChatViewTask mode 0 as its callback. On
        // later views, a freshly loaded config absorbs the existing values and is copied back, the
        // callback is reattached, and it is run at once to restyle the new views.
        if (styleParams == null) {
            styleParams = new ThemeConfig(updateStyleRunnable);
            styleParams.loadResources(getContext(), getResources());
        } else {
            var sampleParams = new ThemeConfig(updateStyleRunnable);
            sampleParams.loadResources(getContext(), getResources());
            sampleParams.copyFrom(styleParams);
            styleParams.copyFrom(sampleParams);
            styleParams.callback = updateStyleRunnable;
            updateStyleRunnable.run();
        }

        swipeRefresh.setColorSchemeResources(styleParams.tintList);
        fab.setBackgroundTintList(ColorStateList.valueOf(styleParams.fontWeightNormal));
        try {
            fab.setImageResource(R.drawable.mitanix_gallery_upload);
        } catch (Resources.NotFoundException e) {
            fab.setImageResource(R.drawable.mitanix_gallery_upload);
        }
        fab.setColorFilter(styleParams.spacingSmall);
        ArrayList threads = viewModel.session.store.sentCache;
        ThemeConfig theme = styleParams;
        // The adapter's messages field is the sentCache list itself, not a copy, so inserts and
        // sets on the cache show after a notify call.
        threadsAdapter = new ConversationAdapter();
        threadsAdapter.messages = threads;
        threadsAdapter.listener = this;
        threadsAdapter.theme = theme;

        // With a thread uuid from a notification, attaching the adapter is left to ChatViewTask
        // mode 1, posted on the main looper after 400 ms. Otherwise the adapter is attached
        // immediately.
        if (threadUuidFromNotif != null && !threadUuidFromNotif.isEmpty()) {
            new Handler(Looper.getMainLooper()).postDelayed(new ChatViewTask(this, 1), 400);
        } else {
            recyclerView.setAdapter(threadsAdapter);
        }
        recyclerView.setItemAnimator(null);

        emptyView = view.findViewById(R.id.empty);

        // The empty view shows only when the network is reported available and the cache is known
        // to be empty.
        viewModel.client.refreshNetworkState();
        if (viewModel.client.networkAvailable && viewModel.session.store.sentCache != null && viewModel.session.store.sentCache.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        fab.setOnClickListener(new ClickHandler2(this, 1));
    }

    /**
     * On becoming visible, registers with the manager and picks what to open. An empty cache opens
     * a new first thread; otherwise the first unread position wins, then the only open thread, and
     * with no open threads a new one is created. For example, three open threads with no unread
     * open nothing. Becoming hidden unregisters, and the base class is updated last in both cases.
     */
    @Override
    public final void setUserVisibleHint(boolean visible) {
        if (visible) {
            ChatManager2 manager = ChatManager2.getInstance();
            if (!manager.threadsActivities.contains(this)) {
                manager.threadsActivities.add(this);
            }
            if (ChatManager2.getInstance().chatConfig.session.store.sentCache.size() == 0) {
                openNewThread();
            } else {
                if (unreadPositions.size() > 0) {
                    openThreadAt(((Integer) unreadPositions.get(0)).intValue());
                } else if (openThreadIndices.size() == 1) {
                    openThreadAt(((Integer) openThreadIndices.get(0)).intValue());
                } else if (openThreadIndices.size() == 0) {
                    createNewThread(true, false);
                }
            }
        } else {
            ChatManager2.getInstance().removeThreadsActivity(this);
        }
        super.setUserVisibleHint(visible);
    }
}
