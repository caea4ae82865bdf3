/*
 * Wraps an exposure for display by copying its fields, and adds a description-hidden flag that
 * showDescription can clear but nothing here sets again.
 */
package app.status.ui

import com.daldedex.novid.status.data.Exposure

data class ExposureViewRepresentation(val exposure: Exposure, private var _descriptionHidden: Boolean) {
    val id = exposure.id

    val retrievalCode = exposure.retrievalCode

    val degree = exposure.degree

    val time = exposure.time

    val message = exposure.message

    val verified = exposure.verified

    val confirmationAuthority = exposure.confirmationAuthority

    fun isDescriptionHidden() = _descriptionHidden

    /**
     * Changes only this instance, not the view model's per-id map.
     */
    fun showDescription() {
        _descriptionHidden = false
    }
}
