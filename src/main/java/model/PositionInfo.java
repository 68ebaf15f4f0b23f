/*
 * Reads a document's position from a JSON object of the results. It takes the angle, covered area,
 * page, format and size, and builds the five corner and centre points, each null when its object
 * is absent.
 */
package model;

import org.json.JSONObject;

import geometry.Point;

/**
 * Where the document lies on the image: its corners, centre, tilt angle, the percentage of the
 * frame it covers and its page.
 */
public final class PositionInfo {
    public Point leftTop, rightTop, leftBottom, rightBottom, center;
    public double angle;
    public double area;
    public int pageIndex;
    public int docFormat;
    public int width;
    public int height;
    /**
     * fromJson never sets inverse, perspectiveTr, objIntAngleDev, resultStatus or dpi, so they
     * stay 0 after parsing.
     */
    public int inverse;
    public int perspectiveTr;
    public int objIntAngleDev;
    public int resultStatus;
    public int dpi;

    public static PositionInfo fromJson(JSONObject json) {
        PositionInfo p = new PositionInfo();
        p.angle = json.optDouble("Angle", 0);
        p.area = json.optDouble("ObjArea", 0);
        p.pageIndex = json.optInt("page_idx", 0);
        p.docFormat = json.optInt("docFormat");
        p.width = json.optInt("Width");
        p.height = json.optInt("Height");
        p.leftTop = point(json.optJSONObject("LeftTop"));
        p.rightTop = point(json.optJSONObject("RightTop"));
        p.leftBottom = point(json.optJSONObject("LeftBottom"));
        p.rightBottom = point(json.optJSONObject("RightBottom"));
        p.center = point(json.optJSONObject("Center"));
        return p;
    }

    private static Point point(JSONObject json) {
        // A point object that lacks x or y gets 0 for that coordinate, because optInt has no key
        // to read.
        return json == null ? null : new Point(json.optInt("x"), json.optInt("y"), 3);
    }
}
