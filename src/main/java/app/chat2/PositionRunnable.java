/*
 * Deferred adapter update that refreshes a range of chat rows and, when the watched position is
 * the last message, scrolls it into view. Modes 0 and 1 reach the ChatFragment through a
 * RecyclerAdapterObserver's target and report changed items. Any other mode takes the ChatFragment
 * directly and reports inserted items.
 */
package app.chat2;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.chat.ChatMessage;

public final class PositionRunnable implements Runnable {
    public final int mode;
    public final Object holder;
    /**
     * Used as the start position of the notified range.
     */
    public final int inserted;
    /**
     * Used as the number of items in the notified range.
     */
    public final int removed;
    /**
     * Scrolling happens only when this equals the last index of ChatAdapter.messages.
     */
    public final int from;

    public PositionRunnable(Object holder, int inserted, int removed, int from, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.inserted = inserted;
        this.removed = removed;
        this.from = from;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ChatFragment chat = (ChatFragment) ((RecyclerAdapterObserver)holder).target;
                chat.chatAdapter.notifyItemRangeChanged(this.inserted, this.removed);
                // The last index comes from the static ChatAdapter.messages list, while the
                // message itself is read from the session store at that index; an empty list gives
                // -1.
                int size = ChatAdapter.messages.size() - 1;
                if (from == size) {
                    chat.messageList.scrollToPosition(from);
                    ChatMessage message = (ChatMessage) chat.chatConfig.session.store.messages.get(from);
                    // Only payload or location rows are scrolled further, by half their height;
                    // for example, a 400 px row scrolls by 200. A row that is not laid out yet
                    // scrolls by 0.
                    if (message.hasPayload || message.hasLocation()) {
                        View v = chat.layoutManager.findViewByPosition(from);
                        chat.messageList.scrollBy(0, v == null ? 0 : v.getHeight() / 2);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                ChatFragment chat2 = (ChatFragment) ((RecyclerAdapterObserver)holder).target;
                chat2.chatAdapter.notifyItemRangeChanged(this.inserted, this.removed);
                int size2 = ChatAdapter.messages.size() - 1;
                if (from == size2) {
                    View v2 = chat2.layoutManager.findViewByPosition(from);
                    LinearLayoutManager manager = chat2.layoutManager;
                    int h = v2 == null ? 0 : v2.getHeight();
                    // pending scroll to the last item with its height as offset, dropping any saved anchor
                    manager.scrollToPositionWithOffset(from, h);
                    return;
                }
                return;
            default:
                ChatFragment chat3 = (ChatFragment) holder;
                // The default mode reports an insertion instead of a change, then anchors the last
                // row the same way mode 1 does.
                chat3.chatAdapter.notifyItemRangeInserted(this.inserted, this.removed);
                int size3 = ChatAdapter.messages.size() - 1;
                if (from == size3) {
                    View v3 = chat3.layoutManager.findViewByPosition(from);
                    LinearLayoutManager manager3 = chat3.layoutManager;
                    int h3 = v3 == null ? 0 : v3.getHeight();
                    manager3.scrollToPositionWithOffset(from, h3);
                }

        }
    }
}
