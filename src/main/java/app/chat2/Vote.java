package app.chat2;

/**
 * A rating on a message, sent by MessageViewHolder through submitFeedback.
 */
public enum Vote {
    THUMBS_UP,
    THUMBS_DOWN;

    Vote() {
    }
}
