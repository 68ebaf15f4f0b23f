// Stand-in for ML Kit face's result listener (ML Kit is not served).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public interface o5_2 {
}
