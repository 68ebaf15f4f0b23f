package com.ralnevio.documentreader.api.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The face-matching service the core calls: its URL, mode and match threshold.
 */
public final class FaceApiParams {
    public String url;
    public String mode;
    public Integer threshold;

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("mode", mode);
            json.put("threshold", threshold);
        } catch (JSONException e) {
            // a key that can't be written stays out
        }
        return json;
    }
}
