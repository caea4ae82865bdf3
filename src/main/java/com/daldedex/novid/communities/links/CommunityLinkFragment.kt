/*
 * Shows a community link in a WebView with JavaScript enabled. onCreateView copies the link URL
 * and the needs-auth flag from the fragment arguments into the view model. onViewCreated then
 * finds the views and either loads at once, or, for auth links, shows a spinner, observes the
 * token LiveData and requests a token. loadCommunityUrl builds the final URL, adding the token and
 * client details as query parameters for auth links and refusing hosts outside website.example. On
 * any failure it shows a snackbar and navigates up.
 */
package com.daldedex.novid.communities.links

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import app.community.link.CommunityLinkViewModel
import app.community.link.LinkLoadObserver
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import java.net.URL
import java.net.URLEncoder

open class CommunityLinkFragment() : Fragment() {

    private val viewModel: CommunityLinkViewModel by viewModels(
        factoryProducer = { (requireContext().applicationContext as NovidApplication).helper }
    )
    /**
     * Public for reading but set only in onViewCreated, so each is null until the view exists.
     */
    var toolbar: MaterialToolbar? = null; private set
    var webView: WebView? = null; private set
    var progressBar: ContentLoadingProgressBar? = null; private set

    @SuppressLint("SetJavaScriptEnabled")
    fun loadCommunityUrl() {
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = WebViewClient()
        val url: String? = viewModel.pendingUrl?.let { pending: String ->
            try {
                val realUrl: String = if (viewModel.needsAuth == true) {
                    // With no token yet, or an empty one, the URL is used without the added
                    // parameters but still goes through the host check.
                    if (viewModel.tokenLiveData.value.isNullOrEmpty()) pending else {
                        pending + (if (pending.contains('?')) "&" else "?") + "token=${URLEncoder.encode(viewModel.tokenLiveData.value, Charsets.UTF_8.name())}&os=android&version=${"5.2.0".run {
                            URLEncoder.encode(
                                this,
                                Charsets.UTF_8.name()
                            )
                        }}"
                    }
                } else pending
                val realUrlObj: URL = URL(realUrl)
                // Only auth links are host-checked. website.example and its subdomains pass, while
                // evil-website.example fails because the suffix check needs the leading dot.
                if (viewModel.needsAuth == true && !realUrlObj.host.let { host: String ->
                        host.equals("website.example", ignoreCase = true) ||
                            host.endsWith(".website.example", ignoreCase = true)
                    }
                ) {
                    "Not loading suspicious URL: $realUrlObj"
                    null
                } else realUrlObj.toString()
            } catch (ex: Exception) {
                // Malformed URLs and any other error while building also end in the failure
                // branch.
                null
            }
        }
        if (url != null) {
            "Loading: $url"
            webView?.loadUrl(url)
        } else {
            // Without a toolbar, nothing is shown and the screen stays open.
            toolbar?.let { bar ->
                val snackbar = Snackbar.make(
                    bar, getString(R.string.could_not_load_community_url),
                    Snackbar.LENGTH_SHORT
                )
                snackbar.show()
                Navigation.findNavController(bar).navigateUp()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // needsAuth becomes null when there are no arguments. The checks compare it with true, so
        // null acts like false.
        viewModel.needsAuth =
            this.arguments?.getBoolean("com.daldedex.novid.KEY_COMMUNITY_LINK_NEEDS_AUTH")
        viewModel.pendingUrl =
            this.arguments?.getString("com.daldedex.novid.KEY_COMMUNITY_LINK_URL")
        return inflater.inflate(R.layout.fragment_community_link, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.community_toolbar)
        webView = view.findViewById(R.id.link_webview)
        progressBar = view.findViewById(R.id.loading_spinner)
        // The spinner is shown only on the auth path; nothing in this fragment hides it again.
        if (viewModel.needsAuth == true) {
            progressBar?.show()
            viewModel.tokenLiveData.observe(
                viewLifecycleOwner,
                LinkLoadObserver(this@CommunityLinkFragment)
            )
            viewModel.getToken()
        } else {
            loadCommunityUrl()
        }
        toolbar?.setupWithNavController(this.findNavController())
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
