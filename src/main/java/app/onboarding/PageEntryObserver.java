/*
 * Sets the view model's forward-scroll lock when the observed integer becomes 0 and this
 * fragment's page is the one currently shown. The audio and fine-location permission pages, and
 * the background-location page on API 29 and up, stay locked until their permission is granted.
 * Every other page type is unlocked.
 */
package app.onboarding;

import android.content.Context;
import android.os.Build;

import app.audio.AppPermissions;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import java.util.Objects;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class PageEntryObserver implements Observer {
    public final OnboardingPagesFragment fragment;

    public PageEntryObserver(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        OnboardingPagesFragment onboardingPagesFragment = this.fragment;
        Integer num = (Integer) obj;
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "this$0");
        // Null and any value other than 0 are ignored, leaving the lock as it was.
        if (num != null && num.intValue() == 0) {
            OnboardingDialogViewModel viewModel = onboardingPagesFragment.getViewModel();
            OnboardingPageType pageType = onboardingPagesFragment.getPageType();
            Objects.requireNonNull(viewModel);
            Intrinsics.checkNotNullParameter(pageType, "pageType");
            // indexOf gives -1 for a page type missing from the visible pages, so such a page
            // cannot match a page index of 0 or more and never touches the lock. For example, with
            // this page at position 2 of the visible list, it acts only while pageIndex is 2.
            if (viewModel.getVisiblePages().indexOf(pageType) == ((Number) viewModel.pageIndex.getValue()).intValue()) {
                int ordinal = onboardingPagesFragment.getPageType().ordinal();
                if (ordinal != 3) {
                    if (ordinal != 4) {
                        if (ordinal != 5) {
                            onboardingPagesFragment.getViewModel().lockForwardScroll(false);
                            return;
                        } else if (Build.VERSION.SDK_INT >= 29) {
                            OnboardingDialogViewModel viewModel2 = onboardingPagesFragment.getViewModel();
                            Object companion = AppPermissions.Companion;
                            Context requireContext = onboardingPagesFragment.requireContext();
                            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                            // The lock is the negation of the grant: granted unlocks forward
                            // scrolling, not granted locks it.
                            viewModel2.lockForwardScroll(!new AppPermissions(requireContext).isGranted("android.permission.ACCESS_BACKGROUND_LOCATION"));
                            return;
                        } else {
                            return;
                        }
                    }
                    OnboardingDialogViewModel viewModel3 = onboardingPagesFragment.getViewModel();
                    Object companion2 = AppPermissions.Companion;
                    Context requireContext2 = onboardingPagesFragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
                    viewModel3.lockForwardScroll(!new AppPermissions(requireContext2).isGranted("android.permission.ACCESS_FINE_LOCATION"));
                    return;
                }
                OnboardingDialogViewModel viewModel4 = onboardingPagesFragment.getViewModel();
                Object companion3 = AppPermissions.Companion;
                Context requireContext3 = onboardingPagesFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext3, "requireContext()");
                viewModel4.lockForwardScroll(!new AppPermissions(requireContext3).isGranted("android.permission.RECORD_AUDIO"));
            }
        }
    }
}
