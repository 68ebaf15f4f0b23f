package mitanix.core;

import android.graphics.Rect;

import org.json.JSONObject;

/**
 * Reads the engine's rectangles ({"left","top","right","bottom"}) for the text results.
 */
public final class RectUtils {

    private RectUtils() {
    }

    /** Null when there is no rectangle object. */
    public static Rect fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new Rect(json.optInt("left"), json.optInt("top"), json.optInt("right"), json.optInt("bottom"));
    }
}
