package app.analytics

import kotlinx.coroutines.CoroutineScope

/**
 * Sends the FCM token to the backend and stores whether that worked, as
 * FirebaseReceiverService.onNewToken does.
 */
class PostFcmTokenCoroutine(
    private val userId: String,
    private val password: String,
    private val token: String,
    private val owner: InteractionSync,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val didUpload = owner.api.postFcmTokenAsync(userId, password, token)
        owner.prefs.edit().putBoolean("hasUploadedFcmToken", didUpload).apply()
    }
}
