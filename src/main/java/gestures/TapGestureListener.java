/*
 * Maps a single tap into camera coordinates through the activity, then asks the activity's camera
 * fragment to focus there with a CaptureCallbacks of kind 0.
 */
package gestures;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralnevio.documentreader.api.CaptureActivity3;
import com.ralnevio.documentreader.api.CaptureCallbacks;

/**
 * Tap on the overlay: focus the camera at that point (mode 1, the capture screen).
 */
public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final CaptureActivity3 activity;
    public final int mode;

    public TapGestureListener(CaptureActivity3 activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Point point = activity.mapToCameraPoint(e.getX(), e.getY());
        // A null point means the tap could not be mapped, so no focus request is made.
        if (point != null) {
            activity.cameraFragment.focusAt(point, new CaptureCallbacks(activity, 0));
        }
        // Returns true in every case, so the tap counts as handled even when no focus was
        // requested.
        return true;
    }
}
