package adsidentifier;

import android.os.IInterface;

/**
 * Stand-in for Play services' advertising-ID service interface (the service is not rebuilt):
 * the binder interface that zze hands out.
 */
public interface AdvertisingIdService extends IInterface {
}
