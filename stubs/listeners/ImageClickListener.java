// Stand-in for ML Kit face's detection task as logged (ML Kit is not served): kind, options, listener.
package listeners;

import com.google.android.gms.internal.mlkit_vision_face_bundled.X4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.o5_2;

public final class ImageClickListener {
    public final int kind;
    public X4_2 options;
    public o5_2 listener;

    public ImageClickListener(int kind) {
        this.kind = kind;
    }
}
