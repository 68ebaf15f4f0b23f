// Stand-in for ML Kit face's logged task kinds (ML Kit is not served).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum p5_2 {
    OPTIONAL_MODULE_FACE_DETECTION_CREATE,
    OPTIONAL_MODULE_FACE_DETECTION_INFERENCE
}
