// Stand-in for the detector's model loading (a recognition model that isn't available here): no
// model is found, so the session keeps no detector.
package startup;

import android.content.Context;

import detection.DetectorSession;

public final class DetectorInitTask implements Runnable {
    public final DetectorSession session;

    public DetectorInitTask(DetectorSession session, int kind, Context context) {
        this.session = session;
    }

    @Override
    public void run() {
        session.detector = null;
    }
}
