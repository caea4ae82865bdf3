/*
 * Handles a decline click on the consent page. It records consent as false through the dialog view
 * model's repository, then leaves the dialog by navigating up from it.
 */
package app.error.dialog;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.error.ErrorDialogFragment;

final public class ConsentDeclineListener implements View.OnClickListener {
  final public ErrorDialogFragment dialog;

  public ConsentDeclineListener(ErrorDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    final ErrorDialogFragment dialog = this.dialog;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    dialog.getViewModel().dialogRepository.setConsent(false);
    NavHostFragment.findNavController(dialog).navigateUp();
  }
}
