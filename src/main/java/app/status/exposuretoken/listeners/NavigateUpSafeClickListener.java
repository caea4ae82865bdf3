/*
 * Click listener that navigates up through the fragment's NavController and ignores any exception.
 * Its behavior matches NavigateUpClickListener, and each stores only the fragment it acts on.
 */
package app.status.exposuretoken.listeners;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class NavigateUpSafeClickListener implements View.OnClickListener {
    public final ExposureTokenDialogFragment fragment;

    public NavigateUpSafeClickListener(final ExposureTokenDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View it) {
        ExposureTokenDialogFragment fragment = this.fragment;
        int initialIndex = ExposureTokenDialogFragment.initialIndex;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // If the fragment has no NavController, findNavController throws IllegalStateException;
        // the empty catch below absorbs that failure along with any other exception.
        try {
            Intrinsics.checkNotNullParameter(fragment, "$this$findNavController");
            NavController controller = NavHostFragment.findNavController(fragment);
            Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
            // Returns false when nothing can be popped; the value is ignored, so such a click is a
            // silent no-op.
            controller.navigateUp();
        } catch (Exception e) {
        }

    }
}
