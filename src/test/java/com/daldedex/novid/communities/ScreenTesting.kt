package com.daldedex.novid.communities

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.analytics.NovidApi
import app.communities.CommunitiesRepository
import app.debuglog.DebugLog
import backend.Backend
import com.daldedex.novid.MainActivity
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.daldedex.novid.communities.views.CommunityFragment
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared setup of the communities, settings and FAQ tests: the backend replacement in-process, the
 * app's singletons of an earlier test dropped (as after a process start), a user who finished
 * onboarding, granted every permission and is registered with the backend.
 */
object ScreenTesting {

    fun app(): NovidApplication = RuntimeEnvironment.getApplication() as NovidApplication

    fun prefs(): SharedPreferences = app().encryptedPrefs

    fun userId(): String = prefs().getString("userId", null)!!

    fun startBackend(): Backend {
        forgetSingletons()
        val backend = Backend(0)
        backend.start()
        NovidApi.baseUrl = backend.getBaseUrl()
        prefs().edit().putBoolean("finishedOnboarding", true).apply()
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECORD_AUDIO)
        shadowOf(app().getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        check(NovidApi.instance.registerUser(prefs()))
        return backend
    }

    /** The app's singletons and view-model factory as a new process finds them; the prefs stay. */
    fun forgetSingletons() {
        for (name in singletons) {
            Class.forName(name).getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        for ((field, value) in listOf("remoteLoggingEnabled" to null, "logs" to ArrayList<Any>(), "failCount" to 0, "logHandler" to null)) {
            DebugLog::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
        DebugLog.shownIndices.clear()
        NovidApplication::class.java.getDeclaredField("helper").apply { isAccessible = true }.set(app(), null)
        NovidApi.killSwitched = false
        // Firebase keeps its clients (FCM's topic queue among them) on the first test's application.
        FirebaseApp.clearInstancesForTest()
        Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches").apply { isAccessible = true }.invoke(null)
        FirebaseApp.initializeApp(app())
    }

    private val singletons = listOf(
        "app.communities.CommunitiesRepository",
        "com.daldedex.novid.settings.data2.SettingsSharedRepository",
        "app.faq.data.FaqRepositoryImpl",
        "app.audio.DefaultMainRepository",
        "app.nearby.ScanController",
        "app.interactions.InteractionsSharedRepository",
        "app.prefs.LocalDatabase",
        "app.analytics.InteractionSync",
        "app.location.LocationStatus",
        "app.onboarding.OnboardingDialogDefaultRepository",
    )

    /** Joins on the backend as an earlier session of the app did. */
    fun joinedEarlier(code: String) = runBlocking {
        check(NovidApi.instance.addCommunity(code, userId(), prefs().getString("password", null)).isSuccess)
    }

    /** Opens navigation_community for the community, as the notification's deep link does, once home has loaded it. */
    fun openCommunity(activity: MainActivity, communityId: String): CommunityFragment {
        waitFor("the communities") {
            CommunitiesRepository.getInstance(app()).communities.value.data?.communityJsonList?.any { it.communityId == communityId } == true
        }
        navigate(activity, R.id.navigation_community, bundleOf("communityId" to communityId))
        return shown(activity)
    }

    fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Home inflates its cards off the main thread; leaving it before they are in crashes it
        // (NetworkCardBinder), so the test lets them arrive first, as a user's first look would.
        repeat(5) { Thread.sleep(40); idle() }
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, its clock 50 ms a step, until the condition holds; at most 10 s of real time. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun navigate(activity: MainActivity, destination: Int, args: Bundle? = null) {
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(destination, args)
        idle()
    }

    fun destination(activity: MainActivity): Int =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> shown(activity: MainActivity): T =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last() as T

    /** The texts of the visible views under the root, in layout order. */
    fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the snackbars now shown. */
    fun snackbars(activity: MainActivity): List<String> = views(activity.window.decorView)
        .filter { it.id == com.google.android.material.R.id.snackbar_text }.map { (it as TextView).text.toString() }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Topic operations the FCM client has queued ("S!topic" subscribe, "U!topic" unsubscribe). */
    fun topicOperations(): List<String> =
        app().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
            .getString("topic_operation_queue", "")!!.split(",").filter { it.isNotEmpty() }
}
