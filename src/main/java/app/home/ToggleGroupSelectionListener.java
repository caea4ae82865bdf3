/*
 * Forwards the toggle group's selection to the home view model's chart index flow.
 */
package app.home;

import com.daldedex.novid.home.HomeFragment;
import com.google.android.material.button.MaterialButtonToggleGroup;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleGroupSelectionListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final HomeFragment fragment;

    public ToggleGroupSelectionListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        HomeFragment homeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        // Uncheck callbacks are ignored, so only the newly checked button writes a value. The
        // value stored is that button's view id.
        if (isChecked) {
            homeFragment.getHomeViewModel().getChartIndexFlow().setValue(checkedId);
        }
    }
}
