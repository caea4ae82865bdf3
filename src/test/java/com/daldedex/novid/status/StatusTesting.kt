package com.daldedex.novid.status

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.os.Looper
import androidx.navigation.Navigation
import app.analytics.NovidApi
import backend.Backend
import com.daldedex.novid.MainActivity
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.daldedex.novid.api.data.ReportJson
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Shared setup of the status, exposure-code, permission-dialog and report-popup tests: the backend
 * replacement in-process, the app's singletons of an earlier test dropped, a registered user.
 */
object StatusTesting {

    fun app(): NovidApplication = RuntimeEnvironment.getApplication() as NovidApplication

    fun prefs(): SharedPreferences = app().encryptedPrefs

    fun userId(): String = prefs().getString("userId", null)!!

    /** Starts the backend replacement, points the app at it and registers the user with it. */
    fun startBackend(): Backend {
        for (owner in singletons) {
            val field = owner.declaredFields.first { it.name in listOf("instance", "INSTANCE", "sInstance") }
            field.isAccessible = true
            field.set(null, null)
        }
        val backend = Backend(0)
        backend.start()
        NovidApi.baseUrl = backend.getBaseUrl()
        check(NovidApi.instance.registerUser(prefs()))
        return backend
    }

    /** A user past onboarding; [granted] permissions given and location switched on. */
    fun finishedOnboarding(vararg granted: String) {
        prefs().edit().putBoolean("finishedOnboarding", true).apply()
        shadowOf(app()).grantPermissions(*granted)
        shadowOf(app().getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
    }

    val allPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECORD_AUDIO)

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Opens the status tab the way a user does, by the bottom navigation. */
    fun openStatus(activity: MainActivity): StatusFragment {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_status
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as StatusFragment
    }

    fun destination(activity: MainActivity): Int =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds (the backend answers on other threads). */
    fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not reached")
    }

    /** A report sent for the user as the app sends it; the HTTP code of the answer. */
    fun submit(report: ReportJson): Int = runBlocking {
        NovidApi.instance.submitReport(report, userId(), prefs().getString("password", null)).code()
    }

    fun token(): String = runBlocking {
        NovidApi.instance.getToken(userId(), prefs().getString("password", null)).data!!
    }

    private val singletons = listOf(
        // holds the first test's application, given to every AndroidViewModel after it
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java,
        app.status.cache.ExposuresRepository::class.java,
        app.status.cache.StatusLogItemRepository::class.java,
        app.status.cache.StatusButtonRepository::class.java,
        app.error.dialog.ErrorDefaultDialogRepository::class.java,
        app.audio.DefaultMainRepository::class.java,
        app.prefs.LocalDatabase::class.java,
        app.location.LocationStatus::class.java,
        app.communities.CommunitiesRepository::class.java,
        app.nearby.ScanController::class.java,
        app.interactions.InteractionsSharedRepository::class.java,
        app.onboarding.OnboardingDialogDefaultRepository::class.java,
        app.faq.data.FaqRepositoryImpl::class.java,
        app.chart.network.NetworkChartRepository::class.java,
        app.analytics.InteractionSync::class.java,
        com.daldedex.novid.settings.data2.SettingsSharedRepository::class.java,
    )
}
