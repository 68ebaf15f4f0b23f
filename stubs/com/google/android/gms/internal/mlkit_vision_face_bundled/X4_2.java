// Stand-in for ML Kit face's detector options as logged (ML Kit is not served): built from the builder.
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import facedetect.FaceOptionsBuilder;

public final class X4_2 {
    public final FaceOptionsBuilder options;

    public X4_2(FaceOptionsBuilder options) {
        this.options = options;
    }
}
