/*
 * Loads the explore page into the fragment's explore web view once a token is available, and
 * reveals that view when the page finishes. load() gets a token from the repository and has the
 * view model build the URL from it, the dark-mode flag and the font scale. It then enables
 * JavaScript and DOM storage, clears form data and cache, and loads the page. ExploreWebViewClient
 * then hides the spinner and shows the web view.
 */
package app.status.ui

import android.view.View
import android.webkit.WebViewClient
import android.webkit.WebView
import com.daldedex.novid.status.StatusFragment
import app.audio.DeviceStatus

class ExploreWebViewLoader(private val fragment: StatusFragment) {
    suspend fun load() {
        val token = fragment.statusModel.statusDataRepository.getToken()
        // If getToken() or buildExploreUrl returns null, nothing is loaded and the spinner's
        // visibility is left untouched.
        token?.let { token ->
                fragment.statusModel.buildExploreUrl(
                    "https://explore-sandbox.example",
                    token,
                    DeviceStatus.isDarkModeEnabled(fragment.requireContext()),
                    fragment.resources.configuration.fontScale
                )?.let { url ->
                    fragment.exploreWebView?.settings?.javaScriptEnabled = true
                    fragment.exploreWebView?.settings?.domStorageEnabled = true
                    fragment.exploreWebView?.clearFormData()
                    fragment.exploreWebView?.clearCache(true)
                    fragment.exploreWebView?.webViewClient = ExploreWebViewClient(fragment)
                    fragment.exploreWebView?.loadUrl(url)
                }
        }
    }

    class ExploreWebViewClient(private val fragment: StatusFragment) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            fragment.exploreSpinner?.visibility = View.GONE
            fragment.exploreWebView?.visibility = View.VISIBLE
        }
    }
}
