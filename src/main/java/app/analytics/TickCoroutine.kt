package app.analytics

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope

/**
 * The part of a sync pass that runs as a coroutine: asks for the FCM token for the backend, and
 * registers the Intercom user, each only until it has worked once.
 */
class TickCoroutine(
    private val owner: InteractionSync,
    private val userId: String,
    private val password: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!owner.prefs.getBoolean("hasUploadedFcmToken", false)) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener(FcmTokenListener(userId, password, owner))
        }
        if (!owner.prefs.getBoolean("hasReceivedIntercomId", false)) {
            owner.registerIntercomUser(userId, password)
        }
    }
}
