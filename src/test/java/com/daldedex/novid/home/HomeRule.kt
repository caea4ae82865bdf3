package com.daldedex.novid.home

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import app.analytics.NovidApi
import app.home.chart.InteractionBarView
import app.interactions.InteractionsSharedRepository
import backend.Backend
import com.daldedex.novid.BuildConfig
import com.daldedex.novid.MainActivity
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.daldedex.novid.api.data.InteractionServerJson
import com.daldedex.novid.api.data.KinesisRecordDataJson
import com.daldedex.novid.api.data.KinesisRequestJson
import com.daldedex.novid.local.interaction.InteractionJson
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime
import java.time.Duration

/**
 * Shared setup of the home and local-database tests: forgets the app's singletons of an earlier
 * test, starts the backend replacement in-process, points the app at it and registers the user.
 */
class HomeRule : ExternalResource() {
    lateinit var backend: Backend

    val app: NovidApplication get() = RuntimeEnvironment.getApplication() as NovidApplication
    val prefs: SharedPreferences get() = app.encryptedPrefs
    val userId: String get() = prefs.getString("userId", null)!!
    val stored: Map<String, Int> get() = backend.storedFor(userId)!!

    override fun before() {
        for (owner in singletons) {
            val field = owner.declaredFields.first { it.name == "instance" || it.name == "INSTANCE" }
            field.isAccessible = true
            field.set(null, null)
        }
        backend = Backend(0).also { it.start() }
        NovidApi.baseUrl = backend.baseUrl
        check(NovidApi.instance.registerUser(prefs))
    }

    override fun after() {
        // FCM keeps its token cache in a static; a later test must not find this test's token.
        FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        NovidApi.killSwitched = false
        backend.stop()
        NovidApi.baseUrl = BuildConfig.API_BASE_URL
    }

    /** A part of the backend replacement's fixed content (content.json), to change for a test. */
    @Suppress("UNCHECKED_CAST")
    fun backendContent(key: String): MutableMap<String, Any?> =
        (Backend::class.java.getDeclaredField("content").apply { isAccessible = true }.get(backend) as Map<String, Any?>)[key] as MutableMap<String, Any?>

    /** Past onboarding, every permission granted, location on, the current policy and research agreement accepted. */
    fun registeredUser() {
        prefs.edit().putBoolean("finishedOnboarding", true)
            .putString("com.daldedex.novid.lastAcceptedPrivacyPolicy", "privacy-2021-09-01")
            .putBoolean("20210901-irb-survey", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECORD_AUDIO)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
    }

    /**
     * Puts an FCM token in FCM's own token cache, as on a phone that got one earlier: FCM can't
     * fetch a token on this machine (no Play services), and the user update waits for one.
     */
    fun cachedFcmToken(token: String) {
        fun Class<*>.method(name: String, vararg types: Class<*>) = getDeclaredMethod(name, *types).apply { isAccessible = true }
        val messaging = FirebaseMessaging.getInstance()
        val type = FirebaseMessaging::class.java
        val store = type.method("getStore", Context::class.java).invoke(null, app)
        val metadata = type.getDeclaredField("metadata").apply { isAccessible = true }.get(messaging)
        val senderId = metadata.javaClass.method("getDefaultSenderId", FirebaseApp::class.java).invoke(null, FirebaseApp.getInstance())
        val version = metadata.javaClass.method("getAppVersionCode").invoke(metadata)
        val string = String::class.java
        store.javaClass.method("saveToken", string, string, string, string)
            .invoke(store, type.method("getSubtype").invoke(messaging), senderId, token, version)
    }

    /** An interaction recorded on the phone, as the Bluetooth service saves it. */
    fun savedOnPhone(interaction: InteractionJson) = runBlocking {
        InteractionsSharedRepository.getInstance(app).saveInteraction(interaction)
    }

    /** An interaction that only the backend has (uploaded from this user's earlier install). */
    fun storedOnBackend(interaction: InteractionJson) {
        val records = KinesisRequestJson(listOf(KinesisRecordDataJson(InteractionServerJson(userId, listOf(interaction)))), "novid-beta-stream")
        check(NovidApi.service.uploadInteractions(records, userId, prefs.getString("password", null)).execute().isSuccessful)
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun destination(activity: MainActivity): Int =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper, its clock keeping pace with real time, until [condition] holds
     * (inflation and the backend run on other threads).
     */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not reached" }
            Thread.sleep(20)
        }
    }

    /** Waits up to 10 s for a condition met on another thread. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun text(activity: MainActivity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** The value over each bar of the interactions chart, left to right. */
    fun bars(activity: MainActivity): List<InteractionBarView> {
        val wrapper = activity.findViewById<View>(R.id.interactions_chart).findViewById<android.view.ViewGroup>(R.id.constraint_chart_wrapper)
        return (0 until wrapper.childCount).map { wrapper.getChildAt(it) }.filterIsInstance<InteractionBarView>()
    }

    companion object {
        /** An ultrasound interaction [daysAgo] days back, [seconds] long, with the phone [detId]. */
        fun ultrasound(detId: String, seconds: Int, daysAgo: Long = 0) = InteractionJson(
            OffsetDateTime.now().minusDays(daysAgo), seconds, detId, 1.0, InteractionJson.InteractionJsonInfo(fmtVr = 2, isU = true))

        fun bluetooth(detId: String, seconds: Int, daysAgo: Long = 0) = InteractionJson(
            OffsetDateTime.now().minusDays(daysAgo), seconds, detId, 1.0, InteractionJson.InteractionJsonInfo(fmtVr = 6))

        private val singletons = listOf(
            app.status.cache.ExposuresRepository::class.java,
            app.status.cache.StatusLogItemRepository::class.java,
            app.status.cache.StatusButtonRepository::class.java,
            app.audio.DefaultMainRepository::class.java,
            app.prefs.LocalDatabase::class.java,
            app.communities.CommunitiesRepository::class.java,
            app.nearby.ScanController::class.java,
            InteractionsSharedRepository::class.java,
            app.chart.network.NetworkChartRepository::class.java,
            app.analytics.InteractionSync::class.java,
            app.chart.breakdown.InteractionsChartBreakdownImplementedRepository::class.java,
        )
    }
}
