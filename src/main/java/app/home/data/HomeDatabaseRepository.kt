/*
 * Combines several singleton stores, the remote API and shared preferences behind the
 * HomeRepository contract, so the home layer sees one object. Most getters pass through or lightly
 * reshape flows owned by those stores, and setters write into either a shared flow or a preference
 * key. Local state is limited to updateUserFlow, which starts from the cached
 * preferences.remoteTrigger and is later overwritten by updateUserContinuation. The userApi,
 * preferences and updateUserFlow members are internal because that extension function reads and
 * writes them.
 */
package app.home.data

import android.content.Context
import app.analytics.NovidApi
import app.analytics.NovidResponse
import app.audio.DeviceUtils
import app.bluetooth.RelayState
import app.communities.CommunitiesRepository
import app.interactions.InteractionsSharedRepository
import app.interactions.model.DailyInteraction
import app.chart.network.NetworkChartRepository
import app.nearby.ScanController
import app.nearby.ScanState
import app.prefs.SettingsStore
import app.status.cache.ExposuresRepository
import com.daldedex.novid.api.data.UpdateUserResponseJson
import com.daldedex.novid.communities.data.CommunityJson
import com.daldedex.novid.network.data.NetworkChartResponseJson
import com.daldedex.novid.status.data.Exposure
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

class HomeDatabaseRepository(context: Context): HomeRepository {

    internal val userApi = NovidApi.instance

    private val localDatabase = InteractionsSharedRepository.getInstance(context)
    private val networkRepository = NetworkChartRepository.getInstance(context)
    private val communitiesRepository = CommunitiesRepository.getInstance(context)
    internal val preferences = SettingsStore(context)
    private val scanningRepository = ScanController.getInstance(context)
    private val exposuresRepository = ExposuresRepository.getInstance(context)

    /**
     * Seeded from the cached value so collectors of getUserUpdates get the last known response
     * before any network update finishes.
     */
    internal val updateUserFlow = MutableStateFlow<UpdateUserResponseJson?>(preferences.remoteTrigger)

    /**
     * Computed once, on the first isBluetoothAllowed call, and then cached for this instance. It
     * is false on devices that DeviceUtils.isArcDevice reports.
     */
    private val bluetoothAllowedLazy = lazy { !DeviceUtils.isArcDevice(context) }

    /**
     * The map yields null when data or its list is missing, and filterNotNull drops that emission.
     * Subscribers therefore never see an empty placeholder for a list that has not loaded yet.
     */
    override fun getCommunities(): Flow<List<CommunityJson>> =
        communitiesRepository.communities.map { it.data?.communityJsonList?.toList() }.filterNotNull()

    override fun getCommunityIds(): Flow<Set<String>> = communitiesRepository.readAnnouncements

    /**
     * Null snapshots are skipped before conversion, so toList only ever runs on a loaded value.
     */
    override fun getCachedCommunities(): Flow<List<DailyInteraction>> =
        localDatabase.dailyStatsFlow.filterNotNull().map { it.toList() }

    override fun getExposures(): Flow<NovidResponse<Array<Exposure>>> =
        exposuresRepository.exposuresState


    /**
     * Running inside coroutineScope makes this return only after the refresh completes, and a
     * failure is rethrown to the caller. Results appear through getNetworkChart, not as a return
     * value.
     */
    override suspend fun updateNetworkChartData() {
        coroutineScope {
            networkRepository.updateNetworkChartData()
        }
    }

    override fun getNetworkChart(): StateFlow<NovidResponse<NetworkChartResponseJson>> = networkRepository.chartState

    override fun getScanningState(): Flow<ScanState> = scanningRepository.scanStateFlow

    override fun getScanningActive(): Flow<Boolean> = scanningRepository.scanningEnabled

    /**
     * This writes to the same flow that getHomeState exposes, so collectors of the home state see
     * the new value.
     */
    override fun setState(state: RelayState) {
        localDatabase.bluetoothStateFlow.value = state
    }

    override fun isBluetoothEnabled() = preferences.onboardingFinished

    override fun setBluetoothDisabledUntil(disableUntilTime: OffsetDateTime) = scanningRepository.setScanningUntil(disableUntilTime)

    /**
     * Converting to UTC first makes the stored text independent of the device zone. For example,
     * 10:00+02:00 is stored as 08:00Z.
     */
    override fun setLastResetBluetooth(value: OffsetDateTime) {
        DeviceUtils.putStringPref(preferences.prefs, "lastResetBluetooth", value.withOffsetSameInstant(ZoneOffset.UTC).toString())
    }

    override fun getHomeState(): Flow<RelayState> = localDatabase.bluetoothStateFlow

    override fun isBluetoothAllowed(): Boolean  = bluetoothAllowedLazy.value

    override fun getUserUpdates(): Flow<UpdateUserResponseJson?> = updateUserFlow

    override fun getDeviceId() = preferences.lastAcceptedPrivacyPolicy

    override fun shouldSkipFirstPrivacyPolicyDialog(): Boolean = DeviceUtils.getBooleanPref(preferences.prefs, "shouldSkipFirstPrivacyPolicyDialog", false)

    /**
     * Only the key's presence is checked. Any stored value, even false or empty, counts as
     * accepted.
     */
    override fun isAgreementAccepted(agreementId: String): Boolean = preferences.prefs.contains(agreementId)

    override fun getVersionName(): String? {
        // Everything from the first hyphen onward is dropped. This literal has no hyphen, so the
        // result is "5.2.0".
        return "5.2.0".split("-")[0]
    }

    override suspend fun fetchPrivacyPolicy(): String? {
        return userApi.getVersionAsync()
    }

    override fun setLastAcceptedPrivacyPolicy(value: String) {
        DeviceUtils.putStringPref(preferences.prefs, "com.daldedex.novid.lastAcceptedPrivacyPolicy", value)
    }

    fun updateUser() {
        preferences.userId
		// The listener runs only when Firebase returns a token. If token retrieval fails, this
		// method does nothing more.
		FirebaseMessaging.getInstance().token.addOnSuccessListener(EventLauncher(this@HomeDatabaseRepository))
	}

    fun isSubmittedSelfReportUi(): Boolean = DeviceUtils.getBooleanPref(preferences.prefs, "submittedSelfReportUi", false)
}
