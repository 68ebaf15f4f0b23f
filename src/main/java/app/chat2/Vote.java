package app.chat2;

/**
 * A rating on a message, sent by AgentMessageViewHolder through submitFeedback.
 */
public enum Vote {
    THUMBS_UP,
    THUMBS_DOWN;

    Vote() {
    }
}
