/*
 * Exposes exposure and community data through ExposureDataSource by handing calls to shared
 * repository instances. Construction makes sure the process-wide ExposuresRepository exists. The
 * methods then return flows straight from it and from CommunitiesRepository, without caching
 * anything here.
 */
package app.status.cache

import android.content.Context
import app.analytics.NovidResponse
import app.communities.CommunitiesRepository
import app.communities.model.CommunityInfo
import com.daldedex.novid.status.data.Exposure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

class ExposuresDatabaseRepository(
    context: Context
) : ExposureDataSource {
    private val exposuresRepository: ExposuresRepository
    private val communitiesRepository: CommunitiesRepository

    /**
     * Builds the shared instance from the application context when none exists yet, so the cast
     * below never sees null.
     */
    init {
        if (ExposuresRepository.INSTANCE == null) {
            ExposuresRepository.INSTANCE = ExposuresRepository(context.applicationContext)
        }

        exposuresRepository = ExposuresRepository.INSTANCE as ExposuresRepository

        communitiesRepository = CommunitiesRepository.getInstance(context)
    }

    /**
     * Strips the response wrapper and emits only its data, which may be null.
     */
    override fun observeCommunities(): Flow<CommunityInfo?> =
        communitiesRepository.communities.map { it.data }

    override fun getSelfReportInfo(): StateFlow<ExposureSelfReportInfo> =
            exposuresRepository.selfReportInfoState

    override fun observeExposures(): Flow<NovidResponse<Array<Exposure>>> =
            exposuresRepository.exposuresState
}
