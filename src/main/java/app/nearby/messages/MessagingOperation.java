/*
 * One remote call against a connected MessagesClient; the result holder receives the service's
 * Status, which the holder classes turn into task completion.
 */
package app.nearby.messages;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.ListenerHolder;

public interface MessagingOperation {
    void execute(MessagesClient client, ListenerHolder<BaseImplementation.ResultHolder<Status>> resultHolder) throws RemoteException;
}
