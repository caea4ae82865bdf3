/*
 * Click listener that asks the fragment's NavController to navigate up. Any exception raised on
 * the way is swallowed, so the click never crashes the screen.
 */
package app.status.exposuretoken.listeners;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class NavigateUpClickListener implements View.OnClickListener {
    public final ExposureTokenDialogFragment fragment;

    public NavigateUpClickListener(final ExposureTokenDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ExposureTokenDialogFragment fragment = this.fragment;
        int initialIndex = ExposureTokenDialogFragment.initialIndex;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // NavHostFragment.findNavController throws IllegalStateException when the fragment has no
        // NavController, such as after it leaves its host; the empty catch turns that failure, and
        // any other, into a click that does nothing.
        try {
            Intrinsics.checkNotNullParameter(fragment, "$this$findNavController");
            NavController controller = NavHostFragment.findNavController(fragment);
            Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
            // The boolean result is dropped, so a click with no destination to return to has no
            // visible effect.
            controller.navigateUp();
        } catch (Exception e) {
            ;
        }

    }
}
