/*
 * Observer that reports the progress of a remove operation with snackbars and leaves the page when
 * the operation completes. LOADING shows an indefinite message. FINISHED shows a short completion
 * message and navigates up. Any other state shows a short failure message.
 */
package app.community.announcements;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.R;
import com.daldedex.novid.communities.views.CommunityFragment;
import com.google.android.material.snackbar.Snackbar;

public final class RemoveStateObserver implements Observer {
    public final View view;
    public final CommunityFragment fragment;

    public RemoveStateObserver(View view, CommunityFragment communityFragment) {
        this.view = view;
        this.fragment = communityFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        View view = this.view;
        CommunityFragment communityFragment = this.fragment;
        OperationState statusLogItem = (OperationState) obj;
        // LOADING and FINISHED are handled explicitly. Every other value, null included, gets the
        // failure message.
        if (statusLogItem != OperationState.LOADING) {
            if (statusLogItem != OperationState.FINISHED) {
                // -1 is Snackbar.LENGTH_SHORT and -2 below is LENGTH_INDEFINITE, so the loading
                // message stays until a later snackbar replaces it.
                Snackbar.make(view, view.getResources().getText(R.string.community_page_toast_removing_failure), -1).show();
                return;
            }
            Snackbar.make(view, view.getResources().getText(R.string.community_page_toast_removing_complete), -1).show();
            try {
                // findNavController throws when no NavController is reachable from the fragment;
                // the exception is swallowed, so completion then only shows the snackbar.
                NavController navController = NavHostFragment.findNavController(communityFragment);
                navController.navigateUp();
            } catch (Exception unused) {
            }
        } else {
            Snackbar.make(view, view.getResources().getText(R.string.community_page_toast_start_removing), -2).show();
        }
    }
}
