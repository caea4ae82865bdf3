/*
 * Declares what the main screen needs: registration state, launch count, community additions and
 * streams, read announcement IDs, location permission and rating-state updates.
 */
package app.audio

import app.bluetooth.RelayState
import app.communities.model.CommunityInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface MainRepository {
    val isRegistered: Boolean

    var appLaunchCount: Int

    suspend fun addCommunity(communityName: String)

    val readAnnouncementIds: Flow<Set<String>>

    fun observeCommunities(): Flow<CommunityInfo>

    val locationPermission: StateFlow<Boolean>

    fun setLocationPermission(value: Boolean);

    fun setRatingState(state: RelayState);
}
