package app.chat2;

/**
 * ChatManager reads client only in its constructor, so set it first.
 */
public final class ChatConfig {
	public ChatClient client;
	public ChatManager session;
	public String userId;
	public String apiKey;
}
