package app.fcm

import android.content.Context
import app.communities.CommunitiesRepository
import com.daldedex.novid.fcm.FirebaseReceiverService

internal class PendingIntentSuspend(private val service: FirebaseReceiverService) {

    suspend operator fun invoke() {
        // Application context, so the shared repository does not hold on to the service.
        val context: Context = service.applicationContext
        if (CommunitiesRepository.instance == null) {
            CommunitiesRepository.instance = CommunitiesRepository(context)
        }
        val communitiesRepository = CommunitiesRepository.instance as CommunitiesRepository
        // Suspends until the sync finishes.
        communitiesRepository.sync()
    }
}
