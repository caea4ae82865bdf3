// Stand-in for Google Nearby Messages' Update (com.google.android.gms:play-services-nearby), which no
// registry serves here: one change the service reports to a subscriber, a message found or lost.
package com.google.android.gms.nearby.messages.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.messages.Message;

public final class Update implements Parcelable {
    public static final int TYPE_FOUND = 1;
    public static final int TYPE_LOST = 2;

    public static final Creator<Update> CREATOR = new Creator<Update>() {
        @Override
        public Update createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int type = 0;
            byte[] content = null;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        type = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        content = SafeParcelReader.createByteArray(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new Update(type, content == null ? null : new Message(content));
        }

        @Override
        public Update[] newArray(int size) {
            return new Update[size];
        }
    };

    public final int type;
    public final Message message;

    public Update(int type, Message message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, type);
        SafeParcelWriter.writeByteArray(parcel, 2, message == null ? null : message.getContent(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
