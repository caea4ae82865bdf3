package app.audio;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

public final class PermissionObserver implements g.p.c0 {
    public final MainActivity activity;

    @Override
    public final void a(final Object o) {
        final MainActivity activity = this.activity;
        final Boolean granted = (Boolean)o;
        // Only false navigates to the permission error screen. True does nothing, and null throws
        // on unboxing.
        if (!granted) {
            g.i.b.f_2.t(activity, R.id.nav_host_fragment).h(R.id.navigation_permission_error, null, null);
        }
    }

    public PermissionObserver(final MainActivity activity) {
        this.activity = activity;
    }
}
