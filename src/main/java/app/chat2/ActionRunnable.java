/*
 * Runs one of two deferred actions on a ChatManager2, chosen by kind: 0 re-registers the chat
 * client once a JWT exists, any other value schedules the API client.
 */
package app.chat2;

public final class ActionRunnable implements Runnable {
	public final int kind;
	public final ChatManager2 chat;
	
	public ActionRunnable(ChatManager2 chat, int kind) {
		this.kind = kind;
		this.chat = chat;
	}
	
	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				if (chat.pendingRefresh && chat.getJwt() != null) {
					chat.pendingRefresh = false;
					chat.chatConfig.client.register(null);
				}
				break;
			}
			default: {
				if (chat.apiClient != null) {
					chat.apiClient.schedule();
				}
				break;
			}
		}
	}
}
