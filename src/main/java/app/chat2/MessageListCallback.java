/*
 * Handles the reply to a request about a list of chat messages. On success it marks each message
 * in the list as locally read, then feeds the JSON response into the owner ChatManager's
 * ChatState. The two constructors differ only in the kind they set, 0 or 1. Every callback treats
 * both kinds the same, so success does identical work for each and start, error and finish do
 * nothing.
 */
package app.chat2;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONObject;

import app.chat.ChatError;
import app.chat.ChatMessage;
import app.chat.ChatState;
import app.chat.MessageStore;


public final class MessageListCallback
    implements RequestListener {

    public final int kind;

    @Override
    public final void onSuccess(Object response) {
        // Case 0 falls through into default, so both kinds take this path.
        switch (kind) {
            case 0:
            default:
                // The response must be a JSONObject; any other type throws ClassCastException
                // here.
                JSONObject responseObj10 =
                        (JSONObject) response;

                ChatManager owner =
                        this.owner;

                MessageStore messageStore =
                        owner.store;

                ArrayList params =
                        this.messages;

                messageStore.getClass();
                ListIterator listIterator =
                        params.listIterator();

                // The loop ends only through the else branch, so the state update runs after every
                // message has been flagged; an empty list goes straight to the update.
                while (true) {
                    Object element;
                    if (listIterator.hasNext()) {
                        element = listIterator.next();
                        ChatMessage chatMessage =
                                (ChatMessage) element;

                        chatMessage.localIsRead = true;

                    } else {

                        ChatManager2.
                                getInstance()
                                .getClass();

                        ChatState state =
                                owner.state;

                        state.update(responseObj10);
                        return;
                    }
                }
        }
    }

    @Override
    public final void onStart() {
        switch (kind) {
            case 0:

            default:
        }
    }

    @Override
    public final void onError(ChatError chatError) {
        switch (kind) {
            case 0:

            default:
        }
    }

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:

            default:
        }
    }

    public final ArrayList messages;
    public final ChatManager owner;

    /**
     * requestTag is accepted but not stored.
     */
    public MessageListCallback(
            ChatManager delegate,
                    Object requestTag,
                    ArrayList array) {
        this.kind = 0;
        this.owner = delegate;
        this.messages = array;
    }
    public MessageListCallback(
            ChatManager chatManager,
            ArrayList array) {
        this.kind = 1;
        this.owner = chatManager;
        this.messages = array;
    }
}
