package app.debuglog

import android.view.View
import com.daldedex.novid.R
import com.daldedex.novid.settings.SettingsFragment
import com.google.android.material.snackbar.Snackbar
import n.x.n.b.a1.m.k1.c

// Community join flow
class CommunityJoinFlow(
    private val anchorView: View,
    private val fragment: SettingsFragment,
    private val communityName: String
) {
    /**
     * The success message is built from the fragment's string resource with communityName, and
     * navigation to navigation_home comes after it.
     */
    suspend fun join() {
        c.J(200L)

        // Success, finish logic.
        Snackbar.make(
            anchorView,
            fragment.getString(
                R.string.communities_successful_join_toast_description,
                communityName
            ),
            Snackbar.LENGTH_SHORT
        ).l()
        c.J(200L)
        g.i.b.f_2.v(fragment).h(R.id.navigation_home, null, null)
    }
}
