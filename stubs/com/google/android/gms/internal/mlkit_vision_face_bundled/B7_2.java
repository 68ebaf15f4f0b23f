// Stand-in for ML Kit face's event logger (ML Kit is not served): what it is built from, the last
// log time per task (i), the app version lookup (e) and the context (g).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

import detection.AppContextSource;

public final class B7_2 {
    public final Context context;
    public final AppContextSource contextSource;
    public final z7_2 transport;
    public final HashMap i = new HashMap();
    public final Task e = Tasks.forException(new IllegalStateException("no version task"));
    public final Context g;

    public B7_2(Context context, AppContextSource contextSource, z7_2 transport) {
        this.context = context;
        this.contextSource = contextSource;
        this.transport = transport;
        this.g = context;
    }
}
