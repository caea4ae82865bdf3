// Stand-in for Google Nearby Messages (com.google.android.gms:play-services-nearby), which no registry
// serves here. Nearby hands out MessagesClients that share one in-process message board: a message
// published through any of them reaches the MessageListener of every subscription in this process
// made for another device (Context).
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.messages.MessagesClient;

public final class Nearby {
    private Nearby() {
    }

    public static MessagesClient getMessagesClient(Context context) {
        return new MessagesClient(context);
    }
}
