// Stand-in for Google Nearby Messages' MessageListener (com.google.android.gms:play-services-nearby),
// which no registry serves here: told when a published message is found and when it is gone.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {
    public void onFound(Message message) {
    }

    public void onLost(Message message) {
    }
}
