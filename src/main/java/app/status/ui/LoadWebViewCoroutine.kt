/*
 * Switches the status screen to a section's web view, but only when a token exists. It stamps the
 * button's lastShownAt, hides the refresh layout, shows the web view container, sets the toolbar
 * to BACK mode and loads the section URL. Without a token, nothing changes.
 */
package app.status.ui

import android.view.View
import com.daldedex.novid.MainActivity
import com.daldedex.novid.status.StatusFragment

class LoadWebViewCoroutine(
    private val fragment: StatusFragment,
    private val statusButton: StatusButtonViewRepresentation
) {
    suspend fun load() {
        fragment.statusModel.statusDataRepository.getToken()?.let { token ->
            statusButton.lastShownAt = System.currentTimeMillis()
            fragment.refreshLayout?.visibility = View.GONE
            fragment.webViewContainer?.visibility = View.VISIBLE
            fragment.exploreModel.setState(MainActivity.ToolbarMode.BACK)
            StatusFragment.loadSectionUrl(fragment, statusButton, token)
        }
    }
}
