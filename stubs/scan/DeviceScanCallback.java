/*
 * Stand-in for the BLE reader library's scan callback (device library, not served): a found
 * reader is connected.
 */
package scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.ralnevio.common.ble.BLEWrapper;

public final class DeviceScanCallback extends ScanCallback {
    public final BLEWrapper wrapper;

    public DeviceScanCallback(BLEWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        wrapper.connect();
    }
}
