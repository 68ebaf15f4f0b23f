package app.chat2;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import mitanix.core.B1_2;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.ChatError;
import app.chat.ChatCache;

/**
 * Only the success path follows the existing mode comment. In n, mode 0 is the mark-read path. In
 * c, only mode 1 is the plain path, and every other mode, 0 included, takes the register failure
 * path.
 */
public final class RegisterCallback implements Response.Listener, Response.ErrorListener {
    // 0: register / mark-read request, 1: plain request
    public final int mode;
    public final ChatClient chat;
    public final RequestListener listener;

    public RegisterCallback(ChatClient chat, RequestListener listener, int mode) {
        this.mode = mode;
        this.chat = chat;
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Register failure resets state to 0. The listener is optional here.
        switch (this.mode) {
            default:
                ChatClient chat = this.chat;
                chat.state = 0;
                // Status and body are logged only when the error carries a network response. The
                // body is decoded with the platform default charset.
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        StringBuilder sb = new StringBuilder("Register: failed: ");
                        sb.append(networkResponse.statusCode);
                        sb.append(" and ");
                        sb.append(new String(networkResponse.data));
                        B1_2.b(sb.toString());
                    }
                }
                ChatClient.flushIfConnected(chat, false);
                RequestListener listener = this.listener;
                if (listener != null) {
                    listener.onError(ChatError.fromRequestError(error));
                    return;
                }
                return;

            case 1:
                ChatError wrapped = ChatError.fromRequestError(error);
                this.listener.onError(wrapped);
                ChatClient.flushIfConnected(this.chat, false);
        }
    }

    @Override
    public final void onResponse(Object obj) {
        switch (this.mode) {
            default:
                JSONObject payload = (JSONObject) obj;
                B1_2.b("Register: success: " + payload);
                ChatClient chat = this.chat;
                ChatCache chatState = chat.appInfo.session.cache;
                ChatManager2.getInstance().getClass();
                // The config is applied first. Each optional key is read only when present, so
                // absent keys leave the previous values in place.
                try { chatState.applySettings(payload); } catch (JSONException e) { e.printStackTrace(); }
                if (payload.has("sourceInfo")) {
                    try {
                        JSONObject sourceInfoJson = payload.getJSONObject("sourceInfo");
                        chat.appInfo.session.state.update(sourceInfoJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (payload.has("active")) {
                    try {
                        // enabled is static, so this flag applies to every session, not just this
                        // one.
                        ChatClient.enabled = payload.getBoolean("active");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (payload.has("maxParallelOpenThreads")) {
                    // A present but non-numeric value falls back to 1.
                    chat.retryCount = payload.optInt("maxParallelOpenThreads", 1);
                }

                // Order: mark the session state 2, drain queued work, flush, then notify the
                // listener.
                chat.state = 2;
                chat.drainQueue();
                ChatClient.flushIfConnected(chat, true);
                RequestListener listener = this.listener;
                if (listener != null) {
                    listener.onSuccess(payload);
                    return;
                }
                return;

            case 0:
                JSONObject jsonObject = (JSONObject) obj;
                B1_2.b("markReadMessages: success: " + jsonObject);
                ChatClient.flushIfConnected(this.chat, true);
                this.listener.onSuccess(jsonObject);
        }
    }
}
