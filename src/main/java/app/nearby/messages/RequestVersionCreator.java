/*
 * Decodes a RequestVersion from a SafeParcel-encoded parcel. Three int fields are read by id in
 * any order until the end offset, unknown ids are skipped, and missing fields stay 0.
 */
package app.nearby.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RequestVersionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i2 = 0;
        int i3 = 0;
        while (parcel.dataPosition() < end) {
            int k = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & k) {
                case 1:
                    i3 = SafeParcelReader.readInt(parcel, k);
                    break;
                case 2:
                    i2 = SafeParcelReader.readInt(parcel, k);
                    break;
                case 3:
                    i = SafeParcelReader.readInt(parcel, k);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, k);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Field 1 is the first constructor argument and field 3 the last; for example, fields 1 =
        // 2 and 3 = 7 with no field 2 give RequestVersion(2, 0, 7).
        return new RequestVersion(i3, i2, i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RequestVersion[i];
    }
}
