/*
 * Turns swiping on the ViewPager2 off while the observed flag is true and back on when it is
 * false, so the flag works as a lock on user paging.
 */
package app.onboarding;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.daldedex.novid.onboarding.OnboardingDialogFragment;

public final class UserInputObserver implements Observer {
    public final ViewPager2 viewPager;

    public UserInputObserver(ViewPager2 viewPager2) {
        this.viewPager = viewPager2;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        ViewPager2 viewPager2 = this.viewPager;
        Boolean bool = (Boolean) obj;
        // Programmatic setCurrentItem calls still move the pager while swiping is disabled. A null
        // value fails when unboxed.
        viewPager2.setUserInputEnabled(!bool.booleanValue());
    }
}
