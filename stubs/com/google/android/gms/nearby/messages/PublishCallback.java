// Stand-in for Google Nearby Messages' PublishCallback (com.google.android.gms:play-services-nearby),
// which no registry serves here: told when a publication's time to live has run out.
package com.google.android.gms.nearby.messages;

public abstract class PublishCallback {
    public void onExpired() {
    }
}
