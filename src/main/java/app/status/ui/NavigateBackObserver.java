/*
 * Observer that treats every emitted value as a back request for the status fragment and ignores
 * the value itself; it chooses between leaving the destination and restoring the fragment's
 * refresh layout, depending on which of the fragment's views is showing.
 */
package app.status.ui;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.status.StatusFragment;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class NavigateBackObserver implements Observer<Object> {
    public final StatusFragment fragment;

    public NavigateBackObserver(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public final void onChanged(Object o) {
        StatusFragment statusFragment = this.fragment;
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        // The first and last branches both call navigateUp() on the nav controller; the fragment
        // handles the event itself only when isExploreWebViewVisible is false and
        // isRefreshLayoutHidden is true.
        if (statusFragment.isExploreWebViewVisible()) {
            Intrinsics.checkNotNullParameter(statusFragment, "$this$findNavController");
            NavController controller = NavHostFragment.findNavController(statusFragment);
            Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
            controller.navigateUp();
        } else if (statusFragment.isRefreshLayoutHidden()) {
            // No web view is visible but the list is hidden, so the back request is consumed here
            // and this destination stays on the back stack.
            statusFragment.showRefreshLayout();
        } else {
            // Nothing is overlaid on the list, so back pops this destination.
            Intrinsics.checkNotNullParameter(statusFragment, "$this$findNavController");
            NavController controller2 = NavHostFragment.findNavController(statusFragment);
            Intrinsics.checkNotNullExpressionValue(controller2, "NavHostFragment.findNavController(this)");
            controller2.navigateUp();
        }
    }
}
