// Stand-in for ML Kit face's log-event builder (ML Kit is not served): c is the event's payload.
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public final class y_2 {
    public S4_2 c;
}
