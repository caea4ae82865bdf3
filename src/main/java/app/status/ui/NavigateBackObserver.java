package app.status.ui;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.status.StatusFragment;

import g.p.c0;

public final class NavigateBackObserver implements c0 {
    public final StatusFragment fragment;

    public NavigateBackObserver(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public final void a(Object o) {
        StatusFragment statusFragment = this.fragment;
        int i = StatusFragment.DEFAULT_INDEX;
        n.t.c.i_2.e(statusFragment, "this$0");
        // The first and last branches both call k() on the nav controller; the fragment handles
        // the event itself only when isExploreWebViewVisible is false and isRefreshLayoutVisible
        // is true.
        if (statusFragment.isExploreWebViewVisible()) {
            n.t.c.i_2.f(statusFragment, "$this$findNavController");
            NavController controller = NavHostFragment.findNavController(statusFragment);
            n.t.c.i_2.b(controller, "NavHostFragment.findNavController(this)");
            controller.k();
        } else if (statusFragment.isRefreshLayoutVisible()) {
            statusFragment.showRefreshLayout();
        } else {
            n.t.c.i_2.f(statusFragment, "$this$findNavController");
            NavController controller2 = NavHostFragment.findNavController(statusFragment);
            n.t.c.i_2.b(controller2, "NavHostFragment.findNavController(this)");
            controller2.k();
        }
    }
}
