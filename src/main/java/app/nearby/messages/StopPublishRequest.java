/*
 * Asks the service to stop publishing for one app context and session. It is sent as a SafeParcel
 * with the version code, the client app context and the session id in fields 1 to 3.
 */
package app.nearby.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.messages.internal.ClientAppContext;

/**
 * Asks the service to stop a publication; ClientAppRequestCreator reads it back.
 */
public final class StopPublishRequest implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<StopPublishRequest> CREATOR = new ClientAppRequestCreator();

    public final int versionCode;
    public final ClientAppContext clientAppContext;
    public final int sessionId;

    public StopPublishRequest(int versionCode, ClientAppContext clientAppContext, int sessionId) {
        this.versionCode = versionCode;
        this.clientAppContext = clientAppContext;
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // finishObjectHeader later writes the total size at this start position.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        // The context is written as a nested parcelable, and the final false means a null context
        // is left out rather than written as an empty field.
        SafeParcelWriter.writeParcelable(parcel, 2, clientAppContext, flags, false);
        SafeParcelWriter.writeInt(parcel, 3, sessionId);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
