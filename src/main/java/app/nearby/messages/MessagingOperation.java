package app.nearby.messages;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public interface MessagingOperation {
    /**
     * Runs one request against the client. The result is reported through resultHolder.
     */
    void execute(MessagesClient client, j.e.a.c.e.j.i.i_2<j.e.a.c.e.j.i.d<Status>> resultHolder) throws RemoteException;
}
