// Stand-in for ML Kit face's performance modes (ML Kit is not served).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum W4 {
    FAST,
    ACCURATE
}
