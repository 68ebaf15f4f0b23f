/*
 * Static device facts the reader reports. addCamera turns one camera's characteristics into a JSON
 * object and appends it to the array it is given.
 */
package util;

import android.util.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the reader reports about the device it runs on (filled once per process).
 */
public final class DeviceInfo {
    public static String cameraId;
    public static String packageName;
    public static String appVersion;
    public static String userId;
    public static JSONArray cameras;
    public static int screenBrightness;
    public static int batteryLevel;

    /**
     * Each call appends exactly one object to array. min and max values are paired into
     * two-element arrays.
     */
    public static void addCamera(JSONArray array, String id, String facing, int orientation, int hardwareLevel, Size[] sizes,
            float focalLength, float horizontalFov, float verticalFov, int minIso, int maxIso, int minCompensation,
            int maxCompensation, float compensationStep) throws JSONException {
        JSONArray sizeList = new JSONArray();
        // A null sizes array gives an empty "sizes" list instead of failing.
        for (int i = 0; sizes != null && i < sizes.length; i++) {
            // Each size becomes "WIDTHxHEIGHT", for example 1920 by 1080 gives "1920x1080".
            sizeList.put(sizes[i].getWidth() + "x" + sizes[i].getHeight());
        }
        // JSONObject rejects NaN or infinite numbers, so such a focal length, field of view or
        // step throws JSONException and nothing is appended.
        array.put(new JSONObject().put("id", id).put("facing", facing).put("orientation", orientation)
                .put("hardwareLevel", hardwareLevel).put("sizes", sizeList).put("focalLength", focalLength)
                .put("horizontalFov", horizontalFov).put("verticalFov", verticalFov)
                .put("iso", new JSONArray().put(minIso).put(maxIso))
                .put("compensation", new JSONArray().put(minCompensation).put(maxCompensation))
                .put("compensationStep", compensationStep));
    }
}
