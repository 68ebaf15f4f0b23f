package mitanix.core;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push's data Bundle as a JSON object, key by key.
 */
public final class BundleJson {
    private BundleJson() {}

    public static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, JSONObject.wrap(bundle.get(key)));
        }
        return json;
    }
}
