/*
 * Wraps a status button for display and tracks when it was last shown, against a 12-minute cache
 * window.
 */
package app.status.ui

import com.daldedex.novid.status.data.StatusButtonJson
import java.util.concurrent.TimeUnit

data class StatusButtonViewRepresentation(val statusButton: StatusButtonJson, val fromCache: Boolean) {
    @JvmField
    val id = statusButton.id

    val url = statusButton.url

    val title = statusButton.title

    val description = statusButton.description

    val dotColorLight = statusButton.dotColorLight

    val dotColorDark = statusButton.dotColorDark

    val visible = statusButton.isVisible

    @JvmField
    var lastShownAt: Long? = null

    @JvmField
    val cacheDurationMillis = TimeUnit.MINUTES.toMillis(12)

    /**
     * A missing lastShownAt counts as zero. A button shown at 1,000,000 ms falls outside the
     * window once now exceeds 1,720,000.
     */
    fun isOutsideCacheWindow(now: Long) = (lastShownAt ?: 0) < now - cacheDurationMillis
}
