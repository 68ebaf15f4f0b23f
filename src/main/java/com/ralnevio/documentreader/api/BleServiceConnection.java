/*
 * Connects a BLE activity to its bound BLE service. When the service connects, the activity's BLE
 * wrapper is set from the service and the activity's connection listener is added to it. If no
 * device is connected yet, a device scan starts. The activity is then notified. When the service
 * disconnects, the bound flag is cleared and the activity handles the disconnect.
 */
package com.ralnevio.documentreader.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralnevio.common.ble.BLEWrapper;
import com.ralnevio.common.ble.RegulaBleService;

import ble.BleConnectionListener;

public final class BleServiceConnection implements ServiceConnection {
    public final BleActivity owner;

    public BleServiceConnection(BleActivity bleActivity) {
        this.owner = bleActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BleActivity bleActivity = this.owner;
        bleActivity.bleServiceBound = true;
        // The binder must be the service's LocalBinder, or this cast throws ClassCastException;
        // this$0 is read from it as the service instance.
        RegulaBleService service = ((RegulaBleService.LocalBinder) iBinder).this$0;
        BleConnectionListener listener = bleActivity.getConnectionListener();
        (bleActivity.bleWrapper = service.b).addCallback(listener);
        // Scanning starts only when the wrapper reports no connection, so a rebind to an already
        // connected device skips the scan but still notifies the activity below.
        if (!bleActivity.bleWrapper.isConnected()) {
            BLEWrapper bLEWrapper = service.b;
            bLEWrapper.startDeviceScan(new scan.DeviceScanCallback(bLEWrapper), "Regula");
        }
        bleActivity.notifyDeviceConnected();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        BleActivity bleActivity = this.owner;
        bleActivity.bleServiceBound = false;
        bleActivity.handleServiceDisconnected();
    }
}
