/*
 * Scroll steps for the chat message list, chosen by mode. Mode 0 refreshes the whole adapter and,
 * unless the scroll position was restored, jumps to the last message. Mode 1 makes the layout
 * stack from the end once the first child reaches the top padding. Any other mode scrolls down 100
 * pixels.
 */
package app.chat2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatMessage;

public final class ScrollRunnable implements Runnable {
    public final int mode;
    public final RecyclerAdapterObserver holder;

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ChatFragment chat = (ChatFragment) holder.target;
                chat.chatAdapter.notifyDataSetChanged();
                // scrollRestored skips the jump to the bottom for this one refresh and is always
                // cleared afterwards.
                if (!chat.scrollRestored) {
                    if (ChatAdapter.messages.size() > 0) {
                        int size = ChatAdapter.messages.size() - 1;
                        chat.messageList.scrollToPosition(size);
                        ChatMessage message = (ChatMessage) chat.chatConfig.session.store.messages.get(size);
                        // Payload or location rows are scrolled further, by half their height, so
                        // more of them is visible.
                        if (message.hasPayload || message.hasLocation()) {
                            View itemView = chat.layoutManager.findViewByPosition(size);
                            // If the last row is not laid out yet, a mode 2 runnable runs on the
                            // main thread 50 ms later and scrolls a fixed 100 pixels instead of
                            // half the row.
                            if (itemView == null) {
                                new Handler(Looper.getMainLooper()).postDelayed(new ScrollRunnable(holder, 2), 50L);
                            } else {
                                chat.messageList.scrollBy(0, itemView.getHeight() / 2);
                            }
                        }
                    }
                }
                chat.scrollRestored = false;
                return;
            case 1:
                ChatFragment chat2 = (ChatFragment) holder.target;
                View child = chat2.layoutManager.getChildAt(0);
                // Switches only when the first child sits at or above the top padding and stacking
                // from the end is not already on.
                if (child != null && !chat2.layoutManager.getStackFromEnd() && child.getY() <= chat2.messageList.getPaddingTop()) {
                    chat2.layoutManager.setStackFromEnd(true);
                    return;
                }
                return;
            default:
                ChatFragment a3 = (ChatFragment) holder.target;
                RecyclerView recyclerView = a3.messageList;
                // Checks messageList for null before scrolling.
                if (recyclerView != null) {
                    recyclerView.scrollBy(0, 100);
                }
        }
    }

    public ScrollRunnable(RecyclerAdapterObserver holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }
}
