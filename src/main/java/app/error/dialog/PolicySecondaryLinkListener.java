/*
 * Handles the secondary button of a privacy policy page. It may record acceptance and close the
 * dialog, then opens the policy's secondary link if present.
 */
package app.error.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.daldedex.novid.api.data.PrivacyPolicyJson;
import com.daldedex.novid.error.ErrorDialogFragment;

final public class PolicySecondaryLinkListener implements View.OnClickListener {
  final public ErrorDialogFragment dialog;
  final public PrivacyPolicyJson policy;

  public PolicySecondaryLinkListener(ErrorDialogFragment dialog, PrivacyPolicyJson policy) {
    this.dialog = dialog;
    this.policy = policy;
  }

  @Override
  public final void onClick(View v) {
    final ErrorDialogFragment dialog = this.dialog;
    final PrivacyPolicyJson policy = this.policy;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    // The secondary button acknowledges the policy only when the policy allows it
    final boolean cancel;
    // Unlike the primary button, unknown or null values do not save. Only secondary or any record
    // the policy id and close the dialog, so a value of primary, for example, leaves it open.
    if ("secondary".equals(policy.getAcknowledgeButton()) || "any".equals(policy.getAcknowledgeButton())) {
      dialog.getViewModel().dialogRepository.saveAcceptedPrivacyPolicy(policy.getId());
      cancel = true;
    } else {
      cancel = false;
    }

    if (cancel) {
      final Dialog dialog2 = dialog.getDialog();
      if (dialog2 != null) {
        dialog2.dismiss();
      }
    }

    // Runs whether or not the policy was accepted; a failure to start the view intent dismisses
    // the dialog.
    final String secondaryButtonURL = policy.getSecondaryButtonURL();
    if (secondaryButtonURL != null) {
      try{
        dialog.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(secondaryButtonURL)));
      } catch (Exception e) {
        final Dialog dialog2 = dialog.getDialog();
        if (dialog2 != null) {
          dialog2.dismiss();
        }
      }
    }
  }
}
