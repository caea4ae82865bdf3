/*
 * Navigates from the home screen to the community link destination when clicked. It passes the URL
 * from the UpdateUserResponseJson captured at construction, together with a flag set to true under
 * the auth key.
 */
package app.home;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.R;
import com.daldedex.novid.api.data.UpdateUserResponseJson;
import com.daldedex.novid.home.HomeFragment;

import androidx.core.os.BundleKt;

import kotlin.Pair;

public final class CommunityLinkClickListener implements View.OnClickListener {
  public CommunityLinkClickListener(HomeFragment it, UpdateUserResponseJson response) {
    homeFragment = it;
    updateResponse = response;
  }

  public final HomeFragment homeFragment;
  public final UpdateUserResponseJson updateResponse;

  @Override
  public final void onClick(View it) {
    NavController navController = NavHostFragment.findNavController(homeFragment);
    Pair[] pairs = new Pair[2];
    Boolean bool = Boolean.TRUE;
    pairs[0] = new Pair<>("com.daldedex.novid.KEY_COMMUNITY_LINK_NEEDS_AUTH", bool);
    // The URL is read at click time, not at construction, so it comes from the response object as
    // it stands when the user taps.
    String url = updateResponse.getLink().getUrl();
    pairs[1] = new Pair<>("com.daldedex.novid.KEY_COMMUNITY_LINK_URL", url);
    navController.navigate(R.id.navigation_community_link, BundleKt.bundleOf(pairs), null);
  }
}
