/*
 * Shows the status screen in one of two modes, chosen in onViewCreated. Explore mode loads a
 * single web page. Status mode shows a swipe-to-refresh layout with a status log, status buttons
 * and a fallback card. In status mode, section WebViews, their progress bars and section views are
 * kept in maps keyed by section id: loadSectionUrl fills a section, showRefreshLayout hides every
 * section, and clearWebViews empties all three maps. The toolbar mode in the activity-scoped
 * RefreshViewModel is set to BACK when web content or the no-internet cell takes over, and to
 * STANDARD when the refresh layout returns. The back handler registered in onResume walks these
 * states in reverse.
 */
package com.daldedex.novid.status

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.audio.DeviceStatus
import app.refresh.RefreshViewModel
import app.status.cache.ExposuresRepository
import app.status.ui.ExploreWebViewLoader
import app.status.ui.HowItWorksClickListener
import app.status.ui.NavigateBackObserver
import app.status.ui.RefreshListener
import app.status.ui.RefreshStateObserver
import app.status.ui.StatusButtonViewRepresentation
import app.status.ui.StatusButtonsObserver
import app.status.ui.StatusLogRenderer
import app.status.ui.StatusViewModel
import com.daldedex.novid.MainActivity
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.daldedex.novid.report.PopupRecoveredActivity
import com.daldedex.novid.report.PopupSelfReportActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch

class StatusFragment : Fragment() {

  companion object {
    const val DEFAULT_INDEX = 0

    /**
     * Builds the URL for [statusButton] and loads it into that section's WebView, showing the
     * section's progress bar while it loads.
     */
    @JvmStatic
    fun loadSectionUrl(
        statusFragment: StatusFragment,
        statusButton: StatusButtonViewRepresentation,
        sourceUrl: String
    ) {
      // Nothing loads or shows if the button has no url or buildExploreUrl returns null.
      val url = statusButton.url ?: return
      val context = statusFragment.requireContext()
      // The device's dark mode flag and font scale are passed along with the section and source
      // URLs; for example, a font scale of 1.3 is passed when text is enlarged.
      val buildUrl = statusFragment.statusModel.buildExploreUrl(
          url, sourceUrl,
          DeviceStatus.isDarkModeEnabled(context),
          statusFragment.resources.configuration.fontScale
      ) ?: return

      // Both lookups use the button id, so if no progress bar or WebView is registered under that
      // id, that step does nothing.
      statusFragment.sectionProgressBars[statusButton.id]?.visibility = View.VISIBLE
      statusFragment.sectionWebViews[statusButton.id]?.loadUrl(buildUrl)
    }
  }

  /** Fragment-scoped view model backing the status log and status buttons. */
  val statusModel: StatusViewModel by viewModels {
    // Both view model factories come from the application's helper, so the application context
    // must be a NovidApplication or the cast throws.
    requireContext().applicationContext.let {
      it as NovidApplication
    }.let {
      it.helper
    }
  }

  /** Activity-scoped view model holding the navigation mode. */
  val exploreModel: RefreshViewModel by activityViewModels {
    // Scoped to the activity, so its state outlives this fragment's view.
    requireContext().applicationContext.let {
      it as NovidApplication
    }.let {
      it.helper
    }
  }

  /** Icons from which the fallback image is picked at random. */
  @JvmField
  val iconResources: Array<Int> = arrayOf(
      R.drawable.ic_stars,
      R.drawable.ic_trees,
      R.drawable.ic_cooking,
      R.drawable.ic_research,
      R.drawable.ic_book,
      R.drawable.ic_neighbors,
      R.drawable.ic_drink,
      R.drawable.ic_bike,
      R.drawable.ic_family
  )

  /** Views of the status sections, keyed by section id. */
  val sectionViews = HashMap<String, View>()

  /** [WebView]s of the status sections, keyed by section id. */
  @JvmField
  val sectionWebViews = HashMap<String, WebView>()

  /** [ProgressBar] instances for individual sections of content. */
  @JvmField
  val sectionProgressBars = HashMap<String, ProgressBar>()

  /**
   * Reset to null whenever the section WebViews are hidden or cleared.
   */
  @JvmField
  var currentWebView: WebView? = null

  /** WebView showing the Explore tab. */
  internal var exploreWebView: WebView? = null

  /**
   * Spinner shown in explore mode while the page loads.
   */
  internal var exploreSpinner: ProgressBar? = null

  /**
   * Assigned in onCreate; null before that.
   */
  @JvmField
  var analytics: FirebaseAnalytics? = null

  private var howItWorksButton: AppCompatButton? = null

  /**
   * This field, fallbackDescription, fallbackTitle and webViewContainer are bound only in status
   * mode, so in explore mode they stay null and every use below is a safe call.
   */
  @JvmField
  var fallbackImage: AppCompatImageView? = null
  @JvmField
  var fallbackDescription: AppCompatTextView? = null
  @JvmField
  var fallbackTitle: AppCompatTextView? = null
  @JvmField
  var refreshLayout: SwipeRefreshLayout? = null
  @JvmField
  var webViewContainer: FrameLayout? = null
  /**
   * Card reused from the status button layout to report a lost connection; it stays hidden until
   * showNoInternet.
   */
  private var noInternetCell: CardView? = null
  /**
   * Kept so that onResume can remove the previous callback before adding a new one; otherwise each
   * resume would stack another back handler.
   */
  private var backCallback: OnBackPressedCallback? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    analytics = Firebase.analytics
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_status, container, false)

  override fun onResume() {
    super.onResume()

    activity?.let {
      // The class's simple name serves as both the screen name and the screen class.
      analytics?.setCurrentScreen(
          it,
          StatusFragment::class.java.simpleName,
          StatusFragment::class.java.simpleName
      )
    }

    // Swaps in a new random icon on each resume, but only while the fallback is shown. The index
    // from randomIndex goes straight into the 9-entry array, so it must lie in 0 until 9.
    if (fallbackImage?.visibility == View.VISIBLE) {
      fallbackImage?.setImageDrawable(
          AppCompatResources.getDrawable(
              requireContext(),
              iconResources[statusModel.randomIndex(iconResources.count())]
          )
      )
    }

    activity?.let {
      backCallback?.remove()
      // Tied to viewLifecycleOwner, so the callback is also dropped when the view is destroyed.
      backCallback = it.onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
        if (view != null && isAdded) {
          // The Explore page always leaves the screen. Otherwise, if the refresh layout is hidden
          // (a section page or the no-internet cell is up), the first back press restores it. Only
          // a back press with the refresh layout already showing leaves.
          if (isExploreWebViewVisible) {
            findNavController().navigateUp()
          } else if (isRefreshLayoutHidden) {
            showRefreshLayout()
          } else {
            findNavController().navigateUp()
          }
        }
      }
    }
  }

  @SuppressLint("InflateParams", "ResourceAsColor")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val logLayout = view.findViewById<LinearLayoutCompat>(R.id.statusLogLayout)
    val statusButtonsLayout = view.findViewById<LinearLayoutCompat>(R.id.statusButtonsLayout)
    val statusLogHeader = view.findViewById<AppCompatTextView>(R.id.status_log_header)
    val statusButtonsHeader = view.findViewById<AppCompatTextView>(R.id.status_buttons_header)

    noInternetCell = view.findViewById(R.id.no_internet_cell)

    refreshLayout = view.findViewById(R.id.exposures_refresh)

    exploreSpinner = view.findViewById(R.id.explore_loading_spinner)
    exploreWebView = view.findViewById(R.id.explore_webview)

    // Hides the dot and chevron so the card reads as a plain message.
    noInternetCell?.apply {
      val statusIcon =
        this.findViewById<AppCompatImageView>(R.id.status_button_dot)
      val statusTitle =
        this.findViewById<AppCompatTextView>(R.id.status_button_title)
      val statusDescription =
        this.findViewById<AppCompatTextView>(R.id.status_button_description)
      val statusChevron =
        this.findViewById<AppCompatImageView>(R.id.status_button_chevron)
      statusIcon?.visibility = View.GONE
      statusChevron?.visibility = View.GONE

      statusTitle?.text = "No internet connection"
      statusDescription?.text = "NOVID is unable to connect to the internet to load the " +
          "requested content. Please try reconnecting, or restarting the app."
      visibility = View.GONE
    }

    // The observer is given this fragment and only receives toolbar states while the view
    // lifecycle is active.
    exploreModel.stateFlow
        .asLiveData(exploreModel.viewModelScope.coroutineContext)
        .observe(viewLifecycleOwner, NavigateBackObserver(this))

    // Explore mode needs both the "Explore" argument and a live connection; an offline Explore
    // request falls through to status mode.
    val explore = arguments?.containsKey("Explore") == true &&
        DeviceStatus.isNetworkConnected(view.context)
    if (explore) {
      exploreModel.setState(MainActivity.ToolbarMode.BACK)
      exploreSpinner?.visibility = View.VISIBLE
      refreshLayout?.visibility = View.GONE
      // The load runs in the fragment's lifecycle scope, so it is cancelled when the fragment is
      // destroyed.
      lifecycleScope.launch {
        ExploreWebViewLoader(this@StatusFragment).load()
      }
    } else {
      exploreWebView?.visibility = View.GONE
      fallbackImage = view.findViewById(R.id.status_fallback_image)

      webViewContainer = view.findViewById(R.id.webviews)
      refreshLayout = view.findViewById(R.id.exposures_refresh)
      howItWorksButton = view.findViewById(R.id.home_howitworks)

      // Starts as ic_book; onResume then replaces it with a random icon while it is visible.
      fallbackImage?.setImageResource(R.drawable.ic_book)
      fallbackDescription = view.findViewById<AppCompatTextView>(R.id.status_fallback_description)
          ?.apply {
            // The string resource holds HTML markup, rendered in compact mode.
            this.text = HtmlCompat.fromHtml(
                getString(R.string.status_log_empty_state_description),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
          }

      fallbackTitle = view.findViewById<AppCompatTextView>(R.id.status_fallback_title)
          ?.apply {
            this.text = "No status changes."
          }

      howItWorksButton?.setOnClickListener(HowItWorksClickListener(this))
      view.findViewById<View>(R.id.status_exposure_token).setOnClickListener { findNavController().navigate(R.id.navigation_exposure_token) }
      // After a self-report the same button reports the recovery.
      view.findViewById<View>(R.id.status_self_report).setOnClickListener { startActivity(Intent(requireContext(), if (ExposuresRepository.getInstance(requireContext()).selfReportInfoState.value.hasSelfReported) PopupRecoveredActivity::class.java else PopupSelfReportActivity::class.java)) }

      // Each observer and listener receives this fragment and works through its public fields and
      // methods.
      exploreModel.refreshState.observe(viewLifecycleOwner, RefreshStateObserver(this))
      refreshLayout?.setOnRefreshListener(RefreshListener(this))
      statusModel.statusLogItemsFlow.let {
        it
            .observe(viewLifecycleOwner, StatusLogRenderer(statusLogHeader, logLayout, this))
      }
      statusModel.statusButtonsFlow.let {
        it
            .observe(viewLifecycleOwner, StatusButtonsObserver(this, statusButtonsHeader, statusButtonsLayout))
      }
    }
  }

  /** Clears all known WebViews. */
  @Synchronized
  fun clearWebViews() {
    currentWebView = null
    // Each WebView is stopped, its form data is cleared and its cache is cleared including disk
    // files, then it is detached from the container.
    for ((index, webView) in sectionWebViews) {
      webView.stopLoading()
      webView.clearFormData()
      webView.clearCache(true)
      webViewContainer?.removeView(webView)
    }
    // The maps are cleared only after each loop, because removing entries while iterating a
    // HashMap would throw.
    sectionWebViews.clear()

    for ((index, progressBar) in sectionProgressBars) {
      webViewContainer?.removeView(progressBar)
    }
    sectionProgressBars.clear()

    for ((index, sectionView) in sectionViews) {
      // Click listeners are removed because the section views are not detached from the container
      // here.
      sectionView.setOnClickListener(null)
    }
    sectionViews.clear()
    exploreModel.setState(MainActivity.ToolbarMode.STANDARD)
  }

  @Synchronized
  fun showRefreshLayout() {
    // Unlike clearWebViews, this only hides the sections and keeps them in the maps, so loaded
    // pages survive and can be shown again.
    currentWebView = null
    // Hide all working WebViews
    for ((_, webView) in sectionWebViews) {
      webView.visibility = View.INVISIBLE
    }
    for ((_, progressBar) in sectionProgressBars) {
      progressBar.visibility = View.GONE
    }

    // INVISIBLE keeps the container's space in the layout, while the refresh layout comes back
    // into view.
    webViewContainer?.visibility = View.INVISIBLE
    refreshLayout?.visibility = View.VISIBLE
    noInternetCell?.visibility = View.GONE
    exploreModel.setState(MainActivity.ToolbarMode.STANDARD)
  }

  /**
   * A missing Explore WebView counts as not visible, because null never equals View.VISIBLE.
   */
  val isExploreWebViewVisible
    get() = exploreWebView
        ?.visibility
        .let {
          it == View.VISIBLE
        }

  /** True when the refresh layout is missing or not visible. */
  val isRefreshLayoutHidden
    get() = refreshLayout
        ?.visibility
        .let {
          it != View.VISIBLE
        }

  /**
   * After this runs, isRefreshLayoutHidden is true, so in status mode the next back press calls
   * showRefreshLayout rather than leaving the screen.
   */
  fun showNoInternet() {
    noInternetCell?.visibility = View.VISIBLE
    refreshLayout?.visibility = View.GONE
    webViewContainer?.visibility = View.VISIBLE
    exploreModel.setState(MainActivity.ToolbarMode.BACK)
  }
}
