// Stand-in for ML Kit face's detection-task log payload (ML Kit is not served).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import listeners.ImageClickListener;

public final class S4_2 {
    public final ImageClickListener task;

    public S4_2(ImageClickListener task) {
        this.task = task;
    }
}
