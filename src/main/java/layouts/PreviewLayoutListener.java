/*
 * Watches a view's layout and, when its width or height differs from the previous layout, posts
 * CaptureRunnable kind 14 for the activity.
 */
package layouts;

import android.view.View;

import com.ralnevio.documentreader.api.CaptureActivity3;
import com.ralnevio.documentreader.api.CaptureRunnable;

/**
 * Rebuilds the capture overlay when the preview layout changes size after the overlay exists.
 */
public final class PreviewLayoutListener implements View.OnLayoutChangeListener {
    public final CaptureActivity3 activity;
    public final int mode;

    public PreviewLayoutListener(CaptureActivity3 activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean resized = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop;
        // A previous width of 0 means this is the first layout, and a null captureView means there
        // is no overlay yet, so neither case posts.
        if (resized && activity.captureView != null && oldRight - oldLeft > 0) {
            // Posting defers the work until after the current layout pass.
            v.post(new CaptureRunnable(activity, 14));
        }
    }
}
