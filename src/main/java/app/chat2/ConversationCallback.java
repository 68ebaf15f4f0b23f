/*
 * Receives a loaded page of conversation messages with its since value, more-messages and closed
 * flags, or an error and completion.
 */
package app.chat2;

import java.util.ArrayList;

import app.chat.ChatMessage;

public interface ConversationCallback {

    void onMessagesLoaded(ArrayList<ChatMessage> messages, long since, boolean moreMessages, boolean isClosed);

    void onError();

    void onComplete();
}
