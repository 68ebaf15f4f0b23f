package utils;

import android.graphics.Bitmap;

import imaging.BitmapEntry;

import java.io.ByteArrayOutputStream;

/** Re-encodes an attachment's bitmap in the given format, which becomes the bytes that are sent. */
public final class BitmapCompressor {
    private BitmapCompressor() {
    }

    public static void compress(BitmapEntry entry, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entry.bitmap.compress(format, 80, out);
        entry.data = out.toByteArray();
        entry.format = format == Bitmap.CompressFormat.PNG ? 1 : format == Bitmap.CompressFormat.JPEG ? 2 : 4;
    }
}
