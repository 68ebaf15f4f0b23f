// Stand-in for the camera module's picture and focus callback (a device driver that can't be had here).
package camera;

import android.graphics.Bitmap;

/** Told of the shutter, of the picture taken (null when it failed) and of the focus outcome. */
public interface PictureCallback {
    void onPictureTaken(Bitmap image);

    void onFocusChanged(boolean focused);

    void onFinish();
}
