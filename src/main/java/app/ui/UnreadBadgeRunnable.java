package app.ui;

import app.chat2.ChatFragment;
import mitanix.core.DimensionUtils;

/**
 * Shows an unread count on the chat header's badge; run on the UI thread.
 */
public final class UnreadBadgeRunnable implements Runnable {
    public final int count;
    public final int kind;
    public final ChatFragment fragment;

    public UnreadBadgeRunnable(int count, int kind, ChatFragment fragment) {
        this.count = count;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DimensionUtils.setBadgeCount(fragment.chatBubble, count);
    }
}
