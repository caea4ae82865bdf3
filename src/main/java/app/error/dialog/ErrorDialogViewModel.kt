/*
 * Chooses which error dialog page to show, if any, from permission grant updates combined with the
 * location-enabled flow. Callers push permission lists through setPermissionStates.
 * dialogPageState folds them into a set of granted permissions, runs the repository checks in a
 * fixed priority order and emits the first matching page, or null. A page type passed in at
 * construction skips all of those checks. The result is exposed as LiveData tied to the view
 * model's scope.
 */
package app.error.dialog

import android.Manifest
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.audio.AppPermissions
import app.onboarding.ResourceStringInfo
import com.daldedex.novid.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.runningFold

class ErrorDialogViewModel(@JvmField val dialogRepository: DialogRepository,
                           @JvmField val pageType: DialogPageType?) : ViewModel() {
  /**
   * Evaluated once per view model, so the platform check is not repeated on every emission.
   */
  val isQOrAbove by lazy { dialogRepository.isAndroidQOrAbove() }
  /**
   * Static pages keyed by type; PRIVACY_POLICY has no entry because that page is built from the
   * remote policy.
   */
  private val dialogPages : Map<DialogPageType, DialogPageState>  = mapOf(
    DialogPageType.ERROR_MIC_PERMISSIONS to DialogPageState(
      DialogPageType.ERROR_MIC_PERMISSIONS,
      sectionStringId = R.string.multipage_error_header,
      titleStringId = R.string.multipage_permission_error_subheader,
      textDescriptionStringId = ResourceStringInfo(resourceId = R.string.microphone_permission_error_details, isHtml = true),
      primaryButtonStringId = R.string.onboarding_location_primary_button_android,
      secondaryButtonStringId = R.string.microphone_permission_error_secondary_button
    ),
    DialogPageType.ERROR_LOC_PERMISSIONS to DialogPageState(
      DialogPageType.ERROR_LOC_PERMISSIONS,
      sectionStringId = R.string.multipage_error_header,
      titleStringId = R.string.multipage_permission_error_subheader,
      textDescriptionStringId = ResourceStringInfo(resourceId = R.string.location_permission_error_details, isHtml = true),
      primaryButtonStringId = R.string.onboarding_location_primary_button_android
    ),
    DialogPageType.ANDROID_11_PERMISSIONS to DialogPageState(
      DialogPageType.ANDROID_11_PERMISSIONS,
      sectionStringId = R.string.multipage_error_header,
      titleStringId = R.string.multipage_permission_error_subheader,
      textDescriptionStringId = ResourceStringInfo(resourceId = R.string.location_permission_error_details, isHtml = true),
      primaryButtonStringId = R.string.onboarding_location_primary_button_android_11
    ),
    DialogPageType.ERROR_RESEARCH_AGREEMENT to DialogPageState(
      DialogPageType.ERROR_RESEARCH_AGREEMENT,
      sectionStringId = R.string.onboarding_research_header,
      titleStringId = R.string.onboarding_research_subheader,
      textDescriptionStringId = ResourceStringInfo(
        resourceId = R.string.onboarding_research_body,
        isHtml = true
      ),
      primaryButtonStringId = R.string.onboarding_research_primary_button_text,
      secondaryButtonStringId = R.string.onboarding_research_secondary_button_text
    ),
    DialogPageType.ERROR_POWER_EXEMPTION to DialogPageState(
      DialogPageType.ERROR_POWER_EXEMPTION,
      sectionStringId = R.string.power_exemption_popup_header,
      titleStringId = R.string.power_exemption_popup_subheader,
      textDescriptionStringId = ResourceStringInfo(
        resourceId = R.string.power_exemption_popup_description,
        isHtml = true
      ),
      primaryButtonStringId = R.string.power_exemption_popup_primary_button_text
    ),
    DialogPageType.ERROR_LOC_OFF to DialogPageState(
      DialogPageType.ERROR_LOC_OFF,
      sectionStringId = R.string.multipage_error_header,
      titleStringId = R.string.location_sensor_error_subheader,
      textDescriptionStringId = ResourceStringInfo(resourceId = R.string.location_sensor_error_details_android, isHtml = true),
      primaryButtonStringId = R.string.location_sensor_error_primary_button_android
    ),
    DialogPageType.ERROR_KILL_SWITCHED to DialogPageState(
      DialogPageType.ERROR_KILL_SWITCHED,
      sectionStringId = R.string.app_disabled_subheader,
      titleStringId = R.string.app_disabled_header,
      textDescriptionStringId = ResourceStringInfo(resourceId = R.string.app_disabled_body, isHtml = true),
      primaryButtonStringId = R.string.app_disabled_primary_button_text
    )
  )
  /**
   * Starts as null, so nothing flows downstream until setPermissionStates is first called.
   */
  val permissionStates = MutableStateFlow<List<Pair<String, Boolean>>?>(null)

  // Accumulates permission updates into the set of granted permissions, then picks the page to show
  val dialogPageState by lazy {
    permissionStates
      .filterNotNull()
      .runningFold<List<Pair<String, Boolean>>, Set<String>?>(null, { accumulator, permissions ->
        val value = accumulator.orEmpty().toMutableSet()
        // Within one list, a later pair for the same permission overrides an earlier one.
        permissions.forEach {
          if (it.second) value.add(it.first)
          else value.remove(it.first)
        }
        value.toSet()
      })
      .filterNotNull()
      .distinctUntilChanged()
      .combine(dialogRepository.acceptedFlow(), { permissions, accepted ->
        if (pageType !== null) return@combine dialogPages[pageType]
        // Checks run in priority order: kill switch, research agreement, privacy policy, location
        // permissions, background location, microphone, then location enabled.
        if (dialogRepository.isLocationKillSwitched())
          return@combine dialogPages[DialogPageType.ERROR_KILL_SWITCHED]
        if (!dialogRepository.isAgreementAccepted("20210901-irb-survey")) {
          return@combine dialogPages[DialogPageType.ERROR_RESEARCH_AGREEMENT]
        }
        if (!dialogRepository.isPrivacyPolicyAccepted()) {
          // If the repository returns no policy, this yields null and no page is shown.
          return@combine dialogRepository.getPrivacyPolicy()?.asPageState()
        }
        if (!permissions.containsAll(AppPermissions.locationPermissions.toList()))
          return@combine dialogPages[DialogPageType.ERROR_LOC_PERMISSIONS]
        // Applies only on Q and above, where background location is a separate permission.
        if (isQOrAbove && !permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
          return@combine dialogPages[DialogPageType.ANDROID_11_PERMISSIONS]
        if (dialogRepository.isResearchEnabled() &&
          !permissions.containsAll(AppPermissions.audioPermissions.toList())) {
          return@combine dialogPages[DialogPageType.ERROR_MIC_PERMISSIONS]
        }
        if (!accepted) return@combine dialogPages[DialogPageType.ERROR_LOC_OFF]
        // A null result means every check passed and no dialog page applies.
        null
      })
      .distinctUntilChanged()
      .asLiveData(viewModelScope.coroutineContext)
  }

  /**
   * StateFlow ignores a value equal to the current one, so pushing the same list again does not
   * trigger a new fold.
   */
  fun setPermissionStates(permissionStates: List<Pair<String, Boolean>>) {
    this.permissionStates.value = permissionStates
  }
}
