/*
 * Click handler for the error dialog that leaves it by navigating up through the navigation graph
 * that hosts the dialog.
 */
package app.error.dialog;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.error.ErrorDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class NavigateBackClickListener implements View.OnClickListener {
    public final ErrorDialogFragment dialog;

    public NavigateBackClickListener(ErrorDialogFragment errorDialogFragment) {
        this.dialog = errorDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        ErrorDialogFragment errorDialogFragment = this.dialog;
        Intrinsics.checkNotNullParameter(errorDialogFragment, "this$0");
        Intrinsics.checkNotNullParameter(errorDialogFragment, "$this$findNavController");
        // findNavController walks up from the dialog to the NavHostFragment that owns it, and
        // throws IllegalStateException if the dialog is not hosted in one.
        NavController navController = NavHostFragment.findNavController(errorDialogFragment);
        Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
        navController.navigateUp();
    }
}
