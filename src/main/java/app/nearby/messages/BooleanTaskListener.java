package app.nearby.messages;

public final class BooleanTaskListener implements j.e.a.c.n.c<Boolean> {
    public final j.e.a.c.n.h_2 taskSource;

    public BooleanTaskListener(j.e.a.c.n.h_2 source) {
        this.taskSource = source;
    }

    @Override
    public final void a(j.e.a.c.n.g_2<Boolean> task) {
        // The Boolean value is dropped. Success completes with null; failure forwards the task's
        // exception.
        if (task.r()) {
            this.taskSource.a_4.v(null);
            return;
        }
        j.e.a.c.n.h_2 taskSource = this.taskSource;
        taskSource.a_4.u(task.m());
    }
}
