/*
 * Receives load, send and completion events for a ChatFragment and updates its view state. After a
 * page of messages loads, it refreshes the thread and sets the title, unread badge and composer
 * visibility from the stored messages. It then either fetches the next page of 20 or marks the
 * thread's messages read, and ends by turning notifications on and cancelling the typing
 * indicator. Sends and added messages trigger a fresh initial fetch and resume the fragment's
 * delayed task. onComplete for kind 0 suspends that task and sets up the header actions; other
 * kinds turn notifications off.
 */
package app.chat2;

import android.view.View;

import java.util.ArrayList;

import app.chat.ActionCard;
import app.chat.ChatError;
import app.chat.ChatMessage;
import app.subtitle.ListenerTask;
import app.ui.UnreadBadgeRunnable;
import mitanix.core.DimensionUtils;

// Anonymous ChatListener used as callbacks in ChatFragment.
public final class ChatLoadCallback implements ChatListener, ConversationCallback {
    /**
     * Only onComplete reads this: 0 runs the header setup, and any other value disables
     * notifications.
     */
    public final int kind;
    public final ChatFragment fragment;

    public ChatLoadCallback(ChatFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
       // No-op callback - empty implementation as required by interface
    }

    @Override
    public void onMessagesLoaded(ArrayList<ChatMessage> messages, long total, boolean forward, boolean closed) {
        final ChatFragment fragment = this.fragment;
        // Callbacks that arrive after the fragment is destroyed change nothing, not even the
        // notification or typing state.
        if (fragment.isDestroyed()) {
            return;
        }
        fragment.updateThread(false);

        ChatManager2.getInstance();
        if (ChatManager2.threadEnabled) {
            // Find the agent name from the most recent agent message, and put it in the title
            String agentName = "";
            ArrayList existing = fragment.chatConfig.session.store.messages;
            if (existing != null && existing.size() > 0) {
                // The last agent message in list order wins, so the title takes the name from the
                // latest agent message in the store.
                for (ChatMessage m : (ArrayList<ChatMessage>) fragment.chatConfig.session.store.messages) {
                    if (m.sender.equals("agent")) {
                        agentName = m.userName;
                    }
                }
                if (fragment.fromThreadActivity
                        && fragment.titleView != null
                        && !agentName.isEmpty()) {
                    fragment.titleView.setText(agentName);
                }
                ChatManager2.getInstance();
                if (ChatManager2.currentThreadUuid == null) {
                    // Compute unread badge count
                    int unreadPos = fragment.chatConfig.session.state.status;
                    int totalMsgs = fragment.chatConfig.session.store.getMessagesByThread(fragment.threadUuid).size();
                    if (messages != null) {
                        // unreadPos starts at the session status and is reduced either by the
                        // thread total or by the page size. Example: status 10, thread total 8 and
                        // a page of 5 give 10 >= 8 and 5 != 8, so 2. Status 4 with the same page
                        // gives 4 - 5 = -1.
                        if (unreadPos >= totalMsgs && messages.size() != totalMsgs) {
                            unreadPos -= totalMsgs;
                        } else {
                            if (messages.size() > 0) {
                                int added = messages.size();
                                unreadPos -= added;
                            }
                        }
                    }
                    if (fragment.chatBubble != null) {
                        fragment.getActivity().runOnUiThread(new UnreadBadgeRunnable(unreadPos, 1, fragment));
                    }
                }
                // Stored before the composer check so that the state callback below reads the same
                // value.
                fragment.threadClosed = closed;

                // Apply the closed state unless the last message is a select card that already disables text input.
                if (fragment.chatConfig.session.store.messages.isEmpty()
                        || !((ChatMessage) fragment.chatConfig.session.store.messages.get(fragment.chatConfig.session.store.messages.size() - 1)).isSelect()
                        || !((ActionCard) ((ChatMessage) fragment.chatConfig.session.store.messages.get(fragment.chatConfig.session.store.messages.size() - 1)).payload.card).disableTextInput) {
                    // Example: if the last message is a select card with disableTextInput true,
                    // the composer is left as it is. An empty store or any other last message
                    // shows or hides the composer by the closed flag.
                    fragment.setSheetHidden(fragment.threadClosed);
                }
                ListenerTask stateCallback = fragment.threadStateCallback;
                if (stateCallback != null) {
                    boolean isClosed = fragment.threadClosed;
                    // Kind 22 means the target is a ComposerController. Any other kind is cast to
                    // TemplateViewHolder, so a target of another type fails here.
                    switch (stateCallback.kind) {
                        // This branch casts the target to PickerViewHolder and hides its picker
                        // while the thread is closed.
                        case 22:
                            ((PickerViewHolder) stateCallback.target).picker.setVisibility(isClosed ? View.GONE : View.VISIBLE);
                            break;
                        default:
                            ((TemplateViewHolder) stateCallback.target).isOwn = isClosed;
                            break;
                    }
                }
            }
        } else if (!fragment.chatConfig.session.store.messages.isEmpty() && ((ChatMessage) fragment.chatConfig.session.store.messages.get(fragment.chatConfig.session.store.messages.size() - 1)).isSelect()) {
            // The last message is a select card: its flag decides whether the composer is hidden.
            ActionCard ac = (ActionCard) ((ChatMessage) fragment.chatConfig.session.store.messages.get(fragment.chatConfig.session.store.messages.size() - 1)).payload.card;
            fragment.setSheetHidden(ac.disableTextInput);
        } else {
            // Otherwise show the composer again if it is hidden.
            if (fragment.composerPanel != null && fragment.composerPanel.getVisibility() == View.GONE) {
                fragment.setSheetHidden(false);
            }
        }

        // Paging continues only when the status is positive, the load was forward and the page was
        // non-empty. The next request passes total through and uses the first message's date as
        // the before bound.
        if (fragment.chatConfig.session.state.status > 0 && forward && messages != null && !messages.isEmpty()) {
            // More messages remain: fetch the next page.
            ChatManager2.getInstance();
            if (ChatManager2.threadEnabled) {
                long before = messages.get(0).date;
                String tUuid = fragment.threadUuid;
                fragment.chatConfig.session.fetchMessages(20, total, before, tUuid, fragment.historyCallback);
            } else {
                long before = messages.get(0).date;
                fragment.chatConfig.session.fetchMessages(20, total, before, null, fragment.historyCallback);
            }
            // Returning here skips read marking and leaves the notification and typing state to
            // the callback for the next page.
            return;
        }

        // Read marking needs a visible fragment inside a parent fragment, so loads that happen
        // while the fragment is not visible do not mark messages read.
        if (!fragment.chatConfig.session.store.messages.isEmpty() && fragment.getParentFragment() != null && fragment.chatConfig.session.state.status > 0 && fragment.isFragmentVisible()) {
            String tUuid = fragment.threadUuid;
            ArrayList threadMessages = fragment.chatConfig.session.store.getMessagesByThread(tUuid);
            if (!threadMessages.isEmpty()) {
                MessageListCallback callback = new MessageListCallback(fragment.chatConfig.session, threadMessages);
                fragment.chatConfig.session.api.markReadMessages(threadMessages, callback);
            }
        }

        // Reached on the last page: notifications come back on and the typing indicator is
        // cleared.
        ChatManager2.getInstance().showNotifications = true;
        fragment.cancelTyping();
    }

    @Override
    public void onError() {
        if (this.fragment.isDestroyed()) {
            return;
        }
        // An error ends loading the same way a success does, without paging or read marking.
        ChatManager2.getInstance().showNotifications = true;
        this.fragment.cancelTyping();
    }

    @Override
    public void onSent() {
        final ChatFragment fragment = this.fragment;
        // Without an activity the refetch is skipped, but the delayed task is still resumed.
        if (fragment.getActivity() != null) {
            ChatManager2.getInstance();
            if (ChatManager2.threadEnabled) {
                // After a send the fragment is no longer treated as a new thread, which also
                // changes the draft key that ButtonClickListener removes.
                fragment.isNewThread = false;
                fragment.fetchInitialMessages(fragment.threadUuid);
            } else {
                fragment.fetchInitialMessages(null);
            }
        }

        if (fragment.delayedTask != null) {
            fragment.delayedTask.suspended = false;
        }
        // When shared content is present, the cache directory is deleted recursively, and any
        // failure is only printed.
        if (fragment.sharedContentLabel != null) {
            try {
                DimensionUtils.deleteRecursively(fragment.getContext().getCacheDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageAdded(ChatError error) {
        final ChatFragment fragment = this.fragment;
        // Error code -3 skips the refetch; every other code reloads the initial messages.
        if (error.code != -3) {
            ChatManager2.getInstance();
            if (ChatManager2.threadEnabled) {
                fragment.fetchInitialMessages(fragment.threadUuid);
            } else {
                fragment.fetchInitialMessages(null);
            }
        }

        if (fragment.delayedTask != null) {
            fragment.delayedTask.suspended = false;
        }

        ChatManager2.getInstance();
    }

    @Override
    public void onComplete() {
        switch (kind) {
            case 0:
                {
                    final ChatFragment fragment = this.fragment;
                    // The pending hide runnable is cancelled before the task is suspended, so it
                    // cannot fire after this point.
                    if (fragment.delayedTask != null) {
                        if (fragment.delayedTask.scheduled) {
                            fragment.delayedTask.handler.removeCallbacks(fragment.delayedTask.hideRunnable);
                            fragment.delayedTask.scheduled = false;
                        }
                        fragment.delayedTask.suspended = true;
                    }
                    fragment.backDisabled = false;

                    ChatManager2.getInstance();
                    // showHeaderActions makes this run once, so the listeners are not added again.
                    // It applies only to threaded chats that were not opened from the thread
                    // activity.
                    if (ChatManager2.threadEnabled && !fragment.fromThreadActivity && !fragment.showHeaderActions) {
                        fragment.showHeaderActions = true;
                        fragment.getActivity().findViewById(R.id.header).setVisibility(View.VISIBLE);

                        if (fragment.closeButton != null) {
                            // Kinds 5 and 6 select the ChatClickListener behaviour for the close
                            // button and for the title.
                            fragment.closeButton.setOnClickListener(new ChatClickListener(fragment, 5));
                        }
                        if (fragment.titleView != null) {
                            fragment.titleView.setOnClickListener(new ChatClickListener(fragment, 6));
                        }
                    }
                    return;
                }
            default:
                ChatManager2.getInstance().showNotifications = false;
                return;
        }
    }
}
