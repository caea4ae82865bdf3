package app.home;

import android.view.View;

import androidx.lifecycle.ViewModelKt;

import com.daldedex.novid.home.HomeFragment;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Each click launches a new PlayPlaybackAction; nothing here waits for or cancels one already
 * running.
 */
public final class LoadDataClickListener implements View.OnClickListener {
    public final HomeFragment homeFragment;

    public LoadDataClickListener(HomeFragment homeFragment2) {
        this.homeFragment = homeFragment2;
    }

    @Override
    public final void onClick(View it) {
        HomeFragment homeFragment = this.homeFragment;
        // The view model is looked up at click time, not captured when the listener is built.
        HomeViewModel homeViewModel = homeFragment.getHomeViewModel();
        // Launches the coroutine in the view model's scope
        BuildersKt.launch(ViewModelKt.getViewModelScope(homeViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PlayPlaybackActionKt.PlayPlaybackAction(homeViewModel, continuation));
    }
}
