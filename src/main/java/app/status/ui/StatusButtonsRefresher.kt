/*
 * Reloads the section page of every visible status button. For each one it asks for a token again,
 * stamps lastShownAt and calls loadSectionUrl. That call is made while holding a lock on the
 * StatusFragment class object, so it is serialized with any other code locking that object.
 */
package app.status.ui

import com.daldedex.novid.status.StatusFragment

class StatusButtonsRefresher(
    private val statusButtons: Array<StatusButtonViewRepresentation>,
    private val savedFragment: StatusFragment
) {
    suspend fun refresh() {
        statusButtons.filter(StatusButtonViewRepresentation::visible).forEach { statusButton ->
            // Buttons are skipped while no token is available
            savedFragment.statusModel.statusDataRepository.getToken()?.let { token ->
                statusButton.lastShownAt = System.currentTimeMillis()

                synchronized(StatusFragment::class.java) {
                    StatusFragment.loadSectionUrl(savedFragment, statusButton, token)
                }
            }
        }
    }
}
