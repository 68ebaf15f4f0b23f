/*
 * Stand-in for the BLE document reader (a device and its library, not served). It keeps the
 * state a reader reports: connection, MTU, battery, lights (a flash lasts 500 ms), hardware id and
 * the licence stored on it, and tells its listeners as a reader does. Tests drive it through connect().
 */
package com.ralnevio.common.ble;

import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import ble.BleConnectionListener;

public class BLEWrapper {
    public static final int MAX_MTU = 512;
    /** Connection states: 0 disconnected, 1 searching (scanning), 2 connected. */
    public static final int STATE_SEARCHING = 1;

    public final ArrayList<BleConnectionListener> callbacks = new ArrayList<>();
    public final long hardwareId;
    public final byte[] storedLicense;
    public int connectionState;
    public int mtu = 23;
    public int batteryValue = -1;
    public int batteryLevel;
    public boolean polling;
    public boolean flashing;
    public boolean hasChipModule = true;
    /** The chip of the document lying on the reader. */
    public IUniversalNfcTag chip;
    public String scanPrefix;

    public BLEWrapper(long hardwareId, byte[] storedLicense, int batteryLevel) {
        this.hardwareId = hardwareId;
        this.storedLicense = storedLicense;
        this.batteryLevel = batteryLevel;
    }

    /** The reader comes in range and connects. */
    public void connect() {
        connectionState = 2;
        scanPrefix = null;
        for (BleConnectionListener listener : new ArrayList<>(callbacks)) {
            listener.onDeviceConnected(this);
        }
    }

    public boolean isConnected() {
        return connectionState == 2;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void addCallback(BleConnectionListener listener) {
        callbacks.add(listener);
    }

    public void removeCallback(BleConnectionListener listener) {
        callbacks.remove(listener);
    }

    public void startDeviceScan(ScanCallback callback, String namePrefix) {
        connectionState = STATE_SEARCHING;
        scanPrefix = namePrefix;
    }

    public void stopPolling() {
        polling = false;
    }

    public boolean isMtuValueMax() {
        return mtu == MAX_MTU;
    }

    public void requestMaxMtu() {
        mtu = MAX_MTU;
        for (BleConnectionListener listener : new ArrayList<>(callbacks)) {
            listener.onMtuChanged(mtu);
        }
    }

    public void readBatteryLevel() {
        batteryValue = batteryLevel;
        for (BleConnectionListener listener : new ArrayList<>(callbacks)) {
            listener.onBatteryValueReceived(batteryValue);
        }
    }

    public int getBatteryValue() {
        return batteryValue;
    }

    public long getHardwareId() {
        return hardwareId;
    }

    public boolean isFlashing() {
        return flashing;
    }

    public boolean isCommandWriting() {
        return false;
    }

    public void requestFlashing() {
        flash();
    }

    public void requestFlashingFullIR() {
        flash();
    }

    public void requestFlashingLeftIR() {
        flash();
    }

    public void requestFlashingRightIR() {
        flash();
    }

    /** Lights flash for half a second, as the reader's do, then go off by themselves. */
    private void flash() {
        flashing = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> flashing = false, 500);
    }

    public void requestTurnOffAll() {
        flashing = false;
    }
}
