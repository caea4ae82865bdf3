/*
 * Declares the status data contract: flows of status buttons and log items, plus a suspending
 * request for an optional token.
 */
package app.status.cache

import app.analytics.NovidResponse
import com.daldedex.novid.status.data.StatusButtonJson
import com.daldedex.novid.status.data.StatusLogItemJson
import kotlinx.coroutines.flow.Flow

interface StatusSource {
    fun observeStatusButtons(): Flow<NovidResponse<Array<StatusButtonJson>>>
    suspend fun getToken(): String?
    fun observeStatusLogItems(): Flow<NovidResponse<Array<StatusLogItemJson>>>
}
