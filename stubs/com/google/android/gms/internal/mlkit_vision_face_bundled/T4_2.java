// Stand-in for ML Kit face's classification modes (ML Kit is not served).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum T4_2 {
    NO_CLASSIFICATIONS,
    ALL_CLASSIFICATIONS
}
