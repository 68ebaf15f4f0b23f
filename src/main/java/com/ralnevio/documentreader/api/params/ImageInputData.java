package com.ralnevio.documentreader.api.params;

import android.graphics.Bitmap;

/**
 * One page image for recognition, with its light (6 white, 128 UV, 24 IR) and page index.
 */
public final class ImageInputData {
    public final Bitmap bitmap;
    public final int light;
    public final int pageIndex;

    public ImageInputData(Bitmap bitmap, int light, int pageIndex) {
        this.bitmap = bitmap;
        this.light = light;
        this.pageIndex = pageIndex;
    }
}
