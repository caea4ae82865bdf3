/*
 * Sends each service request across the binder as a one-way transaction. obtainData prepares a
 * parcel, ParcelCodec writes the request into it, and transactOneway sends it under a fixed code.
 * Calls return without waiting, and results come back only through the callbacks the requests
 * carry.
 */
package app.nearby.messages;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.nearby.BaseProxy;
import com.google.android.gms.internal.nearby.ParcelCodec;
import com.google.android.gms.nearby.messages.internal.SubscribeRequest;

public final class NearbyMessagesServiceProxy extends BaseProxy implements NearbyMessagesService {
    public NearbyMessagesServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.nearby.messages.internal.INearbyMessagesService");
    }

    @Override
    public final void registerCallback(RegisterCallbackRequest request) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, request);
        // registerCallback uses code 1. Codes 1 to 4 and 9 must match the service's dispatch
        // codes, and this proxy sends none of codes 5 to 8.
        transactOneway(1, parcel);
    }

    @Override
    public final void publish(
            PublishRequest request) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, request);
        transactOneway(2, parcel);
    }

    @Override
    public final void subscribe(
            SubscribeRequest request) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, request);
        transactOneway(3, parcel);
    }

    @Override
    public final void unsubscribe(
            UnsubscribeRequest request) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, request);
        transactOneway(4, parcel);
    }

    @Override
    public final void stopPublish(
            StopPublishRequest request) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, request);
        // stopPublish uses code 9, not the next free number after 4.
        transactOneway(9, parcel);
    }
}
