/*
 * Carries three version integers across a parcel as SafeParcel fields 1, 2 and 3, written in that
 * order inside one object header.
 */
package app.nearby.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Three version numbers as fields 1 to 3; RequestVersionCreator reads them back.
 */
public final class RequestVersion implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<RequestVersion> CREATOR = new RequestVersionCreator();

    public final int versionCode;
    public final int version;
    public final int minVersion;

    public RequestVersion(int versionCode, int version, int minVersion) {
        this.versionCode = versionCode;
        this.version = version;
        this.minVersion = minVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The header's start position is kept so that finishObjectHeader can fill in the object's
        // length once all fields are written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // The reader identifies each value by its field number, so the numbers must match on both
        // sides.
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        SafeParcelWriter.writeInt(parcel, 2, version);
        SafeParcelWriter.writeInt(parcel, 3, minVersion);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
