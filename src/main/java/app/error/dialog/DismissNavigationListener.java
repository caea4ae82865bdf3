/*
 * Closes the dialog on click by navigating up from it, storing nothing. ErrorPageObserver attaches
 * it as the single close button when the view model has a page type set.
 */
package app.error.dialog;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.error.ErrorDialogFragment;

final public class DismissNavigationListener implements View.OnClickListener {
  final public ErrorDialogFragment dialog;

  public DismissNavigationListener(ErrorDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    final ErrorDialogFragment dialog = this.dialog;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    NavHostFragment.findNavController(dialog).navigateUp();
  }
}
