// Stand-in for ML Kit face's detector-options builder (ML Kit is not served).
package facedetect;

import com.google.android.gms.internal.mlkit_vision_face_bundled.T4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.U4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.V4_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.W4;

public final class FaceOptionsBuilder {
    public T4_2 classificationMode;
    public V4_2 landmarkMode;
    public U4_2 contourMode;
    public W4 performanceMode;
    public float minFaceSize;
    public boolean trackingEnabled;
}
