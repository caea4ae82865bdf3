/*
 * Observer that reacts to the community link value. It first hides the progress bar. A non-blank
 * string then loads the community page; anything else shows an error snackbar on the toolbar and
 * navigates back.
 */
package app.community.link;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.daldedex.novid.R;
import com.daldedex.novid.communities.links.CommunityLinkFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;

import kotlin.text.StringsKt;

public final class LinkLoadObserver implements Observer {
    public final CommunityLinkFragment fragment;

    public LinkLoadObserver(CommunityLinkFragment communityLinkFragment) {
        this.fragment = communityLinkFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        CommunityLinkFragment communityLinkFragment = this.fragment;
        String str = (String) obj;
        // The bar is hidden before the branch, so it disappears on both the load and the error
        // path; a null bar is skipped.
        ContentLoadingProgressBar contentLoadingProgressBar = communityLinkFragment.getProgressBar();
        if (contentLoadingProgressBar != null) {
            contentLoadingProgressBar.hide();
        }
        // Only a non-null value that is not blank leads to loading; null or any other value takes
        // the error path.
        if (!(str == null || StringsKt.isBlank(str))) {
            // loadCommunityUrl is called without the value, so the string here only chooses
            // between loading and the error path.
            communityLinkFragment.loadCommunityUrl();
            return;
        }
        MaterialToolbar materialToolbar = communityLinkFragment.getToolbar();
        // Without a toolbar, neither the error message nor the back navigation happens, and the
        // page stays as it is.
        if (materialToolbar != null) {
            Snackbar.make(materialToolbar, communityLinkFragment.getString(R.string.could_not_load_community_url), -1).show();
            NavController navController = Navigation.findNavController(materialToolbar);
            navController.navigateUp();
        }
    }
}
