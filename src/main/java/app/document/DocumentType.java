package app.document;

/**
 * A document the on-device detector found on a frame: its class and where it lies, sent to the core
 * as a hint with the frame.
 */
public final class DocumentType {
    public int type;
    public float left, top, right, bottom;
}
