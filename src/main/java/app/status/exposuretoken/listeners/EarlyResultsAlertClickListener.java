/*
 * Click listener that shows a short Snackbar with the fragment's early-results alert text,
 * anchored to a stored view. ExposureTokenButtonStateObserver sets it on the submit button while
 * submission is disabled, so a tap explains the wait instead of submitting.
 */
package app.status.exposuretoken.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.daldedex.novid.R;
import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

public final class EarlyResultsAlertClickListener implements View.OnClickListener {
    /**
     * View the Snackbar attaches to; it is held from construction until the click.
     */
    final public View anchorView;
    final public ExposureTokenDialogFragment fragment;

    public EarlyResultsAlertClickListener(View anchorView, ExposureTokenDialogFragment fragment) {
        this.anchorView = anchorView;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View it) {
        View anchorView = this.anchorView;
        Fragment fragment = this.fragment;
        int initialIndex = ExposureTokenDialogFragment.initialIndex;
        // Each check throws if its captured reference is null, so a listener built with a null
        // view or fragment fails at click time instead of inside Snackbar.make.
        Intrinsics.checkNotNullParameter(anchorView, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // -1 is Snackbar.LENGTH_SHORT; getString needs the fragment attached to a context and
        // throws IllegalStateException otherwise.
        Snackbar.make(anchorView, fragment.getString(R.string.popup_official_results_early_alert), -1).show();

    }
}
