/*
 * Holds a privacy-policy dialog page read from JSON: required text, image and flags, optional
 * headers and button links.
 */
package com.daldedex.novid.api.data

import app.error.dialog.DialogPageState
import app.error.dialog.DialogPageType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PrivacyPolicyJson(
    val id: String,
    val header: String?,
    val subHeader: String?,
    val imageURL: String,
    val body: String,
    val showPrimaryButton: Boolean,
    val primaryButtonUrl: String?,
    val primaryButtonText: String?,
    val showSecondaryButton: Boolean,
    val secondaryButtonURL: String?,
    val secondaryButtonText: String?,
    val acknowledgeButton: String,
) {
    /**
     * Wraps this policy, unchanged, in a dialog page state typed as a privacy-policy page.
     */
    fun asPageState() =
        DialogPageState(
            pageType = DialogPageType.PRIVACY_POLICY,
            privacyPolicy = this,
        )
}
