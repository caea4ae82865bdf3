// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (com.google.firebase:firebase-dynamic-links),
// which no registry serves here: the deep link a dynamic link carried, as FirebaseDynamicLinks hands
// it back.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final String deepLink;

    /** The library's own constructor; of its values the app reads only the deep link. */
    public PendingDynamicLinkData(String deepLink, int minVersion, long clickTimestamp, Uri redirectUrl) {
        this.deepLink = deepLink;
    }

    public Uri getLink() {
        return deepLink == null ? null : Uri.parse(deepLink);
    }
}
