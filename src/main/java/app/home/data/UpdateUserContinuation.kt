package app.home.data

import app.debuglog.DebugLog
import app.sync.json.MoshiProvider
import app.audio.DeviceUtils
import com.daldedex.novid.api.data.UpdateUserResponseJson

internal suspend fun HomeDatabaseRepository.updateUserContinuation(fcmToken: String) {
    // API call to update user data
    val updatedUser = userApi.updateUser(
        userId = preferences.getUserId(),
        password = preferences.getPassword(),
        fcmToken = fcmToken,
        privacyPolicyId = preferences.getRemoteTrigger()?.privacyPolicy?.id
    )

    // check API call result
    if (updatedUser.isSuccess) {
        DebugLog.logRemote(DebugLog.colorGreen, "user update successful")
        // Written before publishing so the stored copy is current when subscribers react.
        DeviceUtils.setPref(
            preferences.sharedPreferences,
            "com.daldedex.novid.SHAREDPREF_KEY_REMOTE_TRIGGER",
            MoshiProvider.getMoshi().adapter(UpdateUserResponseJson::class.java)
                .toJson(updatedUser.data)
        )

        // publish the updated user to subscribers
        updateUserFlow.value = updatedUser.data
    } else {
        // On failure nothing is stored or published; updateUserFlow keeps its previous value.
        DebugLog.logRemote(DebugLog.colorRed, "user update failed")
    }
}
