package adsidentifier;

import android.os.IBinder;

/**
 * Stand-in for the client proxy of Play services' advertising-ID service: wraps a binder of
 * another process.
 */
public final class AdvertisingIdServiceProxy implements AdvertisingIdService {
    public final IBinder remote;

    public AdvertisingIdServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
