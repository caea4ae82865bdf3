package app.status.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldedex.novid.status.StatusFragment;

import app.refresh.data.RefreshStatus;
import g.p.c0;

public final class RefreshStateObserver implements c0 {
    public final StatusFragment fragment;

    public RefreshStateObserver(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public final void a(Object o) {
        RefreshStatus refreshStatus = (RefreshStatus) o;
        int i = StatusFragment.DEFAULT_INDEX;
        n.t.c.i_2.e(this.fragment, "this$0");
        // A null status maps to -1. Only a status that maps to 1 turns the spinner on; every other
        // value, null included, turns it off.
        if ((refreshStatus == null ? -1 : StatusFragment.StatusMapping.$SwitchMap$j$c$a$p0$f0$c[refreshStatus.ordinal()]) == 1) {
            SwipeRefreshLayout swipeRefreshLayout = this.fragment.refreshLayout;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
                return;
            }
            return;
        }
        SwipeRefreshLayout swipeRefreshLayout2 = this.fragment.refreshLayout;
        if (swipeRefreshLayout2 != null) {
            swipeRefreshLayout2.setRefreshing(false);
        }
    }
}
