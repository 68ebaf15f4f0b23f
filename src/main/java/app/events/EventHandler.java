package app.events;

/**
 * Result handler a message cell hands to ChatFragment.submitFeedback with its answer-feedback
 * request; the feedback callback (DispatchCallback kind 1) needs nothing back from it.
 */
public final class EventHandler {
    public final int kind;

    public EventHandler(int kind) {
        this.kind = kind;
    }
}
