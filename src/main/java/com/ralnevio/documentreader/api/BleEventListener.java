package com.ralnevio.documentreader.api;

import android.content.Intent;

import app.tasks.TaskRunner;

import ble.BleConnectionListener;
import chip.ChipTagSource;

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
        if (mode == 0) {
            activity.mainHandler.post(new TaskRunner(this, 25));
            return;
        }
        activity.mainHandler.post(() -> {
            if (activity.readerFragment != null && activity.readerFragment.isAdded()) {
                activity.readerFragment.dismissAllowingStateLoss();
            }
            activity.notifyDeviceConnected();
        });
    }

    @Override
    public void onMtuChanged(int mtu) {
        if (mode == 1) {
            // The RFID screen's reader is ready: its chip is read like an NFC tag, as the device tag.
            RfidActivity rfid = (RfidActivity) activity;
            activity.mainHandler.post(() -> {
                rfid.viewModel.deviceTag = new ChipTagSource(activity.bleWrapper.chip);
                rfid.onNewIntent(new Intent());
            });
        }
    }

    @Override
    public void onBatteryValueReceived(int level) {
        if (mode == 1) {
            // The RFID screen asks for the MTU once the battery level is known.
            activity.mainHandler.post(() -> {
                activity.batteryValueRequested = true;
                ((RfidActivity) activity).requestMtu();
            });
        }
        if (mode == 0 && ((CaptureActivity3) activity).captureView != null) {
            activity.mainHandler.post(() -> BleActivity.showBatteryLevel(level, ((CaptureActivity3) activity).captureView.batteryView));
        }
    }
}
