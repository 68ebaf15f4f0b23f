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
}
