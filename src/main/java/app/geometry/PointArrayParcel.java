package app.geometry;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import writer.ParcelWriter;

import base.BaseParcel;

import callback.SenderCallback;

public final class PointArrayParcel extends BaseParcel {
    public static final Parcelable.Creator<PointArrayParcel> CREATOR = new SenderCallback(4);
    public final PointF[] points;
    public final int type;

    public PointArrayParcel(PointF[] points, int type) {
        this.points = points;
        this.type = type;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeTypedArray(parcel, 2, this.points, i);
        // Field 3's header declares a 4-byte payload, which must match the single int written
        // next.
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.type);
        // Closes the object header opened above, using the start position it returned.
        ParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
