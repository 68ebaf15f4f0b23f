// Stand-in for ML Kit face's logger options (ML Kit is not served).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public final class y7_2 {
}
