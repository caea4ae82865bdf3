/*
 * Opens the status destination with an Explore flag set to true when clicked.
 */
package app.home;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;

import androidx.core.os.BundleKt;

import kotlin.Pair;

public final class ExploreClickListener implements View.OnClickListener {
  public ExploreClickListener(HomeFragment it) {
    homeFragment = it;
  }

  public final HomeFragment homeFragment;

  @Override
  public final void onClick(View it) {
    try {
      // The NavController lookup and the navigate call both sit inside the try, so a fragment
      // without a navigation host, or an unreachable destination, leaves the click doing nothing.
      NavController navController = NavHostFragment.findNavController(homeFragment);
      Pair[] pairs = new Pair[1];
      Boolean bool = Boolean.TRUE;
      pairs[0] = new Pair<>("Explore", bool);
      navController.navigate(R.id.navigation_status, BundleKt.bundleOf(pairs), null);
    } catch (Exception exception) {
      // navigation errors are ignored
    }
  }
}
