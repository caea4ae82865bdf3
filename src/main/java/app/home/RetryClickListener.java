package app.home;

import android.view.View;

import com.daldedex.novid.home.HomeFragment;

/**
 * Same launch as LoadDataClickListener; each click starts a fresh NetworkChartPlayCoroutine and
 * does not cancel an earlier one.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final HomeFragment homeFragment;

    public RetryClickListener(HomeFragment homeFragment2) {
        this.homeFragment = homeFragment2;
    }

    @Override
    public final void onClick(View it) {
        HomeFragment homeFragment = this.homeFragment;
        // The view model is looked up at click time, not captured when the listener is built.
        HomeViewModel homeViewModel = homeFragment.getHomeViewModel();
        // Launches the coroutine in the view model's scope
        n.x.n.b.a1.m.k1.c.o0(g.i.b.f_2.D(homeViewModel), null, null, new NetworkChartPlayCoroutine(homeViewModel, null), 3, null);
    }
}
