/*
 * Swipe-to-refresh handler for the home screen. It sets the fragment's isResumedOnce flag and then
 * asks the shared view model to reload all data.
 */
package app.home;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldedex.novid.home.HomeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final HomeFragment fragment;

    public HomeRefreshListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onRefresh() {
        HomeFragment homeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        homeFragment.isResumedOnce = true;
        homeFragment.getSharedViewModel().refreshAllData();
    }
}
