/*
 * Forwards device orientation changes to a CaptureActivity3. The only constructor fixes the action
 * at 0, so every event reaches the activity's onOrientationChanged.
 */
package com.ralnevio.documentreader.api;

import android.view.OrientationEventListener;

public final class ScreenOrientationListener extends OrientationEventListener {

    public final int action;
    public final Object owner;

    @Override
    public final void onOrientationChanged(int deviceRotation) {
        Object owner = this.owner;
        switch (this.action) {
            case 0: {
                Object obj = CaptureActivity3.frameLock;
                ((CaptureActivity3) owner).onOrientationChanged(deviceRotation);
                return;
            }
            default:
                return;
        }
    }

    /**
     * The second argument is only the Context the platform listener needs; events go to the first
     * argument.
     */
    public ScreenOrientationListener(CaptureActivity3 captureActivity3, CaptureActivity3 context) {
        super(context);
        action = 0;
        this.owner = captureActivity3;
    }
}
