// Stand-in for ML Kit face's logged detection request (ML Kit is not served): the event and whether
// the detector is created eagerly (1).
package facedetect;

public final class DetectRequest {
    public final Object event;
    public final int eager;

    public DetectRequest(Object event, int eager) {
        this.event = event;
        this.eager = eager;
    }
}
