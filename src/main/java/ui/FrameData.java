package ui;

/**
 * One camera frame ready for the core: its bytes (a heap ByteBuffer), its params.FrameParams, the
 * page it belongs to, its quarter turns and the exposure it was taken with.
 */
public final class FrameData {
    public Object imageData;
    public Object params;
    public int pageIndex;
    public int rotation;
    public double exposure;

    public FrameData(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
