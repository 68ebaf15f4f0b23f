package app.chat2;

import java.util.ArrayList;

import app.chat.ChatMessage;

// Anonymous listener that no-ops onComplete.
public final class ChatLoadNoop implements ConversationCallback {
    public final ChatFragment fragment;

    public ChatLoadNoop(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
       // No-op implementation as required by interface
    }

    @Override
    public void onMessagesLoaded(ArrayList messages, long total, boolean forward, boolean closed) {
        // Unlike ChatLoadCallback, a load here only refreshes the thread and stops typing. There
        // is no paging, composer or badge work.
        ChatFragment fragment = this.fragment;
        if (fragment.isDestroyed()) {
            return;
        }
        fragment.updateThread(false);
        fragment.cancelTyping();
    }

    @Override
    public void onError() {
        ChatFragment fragment = this.fragment;
        if (fragment.isDestroyed()) {
            return;
        }
        fragment.cancelTyping();
    }
}
