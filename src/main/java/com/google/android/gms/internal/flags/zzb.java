/*
 * Base Binder for service stubs. onTransact lets Binder take system codes, checks the interface
 * token on app codes, and passes every code Binder does not handle to i2. Subclasses override i2;
 * the default returns false, meaning not handled.
 */
package com.google.android.gms.internal.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    public boolean i2(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 0x00ffffff are system transactions handled by Binder itself.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the caller's interface token differs from this
            // binder's descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return i2(code, data, reply);
    }
}
