package app.nearby.messages;

import android.content.Context;
import android.os.Looper;

public final class MessagesClientBuilder extends j.e.a.c.e.j.a.a_2 {
    @Override
    public final j.e.a.c.e.j.a.f_2 a(
            Context context,
            Looper looper,
            j.e.a.c.e.k.d settings,
            Object object,
            j.e.a.c.e.j.c connectionCallbacks,
            j.e.a.c.e.j.d failedListener) {
        // Unchecked cast. Any object other than an f_2 throws ClassCastException, and null passes
        // through.
        j.e.a.c.k.b.f_2 clientOptions = (j.e.a.c.k.b.f_2) object;
        return new MessagesClient(
                context, looper, connectionCallbacks, failedListener, settings, clientOptions);
    }
}
