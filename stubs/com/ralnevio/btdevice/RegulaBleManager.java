/*
 * Stand-in for the optional BLE reader module (device library, not served): the reader looks for
 * this class to know the module is present.
 */
package com.ralnevio.btdevice;

public final class RegulaBleManager {
    private RegulaBleManager() {
    }
}
