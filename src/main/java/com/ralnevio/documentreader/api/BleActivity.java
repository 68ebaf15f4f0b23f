package com.ralnevio.documentreader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnevio.common.ble.BLEWrapper;
import com.ralnevio.common.ble.RegulaBleService;

import ble.BleConnectionListener;
import errors.ErrorInfo;
import handlers.UiConfig;

/**
 * Base of the reader's screens (capture, RFID). It stops a screen that starts without an
 * initialised reader, closes on the reader's "finishActivity" broadcast, returns a cancel on back
 * and holds the BLE device (lights, RFID reader) that the screen may use.
 */
public abstract class BleActivity extends AppCompatActivity {
    public BLEWrapper bleWrapper;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public UiConfig uiConfig;
    public boolean activityFinishing;
    public boolean activityResumed;
    public boolean pendingBleStart;
    public boolean bleServiceBound;
    public boolean batteryValueRequested;
    public PermissionDialogFragment readerFragment;
    private final BleServiceConnection bleConnection = new BleServiceConnection(this);
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object config = DocumentReaderCore.getInstance().activityRef != null ? DocumentReaderCore.getInstance().activityRef.get() : null;
        uiConfig = config instanceof UiConfig ? (UiConfig) config : null;
        activityFinishing = !checkReaderInitialized();
        if (activityFinishing) {
            return;
        }
        IntentFilter filter = new IntentFilter("finishActivity");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    /** A screen that needs the BLE device asks for the permissions to reach it, then binds its service. */
    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        if (activityFinishing || !isBleRequired()) {
            return;
        }
        String permission = Build.VERSION.SDK_INT >= 31 ? "android.permission.BLUETOOTH_SCAN" : "android.permission.ACCESS_FINE_LOCATION";
        if (pendingBleStart || checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            pendingBleStart = false;
            new FragmentShowTask(this).run();
        } else if (!bleServiceBound) {
            bindService(new Intent(this, RegulaBleService.class), bleConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!activityFinishing) {
            unregisterReceiver(finishReceiver);
        }
        if (bleServiceBound) {
            unbindService(bleConnection);
        }
        super.onDestroy();
    }

    /** False (and the screen closes with error 500) while the reader isn't initialised. */
    public boolean checkReaderInitialized() {
        if (DocumentReaderCore.getInstance().isInitialized()) {
            return true;
        }
        DocumentReaderCore.getInstance().finishActivityWithResult(this, 4, new ErrorInfo(500, "Initialization has not performed yet, or it passed with an error"));
        return false;
    }

    @Override
    public void onBackPressed() {
        releaseBleDevice();
        DocumentReaderCore.getInstance().finishActivityWithResult(this, 3, null);
    }

    /** Lets go of the BLE device: it stops reading. */
    public void releaseBleDevice() {
        if (bleWrapper != null) {
            bleWrapper.stopPolling();
        }
    }

    public abstract BleConnectionListener getConnectionListener();

    public abstract boolean isBleRequired();

    public abstract void onBleResumeAction();

    /** The device is connected: read its battery level once. */
    public void notifyDeviceConnected() {
        if (bleWrapper != null && !batteryValueRequested) {
            batteryValueRequested = true;
            bleWrapper.readBatteryLevel();
        }
    }

    public void handleServiceDisconnected() {
        bleWrapper = null;
        batteryValueRequested = false;
    }

    /** Shows the device's battery level (percent) on the indicator; hidden when unknown. */
    public static void showBatteryLevel(int level, View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(level < 0 ? View.GONE : View.VISIBLE);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageLevel(Math.max(0, level));
        }
    }
}
