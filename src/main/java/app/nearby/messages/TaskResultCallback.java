package app.nearby.messages;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/**
 * Turns a result callback into task completion. Success completes with null; failure completes
 * with an ApiException wrapping the status.
 */
public final class TaskResultCallback
        implements j.e.a.c.e.j.i.d {
    public final j.e.a.c.n.h_2 resultSource;

    public TaskResultCallback(
            j.e.a.c.n.h_2 taskSource) {
        this.resultSource = taskSource;
    }

    @Override
    public final void a(Object obj) {
        this.resultSource.a_4.v(null);
    }

    @Override
    public final void b(Status status) {
        j.e.a.c.n.h_2 taskSource = this.resultSource;
        taskSource.a_4.u(new ApiException(status));
    }
}
