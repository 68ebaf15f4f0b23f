/*
 * Builds one graphic field from a JSON object of the results; every key is optional and falls back
 * to a default through the org.json opt getters.
 */
package model;

import org.json.JSONObject;

/** One graphic field: its type (207 document image), source, page, light and base64 image. */
public final class ImageValue {
    public int fieldType;
    public int source;
    public int pageIndex;
    public int light;
    public String value;

    public String getValue() {
        return value;
    }

    public static ImageValue fromJson(JSONObject json) {
        ImageValue image = new ImageValue();
        image.fieldType = json.optInt("fieldType");
        // A missing source reads as 1 and a missing lightIndex as 6; the other ints read as 0, and
        // a missing value gives an empty string rather than null.
        image.source = json.optInt("source", 1);
        image.pageIndex = json.optInt("pageIndex");
        image.light = json.optInt("lightIndex", 6);
        image.value = json.optString("value");
        return image;
    }
}
