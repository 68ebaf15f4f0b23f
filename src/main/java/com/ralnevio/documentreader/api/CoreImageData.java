package com.ralnevio.documentreader.api;

/**
 * One image of a lit series for the core: the raw bytes with their size, page and light, and the
 * camera exposure they were taken with.
 */
public final class CoreImageData {
    public byte[] imgBytes;
    public int width;
    public int height;
    public int pageIndex;
    public int light;
    public double exposure;
    public int type;
    public int iso;
    public double exposureTime;
}
