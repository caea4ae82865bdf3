/*
 * Points to a string resource and marks whether its text is to be read as HTML.
 */
package app.onboarding

import androidx.annotation.StringRes

data class ResourceStringInfo(
    @StringRes val resourceId: Int,
    val isHtml: Boolean = false
)
