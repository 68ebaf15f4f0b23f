/*
 * Turns the server's JSON reply for a page of conversation messages into a ConversationCallback
 * report. On success it stores the reply's context info in the manager's ChatState, has the
 * manager's MessageStore parse the "messages" array, reads the moreMessages and threadClosed
 * flags, advances the manager's lastUpdateTime and marks the manager initialized before calling
 * onMessagesLoaded. Errors reach the callback as a bare onError with the ChatError dropped.
 */
package app.chat2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.ChatMessage;
import app.chat.ChatState;
import app.chat.ChatError;
import app.chat.MessageStore;

public final class ConversationLoadCallback implements RequestListener {

    public final ChatManager chat;
    public final ConversationCallback callback;
    public final String conversationId;
    /**
     * Passed back unchanged as the since argument of onMessagesLoaded.
     */
    public final long since;

    public ConversationLoadCallback(ChatManager chat, ConversationCallback cb, String conversationId, long since, long until) {
        this.chat = chat;
        this.callback = cb;
        this.conversationId = conversationId;
        this.since = since;
    }

    @Override
    public final void onStart() {
        callback.onComplete();
    }

    @Override
    public final void onError(ChatError chatError) {
        callback.onError();
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONObject jsonObject = (JSONObject) obj;
        ChatManager chatManager = chat;
        ChatState chatState = chatManager.state;
        ChatManager2.getInstance().getClass();
        chatState.setMessageContextInfo(jsonObject);
        MessageStore messageStore = chatManager.store;
        messageStore.getClass();
        ArrayList paginationKey = null;
        try {
            JSONArray messagesArray = jsonObject.getJSONArray("messages");
            JSONObject avatar = jsonObject.optJSONObject("avatar");
            // If "messages" is absent or not an array, getJSONArray throws, paginationKey stays
            // null, and the callback later receives a null list. The avatar object and a flag for
            // its presence are handed to the store together.
            paginationKey = messageStore.parseMessages(messagesArray, avatar, avatar != null, jsonObject.optBoolean("threadClosed"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isMoreMessages = false;
        boolean isClosed;
        try {
            // A missing moreMessages counts as false; if the value cannot be read as a boolean,
            // the catch below leaves isMoreMessages false and forces isClosed false.
            if (!jsonObject.has("moreMessages")) {
                isMoreMessages = false;
            } else if (jsonObject.getBoolean("moreMessages")) {
                isMoreMessages = true;
            }
            ChatManager2.getInstance().getClass();
            // The closed flag is only honoured when threads are enabled globally and this load
            // targets a specific conversation.
            if (!ChatManager2.threadEnabled.booleanValue() || conversationId == null) {
                isClosed = false;
            } else {
                isClosed = jsonObject.optBoolean("threadClosed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isClosed = false;
        }
        // The watermark moves to the newest parsed message's date only on the first load
        // (lastUpdateTime still 0) or when the server reports no further pages. For example, with
        // lastUpdateTime 0 and three parsed messages, it becomes the third message's date.
        if (paginationKey != null && paginationKey.size() > 0 && (chatManager.lastUpdateTime == 0 || !isMoreMessages)) {
            ChatMessage lastMessage = (ChatMessage) paginationKey.get(paginationKey.size() - 1);
            chatManager.lastUpdateTime = lastMessage.date;
        }
        // Set even when parsing failed, so the manager counts as initialized after any successful
        // response.
        chatManager.initialized = true;
        callback.onMessagesLoaded(paginationKey, since, isMoreMessages, isClosed);
    }

    @Override
    public final void onFinish() {
        ConversationCallback conversationCallback = callback;
        conversationCallback.getClass();
    }
}
