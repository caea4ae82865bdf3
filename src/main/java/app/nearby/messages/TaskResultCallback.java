package app.nearby.messages;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Turns a result callback into task completion. Success completes with null; failure completes
 * with an ApiException wrapping the status.
 */
public final class TaskResultCallback
        implements BaseImplementation.ResultHolder {
    public final TaskCompletionSource resultSource;

    public TaskResultCallback(
            TaskCompletionSource taskSource) {
        this.resultSource = taskSource;
    }

    @Override
    public final void setResult(Object obj) {
        this.resultSource.setResult(null);
    }

    @Override
    public final void setFailedResult(Status status) {
        TaskCompletionSource taskSource = this.resultSource;
        taskSource.setException(new ApiException(status));
    }
}
