/*
 * Registration step for a listener. The framework calls registerListener with a connected client,
 * and the wrapped MessagingOperation sends the request with a result holder whose Status completes
 * the registration task.
 */
package app.nearby.messages;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.common.api.internal.RegisterListenerMethod;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PublishHolder extends RegisterListenerMethod<MessagesClient, Object>
{
    /**
     * The session the registration belongs to; registerListener does not read it.
     */
    public final MessagesSession holder;

    public final MessagingOperation callback;

    public PublishHolder(MessagesSession session, ListenerHolder listenerHolder, MessagingOperation operation)
    {
        super(listenerHolder);


        this.holder = session;
        this.callback = operation;
    }

    /** Runs the operation; the service's status completes the registration's task. */
    @Override
    protected void registerListener(MessagesClient client, TaskCompletionSource<Void> source)
            throws RemoteException {
        // The result holder is bound to the client's looper, so the task completes on that thread.
        callback.execute(client, ListenerHolders.createListenerHolder(
                new TaskResultCallback(source), client.getLooper(), "ResultHolder"));
    }
}
