/*
 * Publish-callback binder stub that keeps the user's ListenerHolder. NO_OP_CALLBACK is the shared
 * notifier that PublishCallbackStub passes to that holder when a code 1 transaction arrives.
 */
package app.nearby.messages;

import com.google.android.gms.common.api.internal.ListenerHolder;

public class PublishCallback extends PublishCallbackStub {
    public static final ListenerHolder.Notifier<com.google.android.gms.nearby.messages.PublishCallback> NO_OP_CALLBACK =
            new PublishCallbackNotifier();
    public final ListenerHolder<com.google.android.gms.nearby.messages.PublishCallback> listener;

    public PublishCallback(
            ListenerHolder<com.google.android.gms.nearby.messages.PublishCallback> listener) {

        this.listener = listener;
    }
}
