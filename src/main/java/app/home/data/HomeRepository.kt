/*
 * Defines the data contract the home feature depends on. Live values such as relay state, user
 * updates, communities, exposures, network chart and scanning status come as flows. Bluetooth
 * scheduling and privacy-policy agreement are plain synchronous calls. Only the network-chart
 * refresh and the privacy-policy fetch suspend.
 */
package app.home.data

import app.analytics.NovidResponse
import app.bluetooth.RelayState
import app.interactions.model.DailyInteraction
import app.nearby.ScanState
import com.daldedex.novid.api.data.UpdateUserResponseJson
import com.daldedex.novid.communities.data.CommunityJson
import com.daldedex.novid.network.data.NetworkChartResponseJson
import com.daldedex.novid.status.data.Exposure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.threeten.bp.OffsetDateTime

interface HomeRepository {
    fun getHomeState(): Flow<RelayState>
    fun getUserUpdates(): Flow<UpdateUserResponseJson?>

    fun getCommunities(): Flow<List<CommunityJson>>
    fun getCommunityIds(): Flow<Set<String>>
    fun getCachedCommunities(): Flow<List<DailyInteraction>>

    fun getExposures(): Flow<NovidResponse<Array<Exposure>>>

    /**
     * Triggers a refresh only. The outcome must be observed through getNetworkChart.
     */
    suspend fun updateNetworkChartData()

    /**
     * A StateFlow, unlike the other streams, so callers can read the current chart synchronously.
     */
    fun getNetworkChart(): StateFlow<NovidResponse<NetworkChartResponseJson>>

    fun isBluetoothAllowed(): Boolean

    fun getScanningState(): Flow<ScanState>

    fun getScanningActive(): Flow<Boolean>

    fun setState(state: RelayState)

    fun isBluetoothEnabled(): Boolean

    /**
     * Takes an absolute time rather than a duration, so callers compute the end instant
     * themselves.
     */
    fun setBluetoothDisabledUntil(disableUntilTime: OffsetDateTime)

    fun setLastResetBluetooth(value: OffsetDateTime)

    fun getDeviceId(): String?
    fun shouldSkipFirstPrivacyPolicyDialog(): Boolean
    fun isAgreementAccepted(agreementId: String): Boolean

    fun getVersionName(): String?
    suspend fun fetchPrivacyPolicy(): String?
    fun setLastAcceptedPrivacyPolicy(value: String)
}
