/*
 * Turns pinch gestures into camera zoom steps and shows the resulting zoom factor as debug text.
 * On each scale event, ZoomUtils maps the scale factor and current zoom index to a new index. The
 * fragment's zoom level list is then read at the current index to report the factor.
 */
package com.ralnevio.documentreader.api;

import android.view.ScaleGestureDetector;

import camera.CameraFragment;

import imaging.ZoomUtils;

import java.util.List;

public final class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final CaptureActivity3 activity;

    public ZoomGestureListener(final CaptureActivity3 captureActivity3) {
        this.activity = captureActivity3;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        Object obj = CaptureActivity3.frameLock;
        CaptureActivity3 activity3 = this.activity;

        CameraFragment cameraFragment = activity3.cameraFragment;
        cameraFragment.setZoom(ZoomUtils.scaleToZoomIndex(cameraFragment, scaleGestureDetector.getScaleFactor(), cameraFragment.zoomIndex));

        String str = "Zoom: ";
        CameraFragment cameraFragment2 = activity3.cameraFragment;
        float f = 1.0f;
        List zoomLevels = cameraFragment2.zoomLevels;
        // A level is divided by 100, so a level of 250 shows as 2.5x. With no list, the text shows
        // 1.0x.
        if (!(zoomLevels == null || zoomLevels.size() == 0)) {
            f = (float) cameraFragment2.zoomLevels.get(cameraFragment2.zoomIndex).intValue();
            f /= 100.0f;
        }
        activity3.showDebugText(str + f + "x");
        // Returning true tells the detector the event was handled, so the next scale factor is
        // measured from this event.
        return true;
    }
}
