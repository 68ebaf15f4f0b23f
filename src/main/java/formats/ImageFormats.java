package formats;

/** The image formats of a BitmapEntry (1 PNG, 2 JPEG, 3 GIF, 4 other) as a 0-based index. */
public final class ImageFormats {
    private ImageFormats() {
    }

    public static int indexOf(int format) {
        return format - 1;
    }
}
