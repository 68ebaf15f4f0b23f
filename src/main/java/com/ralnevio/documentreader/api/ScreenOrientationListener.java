package com.ralnevio.documentreader.api;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import barcode.BarcodeHolder;

import com.journeyapps.barcodescanner.BarcodeView;

import tasks.DelayedRefresh;

import ui.RotationHolder;

public final class ScreenOrientationListener extends OrientationEventListener {

    public final int action;
    public final Object owner;

    public ScreenOrientationListener(RotationHolder rotationHolder, Context context) {
        // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
        super(context, 3);
        action = 1;
        this.owner = rotationHolder;
    }

    @Override
    public final void onOrientationChanged(int deviceRotation) {
        Object owner = this.owner;
        switch (this.action) {
            case 0: {
                Object obj = CaptureActivity3.frameLock;
                ((CaptureActivity3) owner).onOrientationChanged(deviceRotation);
                return;
            }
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
    }

    public ScreenOrientationListener(CaptureActivity3 captureActivity3, CaptureActivity3 context) {
        // This listener uses the default sensor rate.
        super(context);
        action = 0;
        this.owner = captureActivity3;
    }
}
