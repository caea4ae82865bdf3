/*
 * Click handler on the home screen that launches the home view model's SelectNextChartAction
 * coroutine.
 */
package app.home;

import android.view.View;

import androidx.lifecycle.ViewModelKt;

import com.daldedex.novid.home.HomeFragment;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshDataClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public RefreshDataClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        HomeViewModel homeViewModel = homeFragment.getHomeViewModel();
        Objects.requireNonNull(homeViewModel);
        // Starts SelectNextChartAction without waiting for it, so the click returns immediately.
        BuildersKt.launch(ViewModelKt.getViewModelScope(homeViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SelectNextChartActionKt.SelectNextChartAction(homeViewModel, continuation));
    }
}
