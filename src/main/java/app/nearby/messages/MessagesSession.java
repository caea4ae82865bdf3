package app.nearby.messages;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.messages.MessagesOptions;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Messages API a client's publications and subscriptions go through, under its own session id;
 * MessagesClientBuilder makes the client that carries them to the service.
 */
public class MessagesSession extends GoogleApi<MessagesOptions> {
    public static final Api.ClientKey<MessagesClient> CLIENT_KEY = new Api.ClientKey<>();
    @SuppressWarnings("unchecked")
    public static final Api<MessagesOptions> API =
            new Api<>("Nearby.MESSAGES_API", new MessagesClientBuilder(), CLIENT_KEY);
    private static final AtomicInteger NEXT_SESSION_ID = new AtomicInteger(1);

    public final int sessionId = NEXT_SESSION_ID.getAndIncrement();

    public MessagesSession(Context context, MessagesOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /** Unregisters the listener registered under the key. */
    public void removeListener(ListenerHolder.ListenerKey<?> key) {
        doUnregisterEventListener(key);
    }
}
