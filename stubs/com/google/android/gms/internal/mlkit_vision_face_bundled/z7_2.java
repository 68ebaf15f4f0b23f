// Stand-in for ML Kit face's event transport (ML Kit is not served): context, options, kind.
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import android.content.Context;

public final class z7_2 {
    public final Context context;
    public final y7_2 options;
    public final int kind;

    public z7_2(Context context, y7_2 options, int kind) {
        this.context = context;
        this.options = options;
        this.kind = kind;
    }
}
