/*
 * Declines the survey on click. It stores false under the same fixed agreement key that
 * SurveyAcceptListener writes true to, then navigates up out of the dialog.
 */
package app.error.dialog;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.error.ErrorDialogFragment;

final public class SurveyDeclineListener implements View.OnClickListener {
  final public ErrorDialogFragment dialog;

  public SurveyDeclineListener(ErrorDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    final ErrorDialogFragment dialog = this.dialog;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    dialog.getViewModel().dialogRepository.setAgreementAccepted("20210901-irb-survey", false);
    NavHostFragment.findNavController(dialog).navigateUp();
  }
}
