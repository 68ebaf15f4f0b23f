// Stand-in for ML Kit face's event logger (ML Kit is not served): what it is built from.
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import android.content.Context;

import detection.AppContextSource;

public final class B7_2 {
    public final Context context;
    public final AppContextSource contextSource;
    public final z7_2 transport;

    public B7_2(Context context, AppContextSource contextSource, z7_2 transport) {
        this.context = context;
        this.contextSource = contextSource;
        this.transport = transport;
    }
}
