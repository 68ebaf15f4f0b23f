// Left out of the build (README, "Left out"): ScreenOrientationListener's second constructor and its branch as the
// first commit had them: a barcode scanner library's rotation listener (it refreshes the scanner view through the
// library's internal members) merged into this class by R8. It can't compile against that library, which the
// project doesn't use, and nothing in the project constructs it. Its first-commit text follows unchanged, in its
// order; the build never compiles left-out/.
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.view.WindowManager;

import barcode.BarcodeHolder;

import com.journeyapps.barcodescanner.BarcodeView;

import tasks.DelayedRefresh;

import ui.RotationHolder;

public final class ScreenOrientationListener extends OrientationEventListener {

    public ScreenOrientationListener(RotationHolder rotationHolder, Context context) {
        // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
        super(context, 3);
        action = 1;
        this.owner = rotationHolder;
    }

    // in onOrientationChanged()'s switch (this.action), after case 0:
            default: {
                RotationHolder rotationHolder = (RotationHolder) owner;
                WindowManager windowManager = (WindowManager) rotationHolder.windowManager;
                BarcodeHolder barcodeHolder = (BarcodeHolder) rotationHolder.scannerHolder;
                // Raw orientation degrees change constantly, so the scanner view is refreshed only
                // when the display rotation really changes. The refresh runs 250 ms later and is
                // skipped if either holder is null.
                if (windowManager != null && barcodeHolder != null) {
                    int rotation = windowManager.getDefaultDisplay().getRotation();
                    if (rotation != rotationHolder.lastRotation) {
                        rotationHolder.lastRotation = rotation;
                        ((BarcodeView) barcodeHolder.barcodeView).c.postDelayed(new DelayedRefresh(barcodeHolder, 11), 250L);
                    }
                }
                return;
            }
}
