/*
 * Callbacks a chat operation reports: start, added message, sent, completion.
 */
package app.chat2;

import app.chat.ChatError;

public interface ChatListener {
    void onStart();

    void onMessageAdded(ChatError chatError);

    void onSent();

    void onComplete();
}
