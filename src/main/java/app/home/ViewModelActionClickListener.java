/*
 * On click, launches a SelectPreviousChartAction coroutine in the home view model's scope, so the
 * work is tied to the view model rather than the fragment.
 */
package app.home;

import android.view.View;

import androidx.lifecycle.ViewModelKt;

import com.daldedex.novid.home.HomeFragment;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ViewModelActionClickListener implements View.OnClickListener {
  public ViewModelActionClickListener(HomeFragment it) {
    homeFragment = it;
  }

  public final HomeFragment homeFragment;

  @Override
  public final void onClick(View it) {
    // The view model is fetched at click time from the fragment captured at construction.
    HomeViewModel viewModel = homeFragment.getHomeViewModel();
    // Each click launches a new SelectPreviousChartAction, and nothing here limits repeated clicks.
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SelectPreviousChartActionKt.SelectPreviousChartAction(viewModel, continuation));
  }
}
