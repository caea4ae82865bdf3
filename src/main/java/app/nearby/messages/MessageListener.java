/*
 * Marker binder interface for message listeners; its proxy and stub implement it.
 */
package app.nearby.messages;

import android.os.IInterface;

public interface MessageListener extends IInterface {
}
