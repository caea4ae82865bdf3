/*
 * Ends a subscription. The listener wrapper and the status callback travel as binders, alongside
 * an optional pending intent, the caller's package and account names, a flag and the client app
 * context. All nine values go out as SafeParcel fields 1 to 9, and each nullable one is left out
 * when it is null.
 */
package app.nearby.messages;

import android.app.PendingIntent;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.messages.internal.ClientAppContext;

/**
 * Asks the service to end the subscription of a listener's wrapper; the status comes back through
 * the callback.
 */
public final class UnsubscribeRequest implements Parcelable {
    public final int versionCode;
    public final IInterface messageListener;
    public final IInterface callback;
    public final PendingIntent pendingIntent;
    public final int pendingIntentFlags;
    public final String packageName;
    public final String accountName;
    public final boolean flag8;
    public final ClientAppContext clientAppContext;

    public UnsubscribeRequest(int versionCode, IInterface messageListener, IInterface callback,
                              PendingIntent pendingIntent, int pendingIntentFlags, String packageName,
                              String accountName, boolean flag8, ClientAppContext clientAppContext) {
        this.versionCode = versionCode;
        this.messageListener = messageListener;
        this.callback = callback;
        this.pendingIntent = pendingIntent;
        this.pendingIntentFlags = pendingIntentFlags;
        this.packageName = packageName;
        this.accountName = accountName;
        this.flag8 = flag8;
        this.clientAppContext = clientAppContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        // Only the binder of each IInterface crosses the parcel. A null listener or callback
        // becomes a null binder, which the false flag leaves out, so the service sees that field
        // as absent.
        SafeParcelWriter.writeIBinder(parcel, 2, messageListener == null ? null : messageListener.asBinder(), false);
        SafeParcelWriter.writeIBinder(parcel, 3, callback == null ? null : callback.asBinder(), false);
        // The parcelling flags are passed on so that the pending intent is written with the same
        // flags as this object.
        SafeParcelWriter.writeParcelable(parcel, 4, pendingIntent, flags, false);
        SafeParcelWriter.writeInt(parcel, 5, pendingIntentFlags);
        SafeParcelWriter.writeString(parcel, 6, packageName, false);
        SafeParcelWriter.writeString(parcel, 7, accountName, false);
        // The boolean is written whether it is true or false, since it has no absent form here.
        SafeParcelWriter.writeBoolean(parcel, 8, flag8);
        SafeParcelWriter.writeParcelable(parcel, 9, clientAppContext, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
