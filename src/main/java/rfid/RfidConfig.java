/*
 * Carries the chip-reading screen's settings through a Parcel. writeToParcel writes the one float
 * timeout, and CREATOR reads it back into a new instance, so both sides must keep the same field
 * order.
 */
package rfid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the chip-reading screen: timeout in seconds, negative for none.
 */
public final class RfidConfig implements Parcelable {
    public float timeout;

    public RfidConfig() {
    }

    public static final Creator<RfidConfig> CREATOR = new Creator<RfidConfig>() {
        @Override
        public RfidConfig createFromParcel(Parcel in) {
            RfidConfig config = new RfidConfig();
            // Reads exactly the one float that writeToParcel wrote; a new field must be added at
            // the same position on both sides.
            config.timeout = in.readFloat();
            return config;
        }

        @Override
        public RfidConfig[] newArray(int size) {
            return new RfidConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(timeout);
    }
}
