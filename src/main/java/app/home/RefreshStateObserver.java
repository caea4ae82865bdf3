/*
 * Mirrors the refresh status onto the swipe-to-refresh spinner, but only after the fragment has
 * been resumed at least once and only when a refresh layout was supplied.
 */
package app.home;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.refresh.data.RefreshStatus;
import com.daldedex.novid.home.HomeFragment;

public final class RefreshStateObserver implements Observer {
  public final HomeFragment homeFragment;
  public final SwipeRefreshLayout refreshLayout;

  public RefreshStateObserver(HomeFragment homeFragment2, SwipeRefreshLayout swipeRefreshLayout) {
    this.homeFragment = homeFragment2;
    this.refreshLayout = swipeRefreshLayout;
  }

  @Override
  public final void onChanged(Object obj) {
    HomeFragment homeFragment2 = this.homeFragment;
    SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
    RefreshStatus refreshStatus = (RefreshStatus) obj;
    // Statuses that arrive before the first resume are dropped, not queued; the next status
    // delivered after that sets the spinner.
    if (homeFragment2.isResumedOnce && swipeRefreshLayout != null) {
      // Only REFRESHING shows the spinner; any other status, including null, hides it.
      swipeRefreshLayout.setRefreshing(refreshStatus == RefreshStatus.REFRESHING);
    }
  }
}
