/*
 * Accepts the survey on click. It stores the agreement under a fixed key as accepted through the
 * view model's repository, then navigates up out of the dialog.
 */
package app.error.dialog;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.error.ErrorDialogFragment;

final public class SurveyAcceptListener implements View.OnClickListener {
  final public ErrorDialogFragment dialog;

  public SurveyAcceptListener(ErrorDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    final ErrorDialogFragment dialog = this.dialog;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    dialog.getViewModel().dialogRepository.setAgreementAccepted("20210901-irb-survey", true);
    NavHostFragment.findNavController(dialog).navigateUp();
  }
}
