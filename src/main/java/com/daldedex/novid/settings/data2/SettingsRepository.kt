/*
 * Declares the settings data contract that SettingsViewModel relies on. State is read through Flow
 * observers, community loading and saving are suspend functions, and mute, notification and
 * managed state are written through plain setters.
 */
package com.daldedex.novid.settings.data2

import app.analytics.NovidResponse
import app.communities.model.CommunityInfo
import app.interactions.model.DailyInteraction
import app.interactions.model.RecordingMode
import kotlinx.coroutines.flow.Flow
import org.threeten.bp.OffsetDateTime

interface SettingsRepository {
    fun isNotificationsAllowed(): Boolean
    fun isCommunityHidden(communityName: String): Boolean
    fun observeCommunities(): Flow<NovidResponse<CommunityInfo>>
    fun observeMuteState(): Flow<Boolean>
    fun observePushState(): Flow<Boolean>
    fun observeMuteInterval(): Flow<Int>
    suspend fun loadCommunities()
    fun getCommunityList(): List<DailyInteraction>
    suspend fun saveCommunity(communityName: String)
    /**
     * SettingsViewModel passes null here for managed or indefinite muting, and the current time
     * when no interval is chosen.
     */
    fun setMuteUntil(time: OffsetDateTime?)
    fun setCommunityNotify(communityName: String, notify: Boolean)
    fun setManaged(managed: Boolean)
    fun saveNotificationState(notificationState: RecordingMode)
    fun observeNotificationState(): Flow<RecordingMode>
}
