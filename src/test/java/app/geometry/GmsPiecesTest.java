/*
 * Checks three helpers that sit around gms binders: a parcelable point array that carries a type
 * code, the conversion of a binder into the advertising-ID service interface, and a flags binder's
 * handling of system transaction codes.
 */
package app.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import adsidentifier.AdvertisingIdService;
import adsidentifier.AdvertisingIdServiceProxy;
import android.graphics.PointF;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import com.google.android.gms.internal.ads_identifier.zze;
import com.google.android.gms.internal.flags.zzb;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GmsPiecesTest {

    @Test // a face contour survives the parcel round trip
    public void contourParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new PointArrayParcel(new PointF[] {new PointF(1, 2), new PointF(3, 4)}, 5).writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from the start of what writeToParcel wrote;
        // the type 5 and both points must come back in order.
        parcel.setDataPosition(0);
        PointArrayParcel read = PointArrayParcel.CREATOR.createFromParcel(parcel);
        assertEquals(5, read.type);
        assertArrayEquals(new PointF[] {new PointF(1, 2), new PointF(3, 4)}, read.points);
        parcel.recycle();
    }

    @Test // a binder becomes the advertising-ID service: local object, proxy, or nothing
    public void binderToService() {
        assertNull(zze.zza(null));
        Binder local = new Binder();
        AdvertisingIdService service = () -> local;
        // With an interface attached under the service descriptor, the conversion finds the local
        // object and returns it as is instead of wrapping it.
        local.attachInterface(service, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        assertSame(service, zze.zza(local));
        IBinder remote = new Binder();
        // A bare binder has no local interface, so it is wrapped in a proxy whose asBinder returns
        // that binder; null input gives null.
        assertTrue(zze.zza(remote) instanceof AdvertisingIdServiceProxy);
        assertSame(remote, zze.zza(remote).asBinder());
    }

    @Test // system transactions go to Binder itself
    public void flagsBinderLeavesSystemCodesToBinder() throws Exception {
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION is a system code, answered by Binder's own onTransact, which
        // returns true.
        assertTrue(new zzb().onTransact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
    }
}
