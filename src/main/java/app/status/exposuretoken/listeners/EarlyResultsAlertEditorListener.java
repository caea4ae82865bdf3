/*
 * Editor action listener that shows the same short early-results Snackbar as
 * EarlyResultsAlertClickListener. ExposureTokenButtonStateObserver puts it on the token field
 * while submission is disabled, so pressing the keyboard action key behaves like tapping the
 * disabled button.
 */
package app.status.exposuretoken.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daldedex.novid.R;
import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

public final class EarlyResultsAlertEditorListener implements TextView.OnEditorActionListener {
    final public View anchorView;

    final public ExposureTokenDialogFragment fragment;

    public EarlyResultsAlertEditorListener(View anchorView, ExposureTokenDialogFragment fragment) {
        this.anchorView = anchorView;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(final TextView it, int actionId, KeyEvent event) {
        View anchorView = this.anchorView;
        Fragment fragment = this.fragment;
        int initialIndex = ExposureTokenDialogFragment.initialIndex;
        Intrinsics.checkNotNullParameter(anchorView, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // -1 is Snackbar.LENGTH_SHORT, and getString throws if the fragment is detached.
        Snackbar.make(anchorView, fragment.getString(R.string.popup_official_results_early_alert), -1).show();
        // Returning false leaves the action unconsumed, so the TextView still runs its own default
        // handling for the action after the Snackbar is shown.
        return false;
    }
}
