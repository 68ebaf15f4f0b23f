package com.ralnevio.documentreader.api;

import ble.BleConnectionListener;

/**
 * The BLE device's events for a reader screen (mode 0: the capture screen, 1: the RFID screen).
 */
public final class BleEventListener implements BleConnectionListener {
    public final BleActivity activity;
    public final int mode;

    public BleEventListener(BleActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onDeviceConnected(Object device) {
        activity.mainHandler.post(() -> {
            if (activity.readerFragment != null && activity.readerFragment.isAdded()) {
                activity.readerFragment.dismissAllowingStateLoss();
            }
            if (mode == 0) {
                CaptureActivity3 capture = (CaptureActivity3) activity;
                if (capture.cameraReady && capture.captureView != null) {
                    capture.captureView.setBleConnected(true);
                }
            }
            activity.notifyDeviceConnected();
        });
    }

    @Override
    public void onMtuChanged(int mtu) {
    }

    @Override
    public void onBatteryValueReceived(int level) {
        if (mode == 0 && ((CaptureActivity3) activity).captureView != null) {
            activity.mainHandler.post(() -> BleActivity.showBatteryLevel(level, ((CaptureActivity3) activity).captureView.batteryView));
        }
    }
}
