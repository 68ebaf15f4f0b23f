package util;

/**
 * Screen orientation index (0 portrait, 1 landscape, 2 reverse landscape) to degrees.
 */
public final class Rotation {
    public static int toDegrees(int orientation) {
        switch (orientation) {
            case 1:
                return 90;
            case 2:
                return 270;
            default:
                return 0;
        }
    }
}
