/*
 * Swipe-to-refresh callback for the status fragment: it first clears the fragment's web views,
 * then asks the explore model to reload all data.
 */
package app.status.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldedex.novid.status.StatusFragment;
import kotlin.jvm.internal.Intrinsics;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final StatusFragment fragment;

    public RefreshListener(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public final void onRefresh() {
        StatusFragment statusFragment = this.fragment;
        // Throws if the listener was built without a fragment.
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        statusFragment.clearWebViews();
        statusFragment.getExploreModel().refreshAllData();
    }
}
