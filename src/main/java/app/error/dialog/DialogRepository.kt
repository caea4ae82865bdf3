/*
 * Abstracts the consent, agreement, privacy-policy, platform and kill-switch checks the error
 * dialog view model uses to choose a page, plus setters that record the user's choices.
 */
package app.error.dialog

import com.daldedex.novid.api.data.PrivacyPolicyJson
import kotlinx.coroutines.flow.Flow

interface DialogRepository {
  fun setConsent(consent: Boolean)
  fun setAgreementAccepted(agreementId: String, accepted: Boolean)
  fun isResearchEnabled(): Boolean
  fun acceptedFlow(): Flow<Boolean>
  fun saveAcceptedPrivacyPolicy(id: String)
  fun isPrivacyPolicyAccepted(): Boolean
  fun isAndroidQOrAbove(): Boolean
  fun isAgreementAccepted(agreementId: String): Boolean
  fun getPrivacyPolicy(): PrivacyPolicyJson?
  fun isLocationKillSwitched(): Boolean
}
