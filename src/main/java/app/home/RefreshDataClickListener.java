package app.home;

import android.view.View;

import com.daldedex.novid.home.HomeFragment;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshDataClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public RefreshDataClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = this.fragment;
        Intrinsics.e(homeFragment, "this$0");
        HomeViewModel homeViewModel = homeFragment.getHomeViewModel();
        Objects.requireNonNull(homeViewModel);
        // Starts SelectNextChartJob without waiting for it, so the click returns immediately.
        n.x.n.b.a1.m.k1.c.o0(g.i.b.f_2.D(homeViewModel), null, null, new SelectNextChartJob(homeViewModel, null), 3, null);
    }
}
