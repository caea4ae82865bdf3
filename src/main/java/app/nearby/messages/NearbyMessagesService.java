/*
 * Remote operations of the nearby messages service, each taking one request object.
 * NearbyMessagesServiceProxy sends each one as a one-way transaction, so none returns a result and
 * outcomes come back through callbacks.
 */
package app.nearby.messages;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.nearby.messages.internal.SubscribeRequest;

public interface NearbyMessagesService extends IInterface {
    void stopPublish(StopPublishRequest request) throws RemoteException;

    void unsubscribe(UnsubscribeRequest request) throws RemoteException;

    void subscribe(SubscribeRequest request) throws RemoteException;

    void publish(PublishRequest request) throws RemoteException;

    void registerCallback(RegisterCallbackRequest request) throws RemoteException;
}
