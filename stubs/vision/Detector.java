// Stand-in for the detector model (a recognition model that isn't available here).
package vision;

public final class Detector {
    public void close() {
    }
}
