/*
 * A ListenerHolder notifier whose only effect is calling onExpired on the held PublishCallback; a
 * failed delivery is ignored.
 */
package app.nearby.messages;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.messages.PublishCallback;

/**
 * Tells a PublishCallback that its publication expired.
 */
public final class PublishCallbackNotifier implements ListenerHolder.Notifier<PublishCallback> {
    @Override
    public void notifyListener(PublishCallback callback) {
        callback.onExpired();
    }

    @Override
    public void onNotifyListenerFailed() {
    }
}
