// Stand-in for ML Kit face's contour modes (ML Kit is not served).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum U4_2 {
    NO_CONTOURS,
    ALL_CONTOURS
}
