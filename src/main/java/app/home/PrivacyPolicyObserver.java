/*
 * Reacts to each update-user response. It shows or hides a link button, then, if the response
 * carries a privacy policy, decides whether to send the user to the permission error screen. The
 * privacy policy check runs first and the research agreement check second; the first that fails
 * navigates and returns, so at most one navigation happens per response. When both pass, only a
 * remote log entry is written.
 */
package app.home;

import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.debuglog.DebugLog;
import com.daldedex.novid.R;
import com.daldedex.novid.api.data.PrivacyPolicyJson;
import com.daldedex.novid.api.data.UpdateUserResponseJson;
import com.daldedex.novid.home.HomeFragment;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPolicyObserver implements Observer {
    public final MaterialButton linkButton;
    public final HomeFragment homeFragment;

    public PrivacyPolicyObserver(MaterialButton materialButton, HomeFragment homeFragment) {
        this.linkButton = materialButton;
        this.homeFragment = homeFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        HomeFragment homeFragment = this.homeFragment;
        UpdateUserResponseJson updateUserResponse = (UpdateUserResponseJson) obj;
        Button linkButtonSymlink = this.linkButton;

        // The button is shown only when showLink is exactly TRUE and a link object exists; a null
        // response, a null or false flag, or a missing link all hide it.
        if (Intrinsics.areEqual(updateUserResponse == null ? null : updateUserResponse.getShowLink(), Boolean.TRUE) && updateUserResponse.getLink() != null) {
            linkButtonSymlink.setVisibility(View.VISIBLE);
            linkButtonSymlink.setText(updateUserResponse.getLink().getTitle());
            // A new CommunityLinkClickListener is set on every qualifying update, replacing the
            // previous one, so clicks always use the latest response.
            linkButtonSymlink.setOnClickListener(new CommunityLinkClickListener(homeFragment, updateUserResponse));
        } else {
            linkButtonSymlink.setVisibility(View.GONE);
        }

        if (updateUserResponse != null) {
            PrivacyPolicyJson privacyPolicyFromServer = updateUserResponse.getPrivacyPolicy();
            if (privacyPolicyFromServer != null) {
                HomeViewModel agreementViewModel = homeFragment.getHomeViewModel();
                String idOfPrivacyFromServer = privacyPolicyFromServer.getId();

                boolean notAcceptedPrivacyPolicy;
                // When there is no stored device id and the first dialog is set to be skipped, the
                // server's policy id is saved as accepted and this response shows no dialog.
                if (agreementViewModel.repository.getDeviceId() == null && agreementViewModel.repository.shouldSkipFirstPrivacyPolicyDialog()) {
                    agreementViewModel.repository.setLastAcceptedPrivacyPolicy(idOfPrivacyFromServer);
                    notAcceptedPrivacyPolicy = false;
                } else {
                    // Otherwise the policy counts as not accepted when the repository's
                    // getDeviceId value differs from the server's policy id. Intrinsics.areEqual
                    // treats two nulls as equal and a null against a non-null value as different.
                    notAcceptedPrivacyPolicy = !Intrinsics.areEqual(agreementViewModel.repository.getDeviceId(), idOfPrivacyFromServer);
                }
                if (notAcceptedPrivacyPolicy) {
                    DebugLog debugLog = DebugLog.INSTANCE;
                    DebugLog.logRemote(DebugLog.colorAmber, new StringBuilder("User has not accepted privacy policy! (ID: ").append(privacyPolicyFromServer.getId()).append(")  Showing dialog").toString());
                    NavController navController = NavHostFragment.findNavController(homeFragment);
                    navController.navigate(R.id.navigation_permission_error, null, null);
                    return;
                }
                HomeViewModel agreementViewModel2 = homeFragment.getHomeViewModel();
                boolean notAcceptedResearchAgreement;
                // The research agreement is checked only while Bluetooth is enabled in the
                // repository; with Bluetooth off, this check passes.
                if (agreementViewModel2.repository.isBluetoothEnabled() && !agreementViewModel2.repository.isAgreementAccepted("20210901-irb-survey")) {
                    notAcceptedResearchAgreement = true;
                } else {
                    notAcceptedResearchAgreement = false;
                }
                if (notAcceptedResearchAgreement) {
                    DebugLog debugLog = DebugLog.INSTANCE;
                    DebugLog.logRemote(DebugLog.colorAmber, "User has not accepted research agreement (ID: 20210901-irb-survey)  Showing dialog");
                    NavController navController = NavHostFragment.findNavController(homeFragment);
                    // Goes to the same destination as the privacy policy branch, so the screen
                    // reached does not show which check failed.
                    navController.navigate(R.id.navigation_permission_error, null, null);
                    return;
                }
                DebugLog debugLog = DebugLog.INSTANCE;
                // Reached only when both checks pass; nothing is shown on screen, and the result
                // is only logged.
                DebugLog.logRemote(DebugLog.colorGreen, new StringBuilder("User has already accepted the latest privacy policy (ID: ").append(privacyPolicyFromServer.getId()).append(')').toString());
            }
        }
    }
}
