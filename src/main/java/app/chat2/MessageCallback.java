/*
 * Volley listener for the messages request, whose response arrives as raw bytes. A success decodes
 * them as UTF-8, parses a JSONObject, flushes the session with true and passes the object to the
 * ConversationLoadCallback. An error flushes with false first and then hands the wrapped ChatError
 * to the handler.
 */
package app.chat2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.gms.internal.measurement.B1_2;

import java.io.UnsupportedEncodingException;

import app.chat.ChatError;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageCallback implements Response.Listener, Response.ErrorListener {
    public final ChatSession chat;

    public final ConversationLoadCallback handler;

    public MessageCallback(ChatSession chat, ConversationLoadCallback handler) {
        this.chat = chat;
        this.handler = handler;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        ChatSession.flushIfConnected(this.chat, false);
        ChatError wrapped = ChatError.fromRequestError(error);
        this.handler.onError(wrapped);
    }

    @Override
    public final void onResponse(Object obj) {
        byte[] data = (byte[]) obj;

        // If decoding or parsing throws, the exception is printed and handled like a request error:
        // the session is flushed and the handler is told.
        try {
            // Every Java platform supports UTF-8, so in practice the catch below serves parse
            // failures.
            B1_2.b("Request \"/messages\" success: ".concat(new String(data, "UTF-8")));
            JSONObject payload = new JSONObject(new String(data, "UTF-8"));
            ChatSession.flushIfConnected(this.chat, true);
            this.handler.onSuccess(payload);
        } catch (UnsupportedEncodingException | JSONException exception) {
            exception.printStackTrace();
            onErrorResponse(new VolleyError(exception));
        }
    }
}
