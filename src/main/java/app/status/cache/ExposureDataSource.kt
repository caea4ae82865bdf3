/*
 * Declares the read side of exposure state: community info, the self-report flags as a state
 * holder, and exposure results wrapped in responses.
 */
package app.status.cache

import app.analytics.NovidResponse
import app.communities.model.CommunityInfo
import com.daldedex.novid.status.data.Exposure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface ExposureDataSource {
    fun observeCommunities(): Flow<CommunityInfo?>
    fun getSelfReportInfo(): StateFlow<ExposureSelfReportInfo>
    fun observeExposures(): Flow<NovidResponse<Array<Exposure>>>
}
