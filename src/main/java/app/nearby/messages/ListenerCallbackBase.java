/*
 * Marker binder interface with no methods; PublishCallbackStub implements it for publish
 * callbacks.
 */
package app.nearby.messages;

import android.os.IInterface;

public interface ListenerCallbackBase
        extends IInterface {
}
