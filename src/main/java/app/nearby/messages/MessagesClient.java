/*
 * Connects to the Nearby Messages service through GmsClient and turns the bound IBinder into a
 * NearbyMessagesService. One descriptor string is used both to look for an implementation in this
 * process and as the descriptor this client reports, while the start action names the service to
 * bind.
 */
package app.nearby.messages;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.nearby.messages.MessagesOptions;

/**
 * The client MessagesClientBuilder makes: it binds the Nearby Messages service and keeps the
 * wrapper of each subscribed listener in its registry.
 */
public class MessagesClient extends GmsClient<NearbyMessagesService> {
    private static final String SERVICE_DESCRIPTOR =
            "com.google.android.gms.nearby.messages.internal.INearbyMessagesService";
    /** The service id this client asks for when it binds. */
    private static final int SERVICE_ID = 62;

    /**
     * Created with the client, so the wrappers it holds last only as long as this client.
     */
    public final ListenerRegistry registry = new ListenerRegistry();

    public MessagesClient(Context context, Looper looper,
                          GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                          GoogleApiClient.OnConnectionFailedListener failedListener,
                          ClientSettings settings, MessagesOptions options) {
        super(context, looper, SERVICE_ID, settings, connectionCallbacks, failedListener);
    }

    @Override
    protected NearbyMessagesService createServiceInterface(IBinder binder) {
        // No binder means no service object, rather than a proxy around null.
        if (binder == null) {
            return null;
        }
        // A service living in this process is used as it is; any other binder is wrapped in a
        // proxy.
        IInterface local = binder.queryLocalInterface(SERVICE_DESCRIPTOR);
        return local instanceof NearbyMessagesService
                ? (NearbyMessagesService) local : new NearbyMessagesServiceProxy(binder);
    }

    @Override
    protected String getServiceDescriptor() {
        return SERVICE_DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.nearby.messages.service.NearbyMessagesService.START";
    }
}
