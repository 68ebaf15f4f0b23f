/*
 * Routes every touch on the preview to the hosting capture activity's gesture handling, after
 * recording the touch point in the fragment's rectLeft and rectTop. Pinch scaling is fed only when
 * the camera supports zoom and zoom is enabled in DocumentReaderCore; the general gesture detector
 * receives every event.
 */
package com.ralnevio.documentreader.api;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class CaptureTouchListener implements android.view.View.OnTouchListener {
    public final ScanPreviewFragment fragment;

    public CaptureTouchListener(ScanPreviewFragment scanPreviewFragment) {
        this.fragment = scanPreviewFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ScanPreviewFragment scanPreviewFragment = this.fragment;
        // Coordinates are truncated to whole pixels and stored even when there is no host.
        scanPreviewFragment.rectLeft = (int) motionEvent.getX();
        scanPreviewFragment.rectTop = (int) motionEvent.getY();
        CaptureListener captureListener = scanPreviewFragment.host;
        if (captureListener != null) {
            CaptureActivity3 captureActivity3 = (CaptureActivity3) captureListener;
            if (captureActivity3.cameraFragment.zoomSupported && DocumentReaderCore.getInstance().functionality.zoomEnabled) {
                ScaleGestureDetector scaleDetector = captureActivity3.scaleDetector;
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(motionEvent);
                }
            }
            GestureDetector gestureDetector = captureActivity3.gestureDetector;
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(motionEvent);
            }
        }
        // Returning true consumes the event; returning false on the down event would stop Android
        // from delivering the rest of the gesture to this listener.
        return true;
    }
}
