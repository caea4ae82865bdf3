/*
 * Rebuilds a StopPublishRequest from a SafeParcel-encoded parcel. Fields are read by id in any
 * order until the object's end offset, and unknown ids are skipped. Fields missing from the parcel
 * keep their defaults of 0 or null.
 */
package app.nearby.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.nearby.messages.internal.ClientAppContext;

public final class ClientAppRequestCreator implements
        Parcelable.Creator {
    @Override
    public final Object createFromParcel(
            Parcel parcel) {
        // validateObjectHeader reads the object header and returns the end position, which bounds
        // the loop below.
        int n = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        int i2 = 0;
        ClientAppContext clientAppContext = null;
        while (parcel.dataPosition() < n) {
            int k = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & k) {
                case 1:
                    i2 = SafeParcelReader.readInt(parcel, k);
                    break;
                case 2:
                    clientAppContext = SafeParcelReader.createParcelable(
                            parcel, k, ClientAppContext.CREATOR);
                    break;
                case 3:
                    i = SafeParcelReader.readInt(parcel, k);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, k);
                    break;
            }
        }
        // Throws if reading stopped anywhere other than the recorded end, so a bad field length is
        // caught here.
        SafeParcelReader.ensureAtEnd(parcel, n);
        // Field 1 is the first constructor argument and field 3 the last; for example, a parcel
        // holding only field 3 = 5 yields (0, null, 5).
        return new StopPublishRequest(i2, clientAppContext, i);
    }

    @Override
    public final Object[] newArray(
            int i) {
        return new StopPublishRequest[i];
    }
}
