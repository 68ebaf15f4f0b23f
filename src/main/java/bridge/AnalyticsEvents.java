package bridge;

import com.ralnevio.documentreader.api.DbPrepareCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader events for the Flutter side: {"event": name, "data": data} on the plugin's event sink,
 * and the callbacks that wait for Dart's answer to a certificate request.
 */
public final class AnalyticsEvents {
    public static ResultHolder events;
    public static DbPrepareCallback paResourcesCallback;
    public static DbPrepareCallback taResourcesCallback;
    public static DbPrepareCallback taSignatureCallback;

    private AnalyticsEvents() {
    }

    public static void sendEvent(Object data, String event) {
        ResultHolder holder = events;
        if (holder == null || holder.sink == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            return;
        }
        holder.sink.send(json);
    }
}
