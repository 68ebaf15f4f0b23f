/*
 * Chat events: start, clear, a message added with a ChatError, and messages loaded.
 */
package app.chat2;

import java.util.ArrayList;

import app.chat.ChatError;

public interface ChatCallback {
	void onStart();
	
	void onClear();
	
	void onMessageAdded(ChatError error);
	
	void onMessagesLoaded(ArrayList messages);
}
