// Stand-in for ML Kit face's detector settings (ML Kit is not served): performance (a), landmark (b),
// classification (c) and contour (d) modes (2 = full), tracking (e) and the minimum face size (f).
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public final class I7_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public boolean e;
    public float f;
}
