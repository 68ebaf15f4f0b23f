// Stand-in for ML Kit's event-logging task (ML Kit is not served, and its telemetry server can't be
// had): it holds the event and sends nothing.
package jobs;

import com.google.android.gms.internal.mlkit_vision_face_bundled.B7_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.p5_2;

import facedetect.DetectRequest;

public final class LoggingTask implements Runnable {
    public final B7_2 logger;
    public final DetectRequest request;
    public final p5_2 task;
    public final String appVersion;
    public final int kind;

    public LoggingTask(B7_2 logger, DetectRequest request, p5_2 task, String appVersion, int kind) {
        this.logger = logger;
        this.request = request;
        this.task = task;
        this.appVersion = appVersion;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
