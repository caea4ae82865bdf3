/*
 * Unregistration step keyed by a ListenerKey. The framework calls unregisterListener with a
 * connected client, and the wrapped operation sends the request with a result holder whose Status
 * completes the unregistration's Boolean task.
 */
package app.nearby.messages;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.common.api.internal.UnregisterListenerMethod;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SubscribeHolder extends UnregisterListenerMethod<MessagesClient, Object> {
    public final MessagesSession holder;
    public final MessagingOperation callback;

    public SubscribeHolder(MessagesSession session, ListenerHolder.ListenerKey key,
                           MessagingOperation operation) {
        super(key);
        this.holder = session;
        this.callback = operation;
    }

    /** Runs the operation; the service's status completes the unregistration's task. */
    @Override
    protected void unregisterListener(MessagesClient client, TaskCompletionSource<Boolean> source)
            throws RemoteException {
        // TaskResultCallback completes the source with null on success, so the Boolean task's
        // value is null rather than true.
        callback.execute(client, ListenerHolders.createListenerHolder(
                new TaskResultCallback(source), client.getLooper(), "ResultHolder"));
    }
}
