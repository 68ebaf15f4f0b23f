/*
 * Coordinates one chat conversation: it creates and sends messages through the ChatSession taken
 * from the config, queries the server's /messages endpoint, resends unsynced user messages, clears
 * the conversation and loads attachment images. The MessageStore, ChatState and ChatCache share
 * the one Dispatcher made in the constructor, and both reset methods rely on the store's
 * pendingList observers to redraw after the lists are cleared.
 */
package app.chat2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import mitanix.core.ImageUtils;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.B1_2;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.Dispatcher;
import app.chat.Attachment;
import app.chat.ChatCache;
import app.chat.ChatMessage;
import app.chat.ChatState;
import app.chat.MessageBuffer;
import app.chat.MessageStore;
import imaging.BitmapEntry;
import app.network.ApiRequest;
import app.payload.StructuredContent;

public final class ChatManager {
	public final Dispatcher socketHandler;
	public long lastUpdateTime;
	public final ChatSession api;
	public final MessageStore store;
	public final ChatState state;
	public final ChatCache cache;
	public Boolean initialized = false;
	
	/**
	 * Only config.client is read here; state starts at status 0, and the single Dispatcher is
	 * handed to store, state and cache so all three share it.
	 */
	public ChatManager(Context context, ChatConfig config) {
		this.api = config.client;
		this.socketHandler = new Dispatcher(context, 20);
		this.store = new MessageStore(this, socketHandler);
		ChatState state = new ChatState();
		state.status = 0;
		state.dispatcher = this.socketHandler;
		this.state = state;
		this.cache = new ChatCache(socketHandler);
	}
	
	public ChatMessage createMessage(String threadId, String prompt, String title, Dispatcher uiEnv, String pendingText, String text, ChatListener buffer, boolean map) {
		ChatMessage message = new ChatMessage(text, threadId, uiEnv, pendingText);
		// When map is true the message carries the video-call accept/reject payload; a parse
		// failure is only logged, and the message is still sent without it.
		if (map) {
			// Attach the accept/reject choices offered for a video call.
			try {
				JSONObject obj = new JSONObject("{\"type\":\"video_call_select\",\"center_items\":false,\"disable_text_input\":false,\"items\":[{\"action\":\"start_video_call\",\"title\":\"embedded_video.customer_content.replies.accept\"},{\"action\":\"reject_video_call\",\"title\":\"embedded_video.customer_content.replies.reject\"}]}}");
				StructuredContent data = new StructuredContent(obj);
				message.payload = data;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		message.threadTitle = prompt;
		message.draftText = title;
		// Added to the latest page before the request, so the store already holds the message
		// while the send is in flight.
		this.store.addToLatestPage(message);
		send(message, buffer);
		return message;
	}
	
	/**
	 * Unlike resetWithSystemMessage, this reloads the store's initial pages and clears the cached
	 * welcome message, so the next start rebuilds from scratch.
	 */
	public void reset() {
		socketHandler.loadPreferences();
		this.api.cancelAll();
		this.store.unregisterObservers();
		this.store.pages.clear();
		this.store.messages.clear();
		this.store.loadInitialPages();
		if (!this.store.pendingList.isEmpty()) {
			Iterator iow = this.store.pendingList.iterator();
			while (iow.hasNext()) {
				((RecyclerAdapterObserver)iow.next()).onChanged();
			}
		}
		this.state.status = 0;
		this.cache.welcomeMessage = null;
		this.initialized = false;
	}
	
	/**
	 * The thread the chat screen shows; the store keeps to its messages (null: no thread).
	 */
	public void setThread(String threadUuid) {
		ChatManager2.getInstance().openThreadUuid = threadUuid;
	}

	public void resetWithSystemMessage(String str) {
		this.api.cancelAll();
		this.store.unregisterObservers();
		this.store.pages.clear();
		this.store.messages.clear();
		// The system placeholder is built once, only when a welcome message is cached and
		// sentCache has entries; later calls reuse it and ignore str.
		if (this.store.placeholder == null) {
			if (this.store.host.cache.welcomeMessage != null && !this.store.sentCache.isEmpty()) {
				this.store.placeholder = new ChatMessage(str, false, (String)this.store.host.cache.welcomeMessage, null, null, "system");
			}
		}
		
		if (this.store.placeholder != null) {
			this.store.messages.add(this.store.placeholder);
		}
		this.store.resetState();
		if (!this.store.pendingList.isEmpty()) {
			Iterator iimpl = this.store.pendingList.iterator();
			while (iimpl.hasNext()) {
				((RecyclerAdapterObserver)iimpl.next()).onChanged();
			}
		}
		this.state.status = 0;
		this.initialized = false;
	}
	
	/**
	 * Builds the query from optional parts: a zero timestamp is left out, as is the thread id
	 * without thread support, while limit is always sent. E.g. threadId "t1", oldest 100, last 0,
	 * page 20 appends threadUuid=t1&since=100&limit=20 to the /messages? URL.
	 */
	public void fetchMessages(int pageNumber, long oldestTimestamp, long lastTimestamp, String threadId, ConversationCallback callback) {
		ConversationLoadCallback loadCallback = new ConversationLoadCallback(this, callback, threadId, oldestTimestamp, lastTimestamp);
		if (!ChatSession.enabled) {
			ChatSession.sendDisabledError(loadCallback, "messages");
			return;
		}
		String url = this.api.buildUrl("/messages?");
		ArrayList<String> builder = new ArrayList<>();
		if (ChatManager2.threadEnabled && threadId != null) {
			builder.add("threadUuid=".concat(threadId));
		}
		if (oldestTimestamp != 0) {
			builder.add(String.format(Locale.getDefault(), "since=%d", oldestTimestamp));
		}
		if (lastTimestamp != 0) {
			builder.add(String.format(Locale.getDefault(), "until=%d", lastTimestamp));
		}
		builder.add("limit=" + pageNumber);
		url = url + TextUtils.join("&", builder);
		// Both response listeners wrap the same loadCallback, so success and failure both reach
		// it.
		ApiRequest req = new ApiRequest(0, url, new MessageCallback(this.api, loadCallback), new MessageCallback(this.api, loadCallback));
		B1_2.b("Request \"/messages\" sent ! -> " + url);
		this.api.enqueue(req, loadCallback);
	}
	
	public void send(ChatMessage message, ChatListener buffer) {
		MessageLoadCallback wasReadCallback = new MessageLoadCallback(this, buffer, message);
		this.api.sendMessage(message, wasReadCallback);
	}
	
	/**
	 * Collects every user-sent, unsynced message across all pages but sends only the first one
	 * found in page order, with a Dispatcher carrying threadId as listener. Nothing is sent when
	 * the list is empty or the network is down.
	 */
	public void sendPendingMessages(String threadId) {
		if (!ChatSession.enabled) {
			return;
		}
		LinkedList<ChatMessage> innerIncompleteBufferList = new LinkedList();
		Iterator bit = this.store.pages.iterator();
		while (bit.hasNext()) {
			for (ChatMessage msg : (Iterable<ChatMessage>) ((MessageBuffer)bit.next()).messages) {
				if (!msg.syncedWithServer && msg.isUserSender()) {
					innerIncompleteBufferList.add(msg);
				}
			}
		}
		if (innerIncompleteBufferList.isEmpty()) {
			return;
		}
		this.api.refreshNetworkState();
		if (!this.api.networkAvailable) {
			return;
		}
		send(innerIncompleteBufferList.getFirst(), new Dispatcher(this, 21, threadId));
	}
	
	/**
	 * Prefers a local bitmap: thumbnail bytes first, then a file path, then a content: URI.
	 * Context and localImagePath must be non-null, and an empty path counts only with a thumbnail.
	 * Without a bitmap, it asks the server for a preview through JpegCompressCallback.
	 */
	public void loadImage(ChatMessage msg, Attachment file, Context context, final ChatLoadListener cb) {
		Bitmap bmp;
		if (context != null && file.localImagePath != null && (!file.localImagePath.isEmpty() || file.thumbnail != null)) {
			if (file.thumbnail != null) {
				bmp = BitmapFactory.decodeByteArray(file.thumbnail, 0, file.thumbnail.length);
			} else if (!file.localImagePath.startsWith("content:")) {
				Bitmap b = ImageUtils.decodeFile(file.localImagePath);
				// Images over 3,686,400 pixels (1280×720×4) are scaled down; e.g. 4000×3000 =
				// 12,000,000 is scaled, while 1920×1080 = 2,073,600 is not.
				if (b != null && (b.getHeight() * b.getWidth()) > (1280 * 720) * 4) {
					b = Attachment.scaleBitmap(b);
				}
				bmp = b;
			} else {
				try {
					bmp = ImageUtils.decodeUri(context, Uri.parse(file.localImagePath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					bmp = null;
				}
			}
		} else {
			bmp = null;
		}
		if (bmp != null) {
			// A local bitmap is reported at once, but a synced message with an unsynced file still
			// requests a server preview.
			if (msg.syncedWithServer && !file.syncedWithServer) {
				api.fetchPreview(file, new ResultDispatcher(file, 1));
			}
			cb.onChatLoaded(new BitmapEntry(bmp, null), true);
			return;
		}
		api.fetchPreview(file, new JpegCompressCallback(cb, file));
	}
}
