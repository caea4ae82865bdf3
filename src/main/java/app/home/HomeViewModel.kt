/*
 * Holds the home screen's state as lazily built LiveData over repository flows, plus a few plain
 * MutableLiveData values set from init. Exposures pass through ExposureFlow, which reads and
 * writes exposureSeen and exposureCache here, while the network chart joins repository chart data,
 * chartIndexFlow and user actions from chartSelection into reduced scan states. Each lazy property
 * builds its pipeline on first access and collects it under viewModelScope, so collection ends
 * when the view model is cleared. Construction posts the update flag and chart index, asks the
 * repository to update the user, and compares version strings in the background to set
 * visibilityLive.
 */
@file:Suppress("DEPRECATION_ERROR")

package app.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.chart.prelayout.ChartPreData
import app.home.communities.CommunitiesItem
import app.home.data.HomeRepository
import app.home.data.HomeDatabaseRepository
import app.home.interactions.NetworkChartEvent
import app.chart.scanstate.NetworkChartScanState
import app.chart.scanstate.NetworkUserAction
import app.status.ui.ExposureViewRepresentation
import com.daldedex.novid.network.data.chart.FrameJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import kotlin.math.abs

class HomeViewModel(
    homeDataRepository: HomeRepository,
) : ViewModel() {

//<editor-fold desc="fields">
    @JvmField
    val repository: HomeRepository = homeDataRepository

    /**
     * Posted once in init from the repository's self-report check.
     */
    val updateRequired = MutableLiveData<Boolean>()

    /**
     * Buffers one user action and is cancelled in onCleared.
     */
    val chartSelection = BroadcastChannel<NetworkUserAction>(1)
    /**
     * Each collection opens its own subscription, so it only sees actions sent after that
     * collection starts.
     */
    val chartSelectionFlow by lazy { flow { emitAll(chartSelection.openSubscription()) } }

    /**
     * Shared with ExposureFlow, which stores true for an exposure id the first time it appears and
     * reuses the stored flag afterwards.
     */
    val exposureSeen = HashMap<String, Boolean>()
    /**
     * The last sorted array built by ExposureFlow, emitted again when a response carries no data.
     */
    var exposureCache = arrayOf<ExposureViewRepresentation>()
    val exposuresLive by lazy { ExposureFlow(repository.getExposures(), this).asLiveData(Dispatchers.IO + viewModelScope.coroutineContext) }
    val statusLive by lazy { repository.getCachedCommunities().asLiveData(Dispatchers.IO + viewModelScope.coroutineContext) }
    /**
     * Posted by the version check in init, and false whenever either version string is malformed.
     */
    val visibilityLive = MutableLiveData<Boolean>()

    val settingsLive by lazy { repository.getHomeState().asLiveData(Dispatchers.IO + viewModelScope.coroutineContext) }
    val featureLive by lazy { repository.getScanningActive().asLiveData(Dispatchers.IO + viewModelScope.coroutineContext) }

    /**
     * Posted 0 in init, while the chart pipeline reads chartIndexFlow, so the two values are kept
     * apart.
     */
    val selectedChartIndex = MutableLiveData<Int>()
    /**
     * Consecutive equal scan states are dropped, so observers are not notified twice for the same
     * state.
     */
    val networkChartLive by lazy {
        ScanStateFlow(repository.getScanningState())
            .distinctUntilChanged()
            .asLiveData(Dispatchers.IO + viewModelScope.coroutineContext)
    }

    /**
     * A new value pairs the latest chart response with this index and restarts the action pipeline
     * through flatMapLatest.
     */
    val chartIndexFlow = MutableStateFlow(0)
    val networkChartData by lazy {
        // Seed for scan; any state equal to it is filtered out below, so observers never receive
        // this empty placeholder.
        val initialState = NetworkChartScanState(emptyList(), emptyList(), NetworkUserAction.PAUSE, 0, true, 0, false)
        repository.getNetworkChart()
            .map { it.data }
            .filterNotNull()
            .combine(chartIndexFlow) { response, index ->
                val frames = response.frames.filterNotNull().map { FrameJson(it.time, it.data) }
                ChartPreData(frames, response.layout, index)
            }
            .flatMapLatest { chartData ->
                val actionHappened = NetworkChartMapFlow(chartSelectionFlow, chartData.frames, chartData.layouts, chartData.selectedChart)
                    // hold back every action other than play before it is applied
                    .onEach { frame ->
                        if (frame.networkUserAction != NetworkUserAction.PLAY) {
                            delay(1500L)
                        }
                    }
                    // play runs through every frame: PLAY shows the first, each NEXT the following one
                    .transform { NetworkChartFlatMap(it, chartData.selectedChart, chartData.frames) }
                    .map { frame -> NetworkChartEvent(chartData, frame.networkUserAction) }
                    // each new chart data is shown at once, before any action
                    .onStart { emit(NetworkChartEvent(chartData, NetworkUserAction.UPDATE)) }
                // Returning a fresh inner flow for each chart data lets flatMapLatest cancel the
                // previous actions, including a pending delay, when the data or chart index
                // changes. The scanned states then drop the seed, repeats and any state whose
                // chartIndex no longer matches chartIndexFlow's current value before becoming
                // LiveData.
                actionHappened
            }
            .scan(initialState) { state, event -> state.reduce(event) }
            .filter { it != initialState }
            .distinctUntilChanged()
            .filter { it.chartIndex == chartIndexFlow.value }
            .distinctUntilChanged()
            .map { it.toInteractionNetwork() }
            .asLiveData(Dispatchers.Default + viewModelScope.coroutineContext)
    }

    /**
     * Recomputed whenever the communities or the seen announcement ids emit, and combine waits
     * until both have emitted once.
     */
    val communitiesLive by lazy {
        repository.getCommunities()
            .combine(repository.getCommunityIds()) { communities, seenIds ->
                communities.map { community ->
                    // a community has news when one of its announcements was not seen yet
                    val hasUnseen = community.announcements?.any { !seenIds.contains(it.id) } ?: false
                    CommunitiesItem(community.communityName, community.logo, null, community.count, hasUnseen, community)
                }
            }
            .distinctUntilChanged()
            .asLiveData(viewModelScope.coroutineContext)
    }
    val userLive by lazy { repository.getUserUpdates().asLiveData(Dispatchers.IO + viewModelScope.coroutineContext) }

//</editor-fold>

    init {

        // Runs off the main thread, so every result reaches LiveData through postValue.
        viewModelScope.launch(Dispatchers.IO) {

            val oldVersion = repository.fetchPrivacyPolicy()
            val oldVersionSplit = oldVersion.orEmpty().split(".")
            // A null result becomes one empty part and fails here, like any string without exactly
            // three dot-separated parts.
            if (oldVersionSplit.size != 3) {
                visibilityLive.postValue(false)
                return@launch
            }

            // A non-numeric part, or an installed version with fewer parts, never shows the dialog.
            val oldVersionSplitInt = oldVersionSplit.mapNotNull { it.toIntOrNull() }
            val newVersionSplit = repository.getVersionName().orEmpty().split(".")
            val newVersionSplitInt = newVersionSplit.mapNotNull { it.toIntOrNull() }
            if (oldVersionSplitInt.size != oldVersionSplit.size ||
                newVersionSplitInt.size != newVersionSplit.size ||
                newVersionSplitInt.size < oldVersionSplitInt.size
            ) {
                visibilityLive.postValue(false)
                return@launch
            }

            // true when the fetched version is newer than the installed version
            for (x: Int in oldVersionSplitInt.indices) {
                val oldVersionCode = abs(oldVersionSplitInt[x])
                val newVersionCode = abs(newVersionSplitInt[x])
                // E.g. fetched 2.1.0 against version name 2.0.5: parts 2 and 2 tie, then 1 > 0
                // posts true.
                if (oldVersionCode > newVersionCode) {
                    visibilityLive.postValue(true)
                    return@launch
                }
                // A larger version-name part settles the order, so later parts are not checked;
                // 1.9.0 against 2.0.0 stops at the first part.
                if (oldVersionCode < newVersionCode) {
                    break
                }
            }

            // Reached when every compared part ties or the version name is ahead.
            visibilityLive.postValue(false)
        }

        // Requires the repository to be a HomeDatabaseRepository; any other implementation throws
        // ClassCastException here.
        updateRequired.postValue((repository as HomeDatabaseRepository).isSubmittedSelfReportUi())

        selectedChartIndex.postValue(0)
        (repository as HomeDatabaseRepository).updateUser()
        // Launched separately so init does not wait on it, and its return value is not used.
        viewModelScope.launch(Dispatchers.IO) {
            repository.shouldSkipFirstPrivacyPolicyDialog()
        }
    }

    override fun onCleared() {
        // Cancelling the channel closes the subscriptions opened by chartSelectionFlow, which ends
        // the chart action flows.
        chartSelection.cancel()
    }
}
