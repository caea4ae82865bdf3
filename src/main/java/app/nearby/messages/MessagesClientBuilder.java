/*
 * Factory that the Api framework calls to build a MessagesClient. It passes through the context,
 * the looper, the connection callbacks, the client settings and the API options object.
 */
package app.nearby.messages;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.nearby.messages.MessagesOptions;

public final class MessagesClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings settings,
            Object object,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener failedListener) {
        // Unchecked cast. Any object other than a MessagesOptions throws ClassCastException, and null passes
        // through.
        MessagesOptions clientOptions = (MessagesOptions) object;
        // The argument order differs from buildClient's: the callbacks come before the settings.
        return new MessagesClient(
                context, looper, connectionCallbacks, failedListener, settings, clientOptions);
    }
}
