package callback;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.geometry.PointArrayParcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Stand-in for ML Kit's (not served) generated creator of the face-contour parcel (kind 4):
 * reads field 2 (the points) and field 3 (the contour type), skipping unknown fields.
 */
public final class SenderCallback implements Parcelable.Creator<PointArrayParcel> {
    public final int kind;

    public SenderCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public PointArrayParcel createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        PointF[] points = null;
        int type = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    points = SafeParcelReader.createTypedArray(parcel, header, PointF.CREATOR);
                    break;
                case 3:
                    type = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PointArrayParcel(points, type);
    }

    @Override
    public PointArrayParcel[] newArray(int size) {
        return new PointArrayParcel[size];
    }
}
