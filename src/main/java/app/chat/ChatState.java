package app.chat;

import app.bridge.Dispatcher;

import org.json.JSONObject;

/**
 * The session's unread counter, kept from the server's replies and from pushes, and the
 * preferences (dispatcher) that the chat store shares.
 */
public final class ChatState {
    public int status;
    public Dispatcher dispatcher;

    /**
     * A reply of /messages, /mark_messages or a send carries the unread count.
     */
    public final void update(JSONObject reply) {
        if (reply != null && reply.has("unread_count")) {
            this.status = reply.optInt("unread_count", this.status);
        }
    }

    public final void setMessageContextInfo(JSONObject reply) {
        update(reply);
    }

    /**
     * A push carries the unread count under "n".
     */
    public final void updateFromPush(JSONObject push) {
        if (push.has("n")) {
            this.status = push.optInt("n", this.status);
        }
    }
}
