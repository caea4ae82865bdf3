/*
 * Observer that mirrors RefreshStatus values onto the fragment's SwipeRefreshLayout spinner.
 */
package app.status.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldedex.novid.status.StatusFragment;

import app.refresh.data.RefreshStatus;
import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class RefreshStateObserver implements Observer<Object> {
    public final StatusFragment fragment;

    public RefreshStateObserver(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public final void onChanged(Object o) {
        // The cast throws ClassCastException if the source emits anything but a RefreshStatus; a
        // null value passes the cast.
        RefreshStatus refreshStatus = (RefreshStatus) o;
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        // Only REFRESHING turns the spinner on; every other value, null included, turns it off.
        if (refreshStatus == RefreshStatus.REFRESHING) {
            // Read at each emission, so if the refresh layout is null at that moment the value is
            // dropped and this observer does not apply it later.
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
