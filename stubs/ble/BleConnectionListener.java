/*
 * Stand-in for the BLE reader library's listener (device library, not served): told when the
 * reader connects, its MTU changes or its battery level is read.
 */
package ble;

public interface BleConnectionListener {
    void onDeviceConnected(Object device);

    void onMtuChanged(int mtu);

    void onBatteryValueReceived(int level);
}
