package geometry;

/** A point in image pixels. */
public final class Point {
    public final int x;
    public final int y;

    /** The third argument is unused (callers pass 3). */
    public Point(int x, int y, int unused) {
        this.x = x;
        this.y = y;
    }

    public org.json.JSONObject toJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("x", x).put("y", y);
        } catch (org.json.JSONException e) {
            // x and y are plain numbers
        }
        return json;
    }
}
