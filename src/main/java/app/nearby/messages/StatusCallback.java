package app.nearby.messages;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * The status callback a request carries: the service's answer goes to the request's result holder,
 * a success as its result and any other status as its failure.
 */
public final class StatusCallback extends NearbyMessagesCallbackStub {
    private final ListenerHolder<BaseImplementation.ResultHolder<Status>> resultHolder;

    public StatusCallback(ListenerHolder<BaseImplementation.ResultHolder<Status>> resultHolder) {
        this.resultHolder = resultHolder;
    }

    public void onStatus(final Status status) {
        resultHolder.notifyListener(new ListenerHolder.Notifier<BaseImplementation.ResultHolder<Status>>() {
            @Override
            public void notifyListener(BaseImplementation.ResultHolder<Status> holder) {
                if (status.isSuccess()) {
                    holder.setResult(status);
                } else {
                    holder.setFailedResult(status);
                }
            }

            @Override
            public void onNotifyListenerFailed() {
            }
        });
    }
}
