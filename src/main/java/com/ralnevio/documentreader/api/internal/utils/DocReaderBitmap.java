package com.ralnevio.documentreader.api.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * A graphic field of the results, kept as the core gave it (base64 image) and decoded on demand.
 */
public final class DocReaderBitmap {
    public final String base64;

    public DocReaderBitmap(String base64) {
        this.base64 = base64;
    }

    public Bitmap getBitmap() {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
