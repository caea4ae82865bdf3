/*
 * Sends the stored credentials and a new messaging token to the user-update endpoint. On success
 * it saves the response as JSON in preferences and publishes it to getUserUpdates subscribers. On
 * failure it only logs, and the flow keeps its previous value.
 */
package app.home.data

import app.debuglog.DebugLog
import app.sync.json.MoshiProvider
import app.audio.DeviceUtils
import com.daldedex.novid.api.data.UpdateUserResponseJson

/**
 * The privacy policy id is null when no earlier response is cached.
 */
internal suspend fun HomeDatabaseRepository.updateUserContinuation(fcmToken: String) {
    // API call to update user data
    val updatedUser = userApi.updateUser(
        userId = preferences.userId,
        password = preferences.password,
        fcmToken = fcmToken,
        privacyPolicyId = preferences.remoteTrigger?.privacyPolicy?.id
    )

    // check API call result
    if (updatedUser.isSuccess) {
        DebugLog.logRemote(DebugLog.colorGreen, "user update successful")
        // The response is persisted before it is published, so the saved copy is written whenever
        // subscribers see a new value.
        DeviceUtils.putStringPref(
            preferences.prefs,
            "com.daldedex.novid.SHAREDPREF_KEY_REMOTE_TRIGGER",
            MoshiProvider.moshi.adapter(UpdateUserResponseJson::class.java)
                .toJson(updatedUser.data)
        )

        // publish the updated user to subscribers
        updateUserFlow.value = updatedUser.data
    } else {
        DebugLog.logRemote(DebugLog.colorRed, "user update failed")
    }
}
