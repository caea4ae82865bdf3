/*
 * Shows the home screen: it inflates the main layout synchronously, then inflates the interactions
 * and network chart cards in the background and hands each one to a binder that receives this
 * fragment and the root view. View references sit in public nullable fields so those binders,
 * listeners and observers can assign and read them. onViewCreated wires swipe-to-refresh, the
 * communities list and LiveData observers tied to the view lifecycle. onResume refreshes shared
 * data, matches the stored relay state to the Bluetooth adapter and applies a one-shot "chartId"
 * argument, while onPause launches a pause action chosen by whether network chart data exists.
 * Three view models use different owners: this fragment, the hosting activity and the home back
 * stack entry.
 */
package com.daldedex.novid.home

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.audio.DeviceStatus
import app.audio.DeviceUtils
import app.bluetooth.RelayState
import app.community.announcements.CommunityViewModel
import app.home.ChartLegendTooltipListener
import app.home.CommunitiesObserver
import app.home.HomeRefreshListener
import app.home.HomeViewModel
import app.home.HowItWorksClickListener
import app.home.PauseNetworkChartAction
import app.home.PausePlaybackAction
import app.home.InteractionsCardBinder
import app.home.NetworkCardBinder
import app.home.PrivacyPolicyObserver
import app.home.RefreshStateObserver
import app.home.UpdateNeededObserver
import app.network.chart.InteractionNetwork
import app.home.communities.CommunitiesAdapter
import app.refresh.RefreshViewModel
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.daldedex.novid.home.views.interactions.InteractionsChart
import com.daldedex.novid.home.views.network.NetworkChart
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Scoped to this fragment; the factory comes from getHelper(), so the application must be a
     * NovidApplication or the cast throws ClassCastException.
     */
    val homeViewModel: HomeViewModel by viewModels {
        (requireContext().applicationContext as NovidApplication).getHelper()
    }
    /**
     * Owned by the hosting activity, so every requester in that activity using this owner gets the
     * same instance; the refresh state observed in onViewCreated and refreshAllData in onResume
     * both go through it.
     */
    val sharedViewModel: RefreshViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { (requireContext().applicationContext as NovidApplication).getHelper() }
    )
    /**
     * Looked up only on first access; getBackStackEntry throws IllegalArgumentException if
     * navigation_home is not on the back stack at that moment.
     */
    private val backStackEntry: NavBackStackEntry by lazy {
        findNavController().getBackStackEntry(R.id.navigation_home)
    }
    /**
     * Scoped to the home back stack entry rather than this fragment, so communityState written on
     * a thumbnail click lives as long as that entry.
     */
    private val communityViewModel: CommunityViewModel by viewModels(
        ownerProducer = { backStackEntry },
        factoryProducer = { (requireContext().applicationContext as NovidApplication).getHelper() }
    )


    /**
     * These references are public fields so code built with this fragment can set and read them;
     * several are never assigned in this class, so every reader must allow for null.
     */
    @JvmField var toolbarSubtitleView: AppCompatTextView? = null
    @JvmField var interactionsChartView: InteractionsChart? = null
    @JvmField var networkChartView: NetworkChart? = null
    @JvmField var dashboardCardContainer: ConstraintLayout? = null
    @JvmField var firstActionButton: MaterialButton? = null
    @JvmField var secondaryTitleView: AppCompatTextView? = null
    @JvmField var thirdCardContainer: ConstraintLayout? = null
    @JvmField var thirdActionButton: MaterialButton? = null
    @JvmField var interactionsCardContainer: ConstraintLayout? = null
    @JvmField var networkCardContainer: ConstraintLayout? = null
    @JvmField var interactionsShimmerContainer: ShimmerFrameLayout? = null
    @JvmField var networkShimmerContainer: ShimmerFrameLayout? = null
    @JvmField var chartToggleGroup: MaterialButtonToggleGroup? = null
    /**
     * Cleared at the start of every onResume.
     */
    @JvmField var isResumedOnce: Boolean = false
    @JvmField var analytics: FirebaseAnalytics? = null
    @JvmField var updateButton: MaterialButton? = null
    @JvmField var howItWorksButton: AppCompatButton? = null
    @JvmField var headerLayout: ConstraintLayout? = null
    @JvmField var contentLayout: ConstraintLayout? = null
    @JvmField var footerLayout: ConstraintLayout? = null
    @JvmField var headerTextView: AppCompatTextView? = null
    @JvmField var contentTextView: AppCompatTextView? = null
    @JvmField var footerTextView: AppCompatTextView? = null
    @JvmField var firstStateLayout: ConstraintLayout? = null
    @JvmField var secondStateLayout: ConstraintLayout? = null
    @JvmField var thirdStateLayout: ConstraintLayout? = null
    @JvmField var firstStateTitle: AppCompatTextView? = null
    @JvmField var secondStateTitle: AppCompatTextView? = null
    @JvmField var thirdStateTitle: AppCompatTextView? = null
    @JvmField var secondLegendTitle: AppCompatTextView? = null

    //INFO -> OnCreate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for the screen report sent in onResume.
        analytics = Firebase.analytics


    }

    //INFO -> OnCreateView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        // Null when the fragment has no context, in which case both card inflations are skipped
        // and the card containers stay empty.
        val asyncInflater = context?.let { AsyncLayoutInflater(it) }

        //INFO -> INTERACTIONS
        interactionsCardContainer = root.findViewById(R.id.interactions_card_container)
        networkCardContainer = root.findViewById(R.id.network_card_container)
        // Placeholder shimmer views; onResume hides the network one and shows the real card while
        // onboarding is unfinished.
        interactionsShimmerContainer = root.findViewById(R.id.shimmer_int_container)
        networkShimmerContainer = root.findViewById(R.id.shimmer_net_container)
        // AsyncLayoutInflater inflates on a background thread and calls the binder on the main
        // thread after onCreateView has returned; the container only supplies layout params, so
        // adding the card view is left to the binder.
        asyncInflater?.inflate(
            R.layout.fragment_home_interactions_card,
            interactionsCardContainer,
            InteractionsCardBinder(this, root)
        )

        //INFO -> NETWORK
        asyncInflater?.inflate(
            R.layout.fragment_home_network_card,
            networkCardContainer,
            NetworkCardBinder(this, root)
        )


        return root

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs only while attached; the toolbar views are looked up in the activity's layout, not
        // the fragment's.
        activity?.let { activity ->
            val toolbarSubtitle: AppCompatTextView = activity.findViewById(R.id.toolbar_action_subtitle)

            val toolBarImage: AppCompatImageView = activity.findViewById(R.id.toolbar_action_image)


        }
    }


    /**
     * Fills one legend cell: the parity of index picks the cell and indexLegend picks the legend
     * entry and the column summed from each data row.
     */
    @SuppressLint("SetTextI18n")
    fun bindLegendItem(
        index: Int,
        indexLegend: Int,
        data: InteractionNetwork,
        root: View
    ) {

        // Integer division truncates, e.g. 999 gives "999", 1500 gives "1K" and 2999 gives "2K".
        fun AppCompatTextView.handleRecentUsers(userCount: Int) {
            // Abbreviate counts of a thousand or more
            text = if (userCount >= 1_000) {
                "${userCount / 1_000}K"
            } else {
                "$userCount"
            }
        }

        // Throws IndexOutOfBoundsException if indexLegend is out of range, unlike the
        // elementAtOrNull lookups below.
        val legendData = data.selectedLayout.legend[indexLegend]
        // Even index goes to first_cell and odd to second_cell, e.g. index 3 fills second_cell.
        val container = root.findViewById<ViewGroup>(
            if (index % 2 == 0) {
                R.id.first_cell
            } else {
                R.id.second_cell
            }
        )

        val count = container.findViewById<AppCompatTextView>(R.id.count)
        val title = container.findViewById<AppCompatTextView>(R.id.label)
        val infoText = container.findViewById<AppCompatTextView>(R.id.info_text)
        val dot = container.findViewById<AppCompatImageView>(R.id.dot)
        val info = container.findViewById<AppCompatImageButton>(R.id.info_button)

        container.visibility = View.VISIBLE
        // Sums column indexLegend over all rows, with short rows counting 0; rows [3, 5] and [2]
        // with indexLegend 1 give 5 + 0 = 5.
        count.handleRecentUsers(data.currentData.map { it.getOrElse(indexLegend) { 0 } }.sum())
        // The same sum chooses the plural form of the label.
        title.text = resources.getQuantityString(
            R.plurals.home_interactions_graph_users_plural_label,
            data.currentData.map { it.getOrElse(indexLegend) { 0 } }.sum()
        )
        infoText.text = legendData.label

        val context = requireContext()
        val backgroundShape = ShapeDrawable(OvalShape())
        // Color.parseColor throws IllegalArgumentException on an unparseable string; a missing
        // entry or color falls back to 0, which is fully transparent.
        backgroundShape.paint.color = if (DeviceStatus.instance.isDarkModeEnabled(context)) {
            data.selectedLayout.legend.elementAtOrNull(indexLegend)?.darkModeColor
        } else {
            data.selectedLayout.legend.elementAtOrNull(indexLegend)?.lightModeColor
        }?.let { Color.parseColor(it) } ?: 0

        backgroundShape.paint.style = Paint.Style.FILL
        // The dot is 10dp square, converted to pixels and truncated to Int.
        backgroundShape.intrinsicWidth = DeviceUtils.dpToPx(10, context).toInt()
        backgroundShape.intrinsicHeight = DeviceUtils.dpToPx(10, context).toInt()
        dot.setImageDrawable(backgroundShape)

        // A tap anywhere in the cell goes to the tooltip listener, which also gets the info
        // button, legend entry and cell index.
        container.setOnClickListener(ChartLegendTooltipListener(this, info, legendData, index))
    }

    @JvmField
    val bluetoothStateReceiver = object : BroadcastReceiver() {
        // Acts only on ACTION_STATE_CHANGED; EXTRA_STATE defaults to ERROR when absent, which
        // lands in the no-op branch.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { it ->
                if (BluetoothAdapter.ACTION_STATE_CHANGED == it.action) {
                    when (it.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        BluetoothAdapter.STATE_ON -> {
                            try {
                                // Once Bluetooth is on the receiver removes itself;
                                // unregisterReceiver throws IllegalArgumentException if it is not
                                // registered, which the catch absorbs.
                                activity?.unregisterReceiver(this)
                            } catch (ignored: Exception) {
                            }
                        }
                        BluetoothAdapter.STATE_OFF -> {
                            // Asks the adapter to switch back on; the receiver stays registered
                            // until a later STATE_ON broadcast arrives.
                            BluetoothAdapter.getDefaultAdapter().enable()
                        }
                        else -> {
                            // no op
                        }
                    }
                }
            }
        }
    }


    //INFO -> onDestroy
    // Unregisters the Bluetooth state receiver when the fragment is destroyed.
    override fun onDestroy() {
        try {
            // The receiver may already have unregistered itself on STATE_ON, so the resulting
            // exception is swallowed here too.
            activity?.unregisterReceiver(bluetoothStateReceiver)
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    //INFO -> onPause
    // Fires on leaving the Home Fragment
    override fun onPause() {
        // With network chart data present, PauseNetworkChartAction runs on the IO dispatcher;
        // otherwise PausePlaybackAction runs on viewModelScope's default main dispatcher. Both are
        // launched in viewModelScope, so they outlive this pause as long as the view model lives.
        if (homeViewModel.repository.getNetworkChart().value.data != null) {
            homeViewModel.viewModelScope.launch(Dispatchers.IO) { PauseNetworkChartAction(homeViewModel) }
        } else {
            homeViewModel.viewModelScope.launch { PausePlaybackAction(homeViewModel) }
        }

        super.onPause()
    }

    //INFO -> onResume
    // Loads on resuming the Home Fragment
    // Refreshes data and syncs the relay state with Bluetooth
    override fun onResume() {
        super.onResume()
        isResumedOnce = false
        sharedViewModel.refreshAllData()

        // Null when the device has no adapter; the check below uses != true, so null counts as
        // disabled.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()?.isEnabled

        // Adapter off or absent with a stored ON sets OFF, and adapter on with a stored OFF sets
        // ON; any other combination, including a null setting, changes nothing.
        if (bluetoothAdapter != true && homeViewModel.settingsLive.value == RelayState.ON) {
            homeViewModel.repository.setState(RelayState.OFF)
        } else if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true && homeViewModel.settingsLive.value == RelayState.OFF) {
            homeViewModel.repository.setState(RelayState.ON)
        }

        activity?.let{

            // The class's simple name serves as both the screen name and the screen class.
            analytics?.setCurrentScreen(
                it,
                HomeFragment::class.java.simpleName,
                HomeFragment::class.java.simpleName)
        }

        // Reads false when the preference has never been written.
        val finishedOnboarding = DeviceUtils.getBooleanPref(
            DeviceUtils.getPrefs(requireContext()),
            "finishedOnboarding",
            false
        )

        // Before onboarding the network card is shown directly and its shimmer placeholder hidden.
        if(!finishedOnboarding){
            networkCardContainer?.visibility = View.VISIBLE
            networkShimmerContainer?.visibility = View.GONE
        }
        arguments?.let { bundle ->
            bundle.getString("chartId")?.let {
                // Picks the first layout whose chartId matches, e.g. ids [a, b, c] with "b" give
                // 1; indexOfFirst yields -1 when nothing matches, and 0 is used only when there is
                // no chart data.
                homeViewModel.chartIndexFlow.value = (homeViewModel.repository.getNetworkChart().value.data?.layout?.indexOfFirst { chart -> chart.chartId == it } ?: 0)
                // Clearing the arguments stops the same chart selection from being applied on the
                // next resume.
                arguments?.clear()
            }
        }
    }

    //INFO ->onStop
    override fun onStop() {
        // Stops the network chart animations while the fragment is not visible.
        networkChartView?.cancelAnimations()

        super.onStop()
    }

    //INFO -> onViewCreated
    // Called after the onCreateView method. The View param is from that method

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        val communityThumbnailsRecylerView: RecyclerView = view.findViewById(R.id.community_thumbnails_recyclerview)
        val textCommunities: AppCompatTextView = view.findViewById(R.id.text_communities)
        val shareButton: MaterialButton = view.findViewById(R.id.remote_trigger_button)

        // A thumbnail tap stores the item's originalItem in the back-stack-scoped view model
        // before navigating; any exception from navigate, such as an action unknown from the
        // current destination, is swallowed.
        val communityHolder =
            CommunitiesAdapter { item, _, _, _ -> //INFO: community fragment
                communityViewModel.communityState.value = item.originalItem
                try {
                    findNavController().navigate(R.id.action_navigation_home_to_navigation_community)
                } catch (exception: Exception) {

                }
            }

        updateButton = view.findViewById(R.id.updateButton)

        val toolbar: MaterialToolbar = view.findViewById(R.id.toolbar)

        howItWorksButton = view.findViewById(R.id.home_howitworks)

        // Tints the refresh spinner with the brand color.
        refreshLayout.setColorSchemeColors(requireContext().getColor(R.color.brand_500))

        communityThumbnailsRecylerView.adapter = communityHolder

        // Pull-to-refresh goes to a listener holding this fragment, and RefreshStateObserver gets
        // the layout so it can update the spinner from the shared refresh state.
        refreshLayout.setOnRefreshListener(HomeRefreshListener(this))

        sharedViewModel.refreshState.observe(
            viewLifecycleOwner,
            RefreshStateObserver(this, refreshLayout)
        )

        howItWorksButton?.setOnClickListener(HowItWorksClickListener(this))


        // All observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // not added twice when it is recreated.
        homeViewModel.visibilityLive.observe(
            viewLifecycleOwner,
            UpdateNeededObserver(this)
        )

        homeViewModel.communitiesLive.observe(
            viewLifecycleOwner,
            CommunitiesObserver(communityHolder, communityThumbnailsRecylerView, textCommunities)
        )


        homeViewModel.userLive.observe(
            viewLifecycleOwner,
            PrivacyPolicyObserver(shareButton, this)
        )

    }
}
