// Stand-in for Google Nearby Messages' SubscribeCallback (com.google.android.gms:play-services-nearby),
// which no registry serves here: told when a subscription's time to live has run out.
package com.google.android.gms.nearby.messages;

public abstract class SubscribeCallback {
    public void onExpired() {
    }
}
