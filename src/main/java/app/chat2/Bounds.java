/*
 * Holds an integer rectangle that can be turned into a JSON string.
 */
package app.chat2;

import org.json.JSONObject;

public final class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;

    public Bounds() {
    }

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Axis 1 checks whether x exceeds y by at least 2, and any other axis checks width against
     * height the same way; width 10 and height 8 gives true, while 9 and 8 gives false.
     */
    public boolean hasSpare(int axis) {
        boolean spare;
        if (axis == 1) {
            spare = x - y > 1;
        } else {
            spare = width - height > 1;
        }

        return spare;
    }

    public String toJson() {
        JSONObject object;
        object = new JSONObject();
        try {
            object.put("x", x);
            object.put("y", y);
            object.put("width", width);
            object.put("height", height);

            return object.toString();
        } catch (Exception e) {
            com.ralnevio.documentreader.api.DocumentReaderCore.getInstance().logger.error(e);
            return null;
        }
    }
}
