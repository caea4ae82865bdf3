/*
 * Drives a status section's web view. When the page navigates to a URL containing "#done", the
 * standard toolbar returns, the refresh layout is shown and the web views are cleared. On page
 * finish, the section's progress bar is hidden and its web view is shown only if it is the current
 * one. On a load error, the view passed to the constructor gets a retry click listener.
 */
package app.status.ui

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.daldedex.novid.MainActivity
import com.daldedex.novid.status.StatusFragment

class StatusWebViewClient(
    private val fragment: StatusFragment,
    private val statusButton: StatusButtonViewRepresentation,
    private val view: View?
) : WebViewClient() {

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)

        if (url != null && url.contains("#done")) {
            fragment.exploreModel.setState(MainActivity.ToolbarMode.STANDARD)
            fragment.showRefreshLayout()
            fragment.clearWebViews()
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        fragment.sectionProgressBars[statusButton.id]?.visibility = View.GONE
        // Only the web view currently on screen is revealed
        if (fragment.currentWebView == view) {
            fragment.sectionWebViews[statusButton.id]?.visibility = View.VISIBLE
        }
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        this.view?.setOnClickListener(RetryClickListener(fragment))
    }
}
