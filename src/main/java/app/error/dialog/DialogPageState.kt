/*
 * Describes one dialog page: its type, its string resources and an optional privacy policy.
 */
package app.error.dialog

import app.onboarding.ResourceStringInfo
import com.daldedex.novid.api.data.PrivacyPolicyJson

/**
 * Fields other than pageType default to null, so a page sets only the texts and buttons it shows.
 */
data class DialogPageState(
  @JvmField val pageType: DialogPageType,
  @JvmField val sectionStringId: Int? = null,
  @JvmField val titleStringId: Int? = null,
  @JvmField val textDescriptionStringId: ResourceStringInfo? = null,
  @JvmField val textDisclaimerStringId: ResourceStringInfo? = null,
  @JvmField val primaryButtonStringId: Int? = null,
  @JvmField val secondaryButtonStringId: Int? = null,
  @JvmField val privacyPolicy: PrivacyPolicyJson? = null,
)
