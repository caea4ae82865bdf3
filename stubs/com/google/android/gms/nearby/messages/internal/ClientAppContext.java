// Stand-in for Google Nearby Messages' ClientAppContext (com.google.android.gms:play-services-nearby),
// which no registry serves here: the calling app's context a request may carry. It holds no field;
// read, it skips whatever fields the parcel holds.
package com.google.android.gms.nearby.messages.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ClientAppContext implements Parcelable {
    public static final Creator<ClientAppContext> CREATOR = new Creator<ClientAppContext>() {
        @Override
        public ClientAppContext createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ClientAppContext();
        }

        @Override
        public ClientAppContext[] newArray(int size) {
            return new ClientAppContext[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
