package app.chat2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.chat.ChatError;
import org.json.JSONObject;

/**
 * The payload arrives already parsed. On error the listener is notified before the session is
 * flushed. On success the flush comes first.
 */
public final class JsonCallback implements Response.Listener, Response.ErrorListener {
    public final ChatClient chat;
    public final DispatchCallback listener;

    public JsonCallback(ChatClient chat, DispatchCallback listener) {
        this.chat = chat;
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        ChatError wrapped = ChatError.fromRequestError(error);
        this.listener.onError(wrapped);
        ChatClient.flushIfConnected(this.chat, false);
    }

    @Override
    public final void onResponse(Object obj) {
        JSONObject payload = (JSONObject) obj;
        ChatClient.flushIfConnected(this.chat, true);
        this.listener.onSuccess(payload);
    }
}
