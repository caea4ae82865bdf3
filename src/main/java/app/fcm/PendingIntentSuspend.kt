/*
 * Refreshes communities for a Firebase receiver service, using its application context to get the
 * communities repository and suspending until the update finishes.
 */
package app.fcm

import android.content.Context
import app.communities.CommunitiesRepository
import com.daldedex.novid.fcm.FirebaseReceiverService

internal class PendingIntentSuspend(private val service: FirebaseReceiverService) {

    suspend operator fun invoke() {
        val context: Context = service.applicationContext
        val communitiesRepository = CommunitiesRepository.getInstance(context)
        communitiesRepository.updateCommunities()
    }
}
