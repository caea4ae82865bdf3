/*
 * Lets the back key step back through the onboarding dialog's pages instead of closing the dialog.
 * When the back key is released on any page after the first, it moves the view model one page
 * back. On the first page it consumes the key only while onboarding is unfinished.
 */
package app.onboarding;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.daldedex.novid.onboarding.OnboardingDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final OnboardingDialogFragment dialogFragment;

    public BackKeyListener(OnboardingDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        OnboardingDialogFragment onboardingDialogFragment = this.dialogFragment;
        Intrinsics.checkNotNullParameter(onboardingDialogFragment, "this$0");
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP, so only the release is handled.
        // Every other event, including the press of back, returns false and gets default handling.
        if (keyCode == 4 && keyEvent.getAction() == 1) {
            Integer currentPage = onboardingDialogFragment.getViewModel().pageIndexLive.getValue();
            // A null live page index counts as "not the first page", so the key is consumed even
            // if no page has been published yet.
            if (currentPage == null || currentPage.intValue() != 0) {
                OnboardingDialogViewModel viewModel = onboardingDialogFragment.getViewModel();
                if (((Number) viewModel.pageIndex.getValue()).intValue() > 0) {
                    viewModel.setPageIndex(((Number) viewModel.pageIndex.getValue()).intValue() - 1);
                }
                return true;
            }
            return !onboardingDialogFragment.getViewModel().repository.isOnboardingFinished();
        }
        return false;
    }
}
