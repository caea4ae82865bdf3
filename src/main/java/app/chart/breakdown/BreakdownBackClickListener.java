/*
 * Handles a click on the breakdown popup's back control by asking the navigation controller that
 * owns the stored fragment to move up one destination.
 */
package app.chart.breakdown;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.home.views.interactions.barpopup.InteractionsChartBreakdownFragment;

import kotlin.jvm.internal.Intrinsics;

public final class BreakdownBackClickListener implements View.OnClickListener {
    public final InteractionsChartBreakdownFragment fragment;

    public BreakdownBackClickListener(InteractionsChartBreakdownFragment interactionsChartBreakdownFragment) {
        this.fragment = interactionsChartBreakdownFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        InteractionsChartBreakdownFragment interactionsChartBreakdownFragment = this.fragment;
        Intrinsics.checkNotNullParameter(interactionsChartBreakdownFragment, "this$0");
        Intrinsics.checkParameterIsNotNull(interactionsChartBreakdownFragment, "$this$findNavController");
        // findNavController walks up from the fragment to its NavHostFragment and throws
        // IllegalStateException when the fragment is not hosted in one.
        NavController navController = NavHostFragment.findNavController(interactionsChartBreakdownFragment);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        // The boolean returned by navigateUp() is dropped, so a click with no up destination
        // simply has no effect here.
        navController.navigateUp();
    }
}
