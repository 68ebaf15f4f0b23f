/*
 * Holds an array of points with an int type and serializes both into one safe-parcel object under
 * field ids 2 and 3.
 */
package app.geometry;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import callback.SenderCallback;

public final class PointArrayParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PointArrayParcel> CREATOR = new SenderCallback(4);
    public final PointF[] points;
    public final int type;

    public PointArrayParcel(PointF[] points, int type) {
        this.points = points;
        this.type = type;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Writes the points under field id 2; because writeNull is false, a null array writes no
        // field at all.
        SafeParcelWriter.writeTypedArray(parcel, 2, this.points, i, false);
        // Field 3 is a single int.
        SafeParcelWriter.writeInt(parcel, 3, this.type);
        // Closes the header opened above by filling in the object's total length, so a reader can
        // find where it ends.
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
