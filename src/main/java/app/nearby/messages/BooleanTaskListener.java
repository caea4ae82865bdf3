/*
 * Bridges a finished Boolean task into a TaskCompletionSource: success completes the source with a
 * null result, dropping the Boolean value, and failure passes the task's exception on unchanged.
 */
package app.nearby.messages;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BooleanTaskListener implements OnCompleteListener<Boolean> {
    /**
     * The source completed by onComplete; it is set once by the constructor.
     */
    public final TaskCompletionSource taskSource;

    public BooleanTaskListener(TaskCompletionSource source) {
        this.taskSource = source;
    }

    @Override
    public final void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            this.taskSource.setResult(null);
            return;
        }
        TaskCompletionSource taskSource = this.taskSource;
        taskSource.setException(task.getException());
    }
}
