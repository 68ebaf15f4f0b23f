// Stand-in for ML Kit face's landmark modes (ML Kit is not served).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum V4_2 {
    NO_LANDMARKS,
    ALL_LANDMARKS
}
