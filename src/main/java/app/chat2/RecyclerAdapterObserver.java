/*
 * Reacts to adapter change events for a target whose type depends on kind. Only kind 0 does work,
 * casting the target to ChatFragment. Every other kind returns at once, and onItemRangeChanged is
 * empty for all kinds. For kind 0, each event schedules a ScrollRunnable, AdapterUpdateTask or
 * PositionRunnable through the fragment, alongside calls that refresh the thread view or close the
 * sheet.
 */
package app.chat2;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ActionCard;
import app.chat.ChatMessage;
import app.payload.StructuredContent;

import java.util.ArrayList;

public final class RecyclerAdapterObserver {
    public final int kind;

    /**
     * Posts a ScrollRunnable with 0 through runOnMainThread and refreshes the thread view. If the
     * adapter holds messages, it then posts a second ScrollRunnable with 1 on the activity's UI
     * thread.
     */
    public final void onChanged() {
        switch (kind) {
            case 0:
                ChatFragment chatFragment = (ChatFragment) target;
                chatFragment
                        .runOnMainThread(
                                new ScrollRunnable(
                                        this,
                                        0
                                ),
                                true
                        );
                chatFragment.
                 updateThread(false);
                chatFragment.chatAdapter.getClass();
                // The second runnable is posted only when the static ChatAdapter.messages list is
                // non-empty.
                if (ChatAdapter.messages.size() > 0)
                    chatFragment.getActivity().runOnUiThread(
                            new ScrollRunnable(this, 1));
                return;
            default:
                return;
        }
    }

    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                ChatFragment chatFragment = (ChatFragment) target;
                // The task gets this observer, the from and to positions and 2; itemCount is not
                // passed on.
                chatFragment
                        .runOnMainThread(
                                new AdapterUpdateTask(
                                        this,
                                        fromPosition,
                                        toPosition,
                                        2),
                                false);
                ChatFragment.closeSheet(chatFragment);
                return;
            }
            default:
                return;
        }
    }

    public final void onItemRangeInserted(int positionStart, int itemCount) {
        switch (kind) {
            case 0: {
                ChatFragment chatFragment = (ChatFragment) target;
                chatFragment.markReadLater();
                ArrayList messages =
                        chatFragment.chatConfig.session.store.messages;
                // autoOpenEnabled becomes true only when the newest stored message has a rich_link
                // payload whose card has autoOpenWebView set. With no payload it becomes false. A
                // null or empty list leaves the flag unchanged.
                if (messages!= null && messages.size() > 0) {
                    ChatMessage lastMessage =
                            (ChatMessage) messages.get(messages.size() - 1);
                    StructuredContent payload = lastMessage.payload;
                    chatFragment.autoOpenEnabled = ((payload != null) ? ((String) payload.type).equals("rich_link") : false)
                            && ((ActionCard) lastMessage.payload.card).autoOpenWebView;
                }

                ChatManager2.getInstance().getClass();
                // Inserted rows are handed to the fragment, and the sheet is closed, only when
                // threading is on or the fragment has no arguments.
                if (ChatManager2.threadEnabled
                        || chatFragment.getArguments() == null) {
                    chatFragment.onMessagesInserted(positionStart, itemCount);
                    ChatFragment.closeSheet(chatFragment);
                }
                return;
            }
            default:
                return;
        }
    }

    public final void onItemRangeChanged(int positionStart, int itemCount) {
    }

    public void onItemRangeUpdated(int positionStart, int itemCount) {
        switch (kind) {
            case 0: {
                ChatFragment chatFragment = (ChatFragment) target;
                chatFragment.chatAdapter.getClass();
                int size =
                    ChatAdapter.messages.size();
                Runnable runnable;

                // Single-item and multi-item updates build the same PositionRunnable except for
                // the last argument, 0 or 1. Both get the index of the last message, size - 1,
                // which is -1 when the list is empty.
                if (itemCount == 1) {
                    runnable = new PositionRunnable(this,
                                    positionStart, itemCount, size - 1, 0);
                } else {
                    runnable = new PositionRunnable(this,
                                    positionStart, itemCount, size - 1,1);
                }

                chatFragment.runOnMainThread(runnable, true);
                chatFragment.
                updateThread(false);
                return;
            }
            default:
                return;
        }
    }

    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        switch (kind) {
            case 0: {
                ChatFragment chatFragment = (ChatFragment) target;
                // Unlike the other events, this task gets the fragment itself rather than this
                // observer.
                chatFragment.
                        runOnMainThread(
                                new AdapterUpdateTask(
                                        chatFragment,
                                        positionStart,
                                        itemCount,
                                        1),
                                false);
                ChatFragment.closeSheet(chatFragment);
                return;
            }
            default:
                return;
        }
    }

    public final Object target;

    public RecyclerAdapterObserver(Object o, int kind) {
        this.kind = kind;
        this.target = o;
    }
}
