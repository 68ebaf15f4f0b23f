package app.chat2;

import org.json.JSONObject;

import app.chat.ChatError;
import app.chat.ChatMessage;
import app.chat.ChatState;
import app.chat.MessageStore;


/**
 * With kind 0 this sends a message and reports to a ChatListener. With kind 1 it hands the message
 * to deliver, and the listener must be a ChatListener.
 */
public final class MessageLoadCallback
    implements RequestListener {
    public final int kind;

    public final ChatManager owner;

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 0:

                JSONObject response =
                        (JSONObject) result;

                // A missing "active" counts as true. Only an explicit false disables the client
                // and marks the message failed.
                boolean active =
                        response.optBoolean("active", true);
                ChatManager manager =
                        this.owner;

                if (!active) {
                    ChatClient.enabled = false;

                    ChatMessage message =
                            this.message;
                    message.failed = true;

                    MessageStore store = manager.store;
                    // The failed message is still added to the latest page.
                    store.addToLatestPage(message);
                }

                ChatState state =
                        manager.state;
                ChatManager2.
                        getInstance()
                        .getClass();
                // The state is updated and onSent is called even when the chat is inactive.
                state.update(response);
                this.listener.onSent();
                return;

            default:
                JSONObject object =
                        (JSONObject) result;
                // The cast holds because only the second constructor sets kind 1. This path
                // ignores the response body.
                ChatListener historyListener =
                        (ChatListener) this.listener;
                this.owner.send(this.message, historyListener);
                return;
        }
    }

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:
                ChatListener chatListener =
                        this.listener;
                chatListener.onComplete();
                return;

            default:
                return;
        }
    }

    @Override
    public final void onError(ChatError chatError) {
        switch (kind) {
            case 0:

                ChatMessage chatMessage =
                        this.message;

                // The message is marked failed and stored before the listener is notified.
                chatMessage.failed = true;
                this.owner.store.addToLatestPage(chatMessage);
                this.listener.onMessageAdded(chatError);
                return;

            default:
                return;
        }
    }

    @Override
    public final void onStart() {
        switch (kind) {
            case 0:
                ChatListener chatInCallback = this.listener;
                chatInCallback.onStart();
                return;

            default:
                return;
        }
    }
    public final ChatMessage message;
    public final ChatListener listener;

    public MessageLoadCallback(
            ChatManager chatManager,
            ChatListener listener2,
            ChatMessage message) {
        this.kind = 0;
        this.owner = chatManager;
        this.listener = listener2;
        this.message = message;
    }

    /**
     * Message comes before listener here, and this order selects kind 1.
     */
    public MessageLoadCallback(
            ChatManager chatManager,
            ChatMessage message,
            ChatListener listener2) {
        this.kind = 1;
        this.owner = chatManager;
        this.message = message;
        this.listener = listener2;
    }
}
