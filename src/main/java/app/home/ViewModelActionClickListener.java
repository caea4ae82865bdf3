package app.home;

import android.view.View;

import com.daldedex.novid.home.HomeFragment;

public final class ViewModelActionClickListener implements View.OnClickListener {
  public ViewModelActionClickListener(HomeFragment it) {
    homeFragment = it;
  }

  public final HomeFragment homeFragment;

  @Override
  public final void onClick(View it) {
    HomeViewModel viewModel = homeFragment.getHomeViewModel();
    // Each click creates a new ViewModelActionJob, and nothing here limits repeated clicks.
    n.x.n.b.a1.m.k1.c.o0(g.i.b.f_2.D(viewModel), null, null, new ViewModelActionJob(viewModel, null), 3, null);
  }
}
