/*
 * Handles the primary button of a privacy policy page. It may record the policy as accepted and
 * close the dialog, then opens the policy's primary link if one is set.
 */
package app.error.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.daldedex.novid.api.data.PrivacyPolicyJson;
import com.daldedex.novid.error.ErrorDialogFragment;

final public class PolicyPrimaryLinkListener implements View.OnClickListener {
  final public ErrorDialogFragment dialog;
  final public PrivacyPolicyJson policy;

  public PolicyPrimaryLinkListener(ErrorDialogFragment dialog, PrivacyPolicyJson policy) {
    this.dialog = dialog;
    this.policy = policy;
  }

  @Override
  public final void onClick(View v) {
    final ErrorDialogFragment dialog = this.dialog;
    final PrivacyPolicyJson policy = this.policy;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    // The primary button acknowledges the policy unless only the secondary one may
    final String acknowledgeButton = policy.getAcknowledgeButton();
    // Only the value secondary skips saving and closing. Primary, any, null or any other value
    // saves the policy id, so a null acknowledge value, for example, still counts as accepted.
    boolean cancel = true;
    if ("primary".equals(acknowledgeButton) || "any".equals(acknowledgeButton)) {
      dialog.getViewModel().dialogRepository.saveAcceptedPrivacyPolicy(policy.getId());
    } else if ("secondary".equals(acknowledgeButton)) {
      cancel = false;
    } else {
      dialog.getViewModel().dialogRepository.saveAcceptedPrivacyPolicy(policy.getId());
    }

    if (cancel) {
      final Dialog dialog2 = dialog.getDialog();
      if (dialog2 != null) {
        dialog2.dismiss();
      }
    }

    // The link opens even when the dialog stays open. If starting the view intent throws, for
    // example when no app can handle the URL, the dialog is dismissed instead.
    final String primaryButtonUrl = policy.getPrimaryButtonUrl();
    if (primaryButtonUrl != null) {
      try {
        dialog.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(primaryButtonUrl)));
      } catch (Exception e) {
        final Dialog dialog2 = dialog.getDialog();
        if (dialog2 != null) {
          dialog2.dismiss();
        }
      }
    }
  }
}
