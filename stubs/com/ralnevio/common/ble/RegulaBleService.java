/*
 * Stand-in for the BLE reader library's Android service (device library, not served): binding it
 * gives its BLEWrapper through the LocalBinder. Field names are the ones the app's code reads.
 */
package com.ralnevio.common.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RegulaBleService extends Service {
    /** The reader this service talks to; tests put theirs here before binding. */
    public static BLEWrapper device = new BLEWrapper(0L, null, 100);

    public final BLEWrapper b = device;

    public class LocalBinder extends Binder {
        public final RegulaBleService this$0 = RegulaBleService.this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
