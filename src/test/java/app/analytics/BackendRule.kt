package app.analytics

import android.content.SharedPreferences
import app.debuglog.DebugLog
import backend.Backend
import com.daldedex.novid.BuildConfig
import com.daldedex.novid.NovidApplication
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.push.IntercomPushClient
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * Starts the backend replacement on a free port and points NovidApi at it, with the app's
 * singletons and analytics queue of an earlier test dropped; afterwards stops it and puts the process-wide state the
 * app's background jobs touch back: NovidApi's base URL and kill switch, remote logging, the
 * analytics queue and what the Intercom stand-ins recorded.
 */
open class BackendRule : ExternalResource() {
    lateinit var backend: Backend
    lateinit var prefs: SharedPreferences

    val userId: String get() = prefs.getString("userId", null)!!
    val password: String get() = prefs.getString("password", null)!!

    /** Waits up to 10 s for work the app does in the background. */
    fun await(done: () -> Boolean) {
        for (i in 0 until 100) {
            if (done()) return
            Thread.sleep(100)
        }
    }

    override fun before() {
        for (owner in singletons) {
            val field = owner.declaredFields.first { it.name == "instance" || it.name == "INSTANCE" }
            field.isAccessible = true
            field.set(null, null)
        }
        AnalyticsUploader.executor.submit { AnalyticsUploader.analyticsQueue.clear() }.get()
        backend = Backend(0).also { it.start() }
        NovidApi.baseUrl = backend.baseUrl
        prefs = (RuntimeEnvironment.getApplication() as NovidApplication).encryptedPrefs
    }

    override fun after() {
        backend.stop()
        NovidApi.killSwitched = false
        DebugLog.setRemoteLoggingEnabled(false)
        AnalyticsUploader.executor.submit { AnalyticsUploader.analyticsQueue.clear() }.get()
        Intercom.client().registeredUserId = null
        Intercom.client().userAttributes.clear()
        IntercomPushClient.pushToken = null
        NovidApi.baseUrl = BuildConfig.API_BASE_URL
    }

    private val singletons = listOf(
        app.prefs.LocalDatabase::class.java,
        app.interactions.InteractionsSharedRepository::class.java,
        InteractionSync::class.java,
        app.communities.CommunitiesRepository::class.java,
        app.status.cache.ExposuresRepository::class.java,
        com.daldedex.novid.settings.data2.SettingsSharedRepository::class.java,
        app.nearby.ScanController::class.java,
        app.location.LocationStatus::class.java,
        app.audio.DefaultMainRepository::class.java,
        app.bluetooth.BleGattServer::class.java,
        app.bluetooth.WifiRepository::class.java,
        app.audio.AudioController::class.java,
    )
}
