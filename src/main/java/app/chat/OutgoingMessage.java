package app.chat;

/**
 * A text message waiting to be sent: its text, its category and its data (a structured reply).
 */
public final class OutgoingMessage {
    public String text;
    public String category;
    public String data;
}
