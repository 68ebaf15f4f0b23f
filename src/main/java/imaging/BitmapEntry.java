/*
 * Wraps a bitmap with the bytes it came from; the constructor sets format once from the leading
 * bytes.
 */
package imaging;

import android.graphics.Bitmap;

/**
 * A decoded image with the bytes it came from. format: 1 png, 2 jpeg, 3 gif, 4 unknown.
 */
public final class BitmapEntry {
    public Bitmap bitmap;
    public byte[] data;
    public int format;

    public BitmapEntry(Bitmap bitmap, byte[] data) {
        this.bitmap = bitmap;
        this.data = data;
        this.format = formatOf(bitmap, data);
    }

    /**
     * With fewer than four bytes there is no signature to test, so a decoded bitmap counts as 2
     * and a missing one as 4.
     */
    private static int formatOf(Bitmap bitmap, byte[] data) {
        if (data == null || data.length < 4) {
            return bitmap != null ? 2 : 4;
        }
        // The mask is needed because Java bytes are signed: 0x89 is stored as -119 and never
        // equals 0x89 without it.
        if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return 1;
        }
        if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return 2;
        }
        if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return 3;
        }
        return 4;
    }

    public final boolean hasBitmap() {
        return this.bitmap != null;
    }

    /**
     * format is only set in the constructor, so assigning new data later leaves it unchanged.
     */
    public final boolean isImage() {
        return hasBitmap() || this.format != 4;
    }
}
