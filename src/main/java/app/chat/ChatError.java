package app.chat;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failed chat request. code is the HTTP status when the server answered, -1 for another
 * transport failure, -2 for a timeout, -3 when there is no connection, -4 for a local I/O error
 * and 0 when the source is disabled.
 */
public final class ChatError {
    public final int code;
    public String error;
    public String localizedError;
    public int type;

    /**
     * json is the server's error body: its "error" and "localizedError" keys are read when present.
     */
    public ChatError(int code, String json) {
        this.code = code;
        try {
            JSONObject object = new JSONObject(json);
            this.error = object.optString("error", null);
            this.localizedError = object.optString("localizedError", this.error);
        } catch (JSONException | NullPointerException e) {
            this.error = json;
            this.localizedError = json;
        }
    }

    public ChatError(int code, String error, String localizedError, int type) {
        this.code = code;
        this.error = error;
        this.localizedError = localizedError;
        this.type = type;
    }

    public static ChatError from(VolleyError volleyError) {
        return fromRequestError(volleyError);
    }

    public static ChatError fromRequestError(VolleyError volleyError) {
        if (volleyError != null && volleyError.networkResponse != null) {
            byte[] body = volleyError.networkResponse.data;
            return new ChatError(volleyError.networkResponse.statusCode, body != null ? new String(body) : null);
        }
        int code = volleyError instanceof NoConnectionError ? -3 : volleyError instanceof TimeoutError ? -2 : -1;
        String message = volleyError != null ? String.valueOf(volleyError.getMessage()) : null;
        return new ChatError(code, message, message, 0);
    }
}
