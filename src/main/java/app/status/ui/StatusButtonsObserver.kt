/*
 * Rebuilds the status section on each new array of status buttons. It clears the current content,
 * inflates one view per visible button, and, for buttons with a URL, adds a hidden WebView and a
 * centered progress bar to the fragment's web view container. Created views are stored in the
 * fragment's maps, keyed by button id. A StatusButtonsRefresher then runs in the fragment's
 * lifecycle scope.
 */
package app.status.ui

import android.content.res.Configuration
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.audio.DeviceStatus
import app.audio.DeviceUtils.dpToPx
import com.daldedex.novid.R
import com.daldedex.novid.status.StatusFragment
import kotlinx.coroutines.launch

class StatusButtonsObserver(
    private val fragment: StatusFragment,
    private val titleView: AppCompatTextView?,
    private val buttonContainer: LinearLayoutCompat?): Observer<Array<StatusButtonViewRepresentation>> {
    override fun onChanged(statusButtons: Array<StatusButtonViewRepresentation>) {
        // 5 dp in pixels, used for each button's start and end margins.
        val pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            5F, fragment.resources.displayMetrics).toInt()
        // While the refresh layout is hidden, this emission is dropped outright. Nothing is
        // queued for later.
        if (!fragment.isRefreshLayoutHidden) {
            // Old web views and button views are removed before rebuilding, so each emission
            // replaces the previous set.
            fragment.clearWebViews()
            titleView?.text = "Update Status"
            buttonContainer?.removeAllViews()
            // The weight sum counts all buttons, including hidden ones filtered out below.
            buttonContainer?.weightSum = statusButtons.size.toFloat()
            val cache = statusButtons.firstOrNull()
            // The message is built but not logged.
            "Got response from statusButtons observer with fromCache = " + cache?.fromCache
            // The array is reversed because each view is inserted at index 0 below, which brings
            // back the original order on screen.
            val filtered = statusButtons.reversedArray().filter { it.visible }
            for (statusButton in filtered) {
                // The view is inflated with a null parent, so its layout params are set explicitly
                // at the end of the loop.
                val view = fragment.layoutInflater.inflate(R.layout.status_button_view,
                    null)
                val title: TextView? = view?.findViewById<AppCompatTextView>(R.id.status_button_title)
                val description: TextView? =
                    view?.findViewById<AppCompatTextView>(R.id.status_button_description)
                val dot: ImageView? = view?.findViewById<AppCompatImageView>(R.id.status_button_dot)
                /** Either dark or light. **/
                val theme: String =
                    if ((fragment.resources.configuration.uiMode
                        and Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"
                // Tint status dot based on light or dark theme.
                if (theme == "dark") {
                    // parseColor throws on a color string it cannot parse, and nothing here
                    // catches that exception.
                    dot?.setColorFilter(Color.parseColor(statusButton.dotColorDark))
                } else {
                    dot?.setColorFilter(Color.parseColor(statusButton.dotColorLight))
                }
                // Create a WebView and progress bar for buttons that have a URL.
                synchronized(fragment) {
                    // The block yields the new WebView or null, and only a WebView reaches the let
                    // below.
                    if (statusButton.url != null) {
                        val progressBar = ProgressBar(fragment.requireContext(),
                            null, android.R.attr.progressBarStyleLarge)
                        progressBar.id = View.generateViewId()
                        val layoutParams = FrameLayout.LayoutParams(
                            dpToPx(100, fragment.requireContext()).toInt(),
                            dpToPx(100, fragment.requireContext()).toInt()
                        )
                        layoutParams.gravity = Gravity.CENTER
                        progressBar.layoutParams = layoutParams
                        progressBar.visibility = View.VISIBLE
                        val webView = WebView(fragment.requireContext())
                        webView.id = View.generateViewId()
                        webView.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT
                        )
                        // The WebView starts invisible while its progress bar is shown.
                        webView.visibility = View.INVISIBLE
                        webView.settings.javaScriptEnabled = true
                        webView.settings.domStorageEnabled = true
                        // Form data and cache are cleared so that each new WebView starts without
                        // stored state.
                        webView.clearFormData()
                        webView.clearCache(true)
                        webView.webViewClient = StatusWebViewClient(fragment, statusButton, view)
                        // A click listener is attached only to buttons that have a URL.
                        view?.setOnClickListener(StatusButtonClickListener(fragment, statusButton))
                        // Force dark follows the device dark mode check, which is separate from
                        // the UI mode that picks the dot color.
                        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                            WebSettingsCompat.setForceDark(webView.settings,
                                if (DeviceStatus.isDarkModeEnabled(fragment.requireContext())) {
                                    WebSettings.FORCE_DARK_ON
                                } else {
                                    WebSettings.FORCE_DARK_OFF
                                }
                            )
                        }
                        // Both maps are keyed by button id, so a repeated id overwrites the
                        // earlier entry.
                        fragment.sectionProgressBars[statusButton.id] = progressBar
                        fragment.sectionWebViews[statusButton.id] = webView
                        fragment.webViewContainer?.addView(webView)
                        // The progress bar is added after the WebView, so it draws above it.
                        fragment.webViewContainer?.addView(progressBar)
                        webView
                    } else {
                        null
                    }
                }?.let{
                    synchronized(StatusFragment::class.java) {
                        // Stores the same WebView again under a class-level lock, while the block
                        // above locked the fragment instance.
                        fragment.sectionWebViews[statusButton.id] = it
                    }

                    // The message is built but not logged.
                    "Webviews.size = " + fragment.sectionWebViews.size
                }
                description?.text = statusButton.description
                title?.text = statusButton.title
                buttonContainer?.addView(view, 0)
                synchronized(StatusFragment::class.java) {
                    // Every visible button's view is registered here, with or without a URL.
                    fragment.sectionViews[statusButton.id] = view
                }
                val layout = LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layout.marginStart = pixels
                layout.marginEnd = pixels
                // A 12 dp bottom margin separates the stacked buttons.
                layout.bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12F, fragment.resources.displayMetrics
                ).toInt()

                view.layoutParams = layout
            }
            fragment.lifecycleScope.launch{
                // The refresher receives the full array, including buttons that were hidden above.
                StatusButtonsRefresher(statusButtons, fragment).refresh()
            }
        }
    }
}
