package support;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON puts that skip null values and never throw: a JSONException only leaves the key out.
 */
public final class JsonHelper {
    private JsonHelper() {
    }

    public static void put(JSONObject json, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // the key stays out
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    /** value is a JSON text; text that doesn't parse is put as a plain string. */
    public static void putObject(JSONObject json, String key, String value) {
        if (value == null) {
            return;
        }
        try {
            put(json, key, new JSONObject(value));
        } catch (JSONException e) {
            put(json, key, value);
        }
    }

    public static void putIntArray(JSONObject json, String key, int[] values) {
        if (values == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        put(json, key, array);
    }

    public static void putStringArray(JSONObject json, String key, String[] values) {
        if (values == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        put(json, key, array);
    }

    public static void setFlag(String key, JSONObject json) {
        put(json, key, Boolean.TRUE);
    }

    /** The string at key, or null when absent or JSON null. */
    public static String getString(String key, JSONObject json) {
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }
}
