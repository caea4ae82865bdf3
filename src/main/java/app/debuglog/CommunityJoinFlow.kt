/*
 * Shows a short snackbar confirming the join of the named community, then navigates the settings
 * fragment to the home destination, with a brief pause before and after the message.
 */
package app.debuglog

import android.view.View
import com.daldedex.novid.R
import com.daldedex.novid.settings.SettingsFragment
import com.google.android.material.snackbar.Snackbar
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay

// Community join flow
class CommunityJoinFlow(
    private val anchorView: View,
    private val fragment: SettingsFragment,
    private val communityName: String
) {
    /**
     * This suspends for about 400 ms in total, so it must be called from a coroutine.
     */
    suspend fun join() {
        delay(200L)

        // Success, finish logic.
        Snackbar.make(
            anchorView,
            fragment.getString(
                R.string.communities_successful_join_toast_description,
                communityName
            ),
            Snackbar.LENGTH_SHORT
        ).show()
        // Waits so the snackbar gets shown before navigation leaves the fragment.
        delay(200L)
        fragment.findNavController().navigate(R.id.navigation_home, null, null)
    }
}
