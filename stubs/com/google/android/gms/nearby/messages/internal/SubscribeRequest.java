// Stand-in for Google Nearby Messages' SubscribeRequest (com.google.android.gms:play-services-nearby),
// which no registry serves here: what a subscription asks of the service. The stand-in's Strategy
// and MessageFilter are not Parcelable, so the parcel carries the strategy's time to live and
// leaves the filter out.
package com.google.android.gms.nearby.messages.internal;

import android.app.PendingIntent;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.Strategy;

/**
 * Writes a subscription request as one SafeParcel object, with each field under its own id inside
 * a single object header. Unlike the library's SubscribeRequest, which has a CREATOR and can be
 * read back from a parcel, this stub can only write itself.
 */
public final class SubscribeRequest implements Parcelable {
    public final int versionCode;
    public final IInterface messageListener;
    public final Strategy strategy;
    public final IInterface callback;
    public final MessageFilter filter;
    public final PendingIntent pendingIntent;
    public final int pendingIntentFlags;
    public final String packageName;
    public final String accountName;
    public final byte[] hint;
    public final boolean flag11;
    public final IInterface subscribeCallback;
    public final boolean flag13;
    public final ClientAppContext clientAppContext;
    public final boolean flag15;
    public final int int16;
    public final int sessionId;

    public SubscribeRequest(int versionCode, IInterface messageListener, Strategy strategy,
                            IInterface callback, MessageFilter filter, PendingIntent pendingIntent,
                            int pendingIntentFlags, String packageName, String accountName, byte[] hint,
                            boolean flag11, IInterface subscribeCallback, boolean flag13,
                            ClientAppContext clientAppContext, boolean flag15, int int16, int sessionId) {
        this.versionCode = versionCode;
        this.messageListener = messageListener;
        this.strategy = strategy;
        this.callback = callback;
        this.filter = filter;
        this.pendingIntent = pendingIntent;
        this.pendingIntentFlags = pendingIntentFlags;
        this.packageName = packageName;
        this.accountName = accountName;
        this.hint = hint;
        this.flag11 = flag11;
        this.subscribeCallback = subscribeCallback;
        this.flag13 = flag13;
        this.clientAppContext = clientAppContext;
        this.flag15 = flag15;
        this.int16 = int16;
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        SafeParcelWriter.writeIBinder(parcel, 2, messageListener == null ? null : messageListener.asBinder(), false);
        SafeParcelWriter.writeInt(parcel, 3, strategy == null ? 0 : strategy.getTtlSeconds());
        SafeParcelWriter.writeIBinder(parcel, 4, callback == null ? null : callback.asBinder(), false);
        SafeParcelWriter.writeParcelable(parcel, 6, pendingIntent, flags, false);
        SafeParcelWriter.writeInt(parcel, 7, pendingIntentFlags);
        SafeParcelWriter.writeString(parcel, 8, packageName, false);
        SafeParcelWriter.writeString(parcel, 9, accountName, false);
        SafeParcelWriter.writeByteArray(parcel, 10, hint, false);
        SafeParcelWriter.writeBoolean(parcel, 11, flag11);
        SafeParcelWriter.writeIBinder(parcel, 12, subscribeCallback == null ? null : subscribeCallback.asBinder(), false);
        SafeParcelWriter.writeBoolean(parcel, 13, flag13);
        SafeParcelWriter.writeParcelable(parcel, 14, clientAppContext, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 15, flag15);
        SafeParcelWriter.writeInt(parcel, 16, int16);
        SafeParcelWriter.writeInt(parcel, 17, sessionId);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
