/*
 * Keeps the ViewPager2 on whatever page index the observed value names, so every change to that
 * index moves the pager.
 */
package app.onboarding;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.daldedex.novid.onboarding.OnboardingDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PageSelectObserver implements Observer {
    public final ViewPager2 viewPager;

    public PageSelectObserver(ViewPager2 viewPager2) {
        this.viewPager = viewPager2;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        ViewPager2 viewPager2 = this.viewPager;
        Integer num = (Integer) obj;
        // A null page fails this check and throws. setCurrentItem scrolls smoothly and does
        // nothing when the index equals the current item.
        Intrinsics.checkNotNullExpressionValue(num, "page");
        viewPager2.setCurrentItem(num.intValue());
    }
}
