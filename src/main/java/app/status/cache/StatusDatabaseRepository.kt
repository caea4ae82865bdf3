/*
 * Implements StatusSource over shared repositories. Status buttons and log items come from
 * process-wide single instances, created here if absent, while token requests go straight to the
 * API. Construction also makes sure the shared communities repository exists.
 */
package app.status.cache

import android.content.Context
import app.analytics.NovidApi
import app.analytics.NovidResponse
import app.communities.CommunitiesRepository
import app.prefs.SettingsStore
import com.daldedex.novid.status.data.StatusButtonJson
import com.daldedex.novid.status.data.StatusLogItemJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class StatusDatabaseRepository(context: Context) : StatusSource {
    private val storage = SettingsStore(context)
    private val database = NovidApi.instance
    private val logItemRepository: StatusLogItemRepository
    private val buttonRepository: StatusButtonRepository

    init {
        if (StatusLogItemRepository.INSTANCE == null) {
            StatusLogItemRepository.getInstance(context.applicationContext)
        }
        // The cast relies on INSTANCE being set by the time this line runs; a null value makes it
        // throw.
        logItemRepository = StatusLogItemRepository.INSTANCE as StatusLogItemRepository

        if (StatusButtonRepository.INSTANCE == null) {
            StatusButtonRepository.INSTANCE = StatusButtonRepository(context.applicationContext)
        }
        buttonRepository = StatusButtonRepository.INSTANCE as StatusButtonRepository

        // Makes sure the shared communities repository exists.
        CommunitiesRepository.getInstance(context)
    }
    override fun observeStatusButtons(): Flow<NovidResponse<Array<StatusButtonJson>>> =
        buttonRepository.statusButtonsState
    /**
     * Runs the request on the IO dispatcher. A failed response gives null, and a successful one
     * gives its data, which may itself be null.
     */
    override suspend fun getToken(): String? = withContext(Dispatchers.IO) {
        database
            .getToken(storage.userId, storage.password)
            .takeIf { it.isSuccess }?.let {
                return@withContext it.data
            }
    }
    override fun observeStatusLogItems(): Flow<NovidResponse<Array<StatusLogItemJson>>> =
        logItemRepository.statusLogItemsState
}
