/*
 * Turns an IBinder into an AdvertisingIdService. A null binder gives null, and a local object that
 * implements the interface under the advertising-id descriptor is returned as is. Any other binder
 * is wrapped in an AdvertisingIdServiceProxy.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;

import adsidentifier.AdvertisingIdService;
import adsidentifier.AdvertisingIdServiceProxy;

public abstract class zze extends com.google.android.gms.internal.flags.zzb implements AdvertisingIdService {
    public static AdvertisingIdService zza(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return queryLocalInterface instanceof AdvertisingIdService
                ? (AdvertisingIdService) queryLocalInterface
                : new AdvertisingIdServiceProxy(iBinder);
    }
}
