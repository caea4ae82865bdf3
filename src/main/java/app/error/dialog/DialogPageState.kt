package app.error.dialog

import app.onboarding.ResourceStringInfo
import com.daldedex.novid.api.data.PrivacyPolicyJson

/**
 * All fields but pageType default to null, so each page sets only the strings it uses.
 */
data class DialogPageState(
  val pageType: DialogPageType,
  val sectionStringId: Int? = null,
  val titleStringId: Int? = null,
  val textDescriptionStringId: ResourceStringInfo? = null,
  val textDisclaimerStringId: ResourceStringInfo? = null,
  val primaryButtonStringId: Int? = null,
  val secondaryButtonStringId: Int? = null,
  val privacyPolicy: PrivacyPolicyJson? = null,
)
