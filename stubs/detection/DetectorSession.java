// Stand-in for the on-device document detector (a recognition model that isn't available here):
// a session that is never ready finds nothing.
package detection;

import java.nio.ByteBuffer;

import app.document.DocumentType;

public final class DetectorSession {
    public final int kind;
    public final boolean fast;
    public boolean closed;
    public Object detector;

    public DetectorSession(int kind, boolean fast) {
        this.kind = kind;
        this.fast = fast;
    }

    /** The documents on the frame; null while no detector model is loaded. */
    public DocumentType[] detect(ByteBuffer frame, int width, int height, int stride, int rotation, int flags) {
        return null;
    }
}
