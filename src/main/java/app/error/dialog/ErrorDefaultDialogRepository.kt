/*
 * Backs the dialog repository with the app's settings stores. Consent and agreement setters go to
 * the shared settings repository, privacy-policy and kill-switch reads go to a SettingsStore built
 * from the context, and location state comes from LocationStatus. The shared settings and location
 * objects are process-wide instances, created on first construction and reused afterwards. The
 * companion instance lets callers share one repository.
 */
package app.error.dialog

import android.content.Context
import android.os.Build
import app.audio.DeviceUtils
import app.location.LocationStatus
import app.prefs.SettingsStore
import com.daldedex.novid.settings.data2.SettingsSharedRepository
import com.daldedex.novid.api.data.PrivacyPolicyJson
import kotlinx.coroutines.flow.Flow

class ErrorDefaultDialogRepository(context: Context) : DialogRepository {
  private val settingsRepository: SettingsSharedRepository
  private val locationRepository: LocationStatus
  private val privacyPolicyRepository: SettingsStore

  /**
   * Each singleton is created with this context only if none exists yet, so the context passed to
   * a later construction is not used for them.
   */
  init {
    if (SettingsSharedRepository.instance == null) {
      SettingsSharedRepository.instance = SettingsSharedRepository(context)
    }
    settingsRepository = SettingsSharedRepository.instance!!
    if (LocationStatus.instance == null) LocationStatus.instance = LocationStatus(context)
    locationRepository = LocationStatus.instance!!
    privacyPolicyRepository = SettingsStore(context)
  }

  /**
   * The location-enabled flow is read once, on first request, and the same flow is returned on
   * every later call.
   */
  private val locationEnabledFlow: Flow<Boolean> by lazy { locationRepository.isLocationEnabled }

  override fun acceptedFlow(): Flow<Boolean> {
    return locationEnabledFlow
  }

  override fun setConsent(consent: Boolean) {
    settingsRepository.setManaged(consent)
  }

  override fun setAgreementAccepted(agreementId: String, accepted: Boolean) {
    settingsRepository.setCommunityNotify(agreementId, accepted)
  }

  override fun isResearchEnabled(): Boolean {
    return settingsRepository.observePushState().value
  }

  override fun saveAcceptedPrivacyPolicy(id: String) {
    DeviceUtils.putStringPref(
      privacyPolicyRepository.prefs,
      "com.daldedex.novid.lastAcceptedPrivacyPolicy",
      id
    )
  }

  override fun isPrivacyPolicyAccepted(): Boolean {
    val lastAcceptedPrivacyPolicy = privacyPolicyRepository.lastAcceptedPrivacyPolicy
    val latestPrivacyPolicyId = privacyPolicyRepository.remoteTrigger?.privacyPolicy?.id
    // With no remote policy there is nothing to accept.
    return latestPrivacyPolicyId == null || lastAcceptedPrivacyPolicy == latestPrivacyPolicyId
  }

  override fun isAndroidQOrAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
  }

  /**
   * Counts as accepted whenever the key exists in the prefs, whatever value is stored under it.
   */
  override fun isAgreementAccepted(agreementId: String): Boolean {
    return privacyPolicyRepository.prefs.contains(agreementId)
  }

  override fun getPrivacyPolicy(): PrivacyPolicyJson? {
    return privacyPolicyRepository.remoteTrigger?.privacyPolicy
  }

  override fun isLocationKillSwitched(): Boolean {
    return privacyPolicyRepository.killSwitchEnabled
  }

  companion object {
    var instance: ErrorDefaultDialogRepository? = null
  }
}
