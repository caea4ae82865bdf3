/*
 * Marker binder interface for status callbacks; the matching proxy and stub implement it.
 */
package app.nearby.messages;

import android.os.IInterface;

public interface NearbyMessagesCallback extends
        IInterface {
}
