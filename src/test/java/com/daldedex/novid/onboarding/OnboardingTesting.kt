/*
 * Gives each onboarding test a fresh setup in its constructor, plus helpers that step through the
 * dialog. Construction order matters: singletons are dropped first, then the backend starts and
 * NovidApi's base URL points at it before the user registers, so everything built afterwards talks
 * to this backend. stop() puts the build's URL back. Each tap idles the main looper until the
 * result has settled, and the dialog, page and nav controller are looked up again on every access.
 */
package com.daldedex.novid.onboarding

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.analytics.NovidApi
import app.onboarding.OnboardingPageType
import backend.Backend
import com.daldedex.novid.BuildConfig
import com.daldedex.novid.MainActivity
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Shared setup of the onboarding tests: the singletons of earlier tests dropped, the backend
 * replacement in-process with the user registered, MainActivity started as a launch (or a join
 * link) starts it, and taps on the dialog's pages.
 */
class OnboardingTesting {
    val app = RuntimeEnvironment.getApplication() as NovidApplication
    val prefs = app.encryptedPrefs
    /**
     * The user id must already be in the prefs, otherwise this throws. It is the key for the
     * backend's stored records.
     */
    val userId: String = prefs.getString("userId", null)!!
    val backend = Backend(0)
    lateinit var activity: MainActivity

    init {
        for (name in singletons) {
            // Sets each class's static field named instance to null through reflection. Every
            // listed class must have that field, otherwise this throws.
            Class.forName(name).getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        backend.start()
        NovidApi.baseUrl = backend.baseUrl
        // Fails construction with an IllegalStateException if registering with the backend returns
        // false.
        check(NovidApi.instance.registerUser(prefs))
    }

    fun stop() {
        backend.stop()
        NovidApi.baseUrl = BuildConfig.API_BASE_URL
    }

    /**
     * The backend's stored value of one kind for this user, or null if the backend has no entry
     * for that kind.
     */
    fun stored(kind: String): Int? = backend.storedFor(userId)[kind]

    fun grantAll() = shadowOf(app).grantPermissions(RECORD_AUDIO, ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION)

    fun launch(link: String? = null): MainActivity {
        // Without a link the intent carries no data, just like a plain launch.
        val intent = Intent(app, MainActivity::class.java).setData(link?.let { Uri.parse(it) })
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Because the condition is true, this idles the main looper once and returns.
        idleUntil { true }
        return activity
    }

    val navController: NavController get() = Navigation.findNavController(activity, R.id.nav_host_fragment)

    val dialog: OnboardingDialogFragment
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<OnboardingDialogFragment>().single()

    /** The page the pager shows. */
    val page: OnboardingPagesFragment
        get() = dialog.childFragmentManager.findFragmentByTag("f" + dialog.viewModel.pageIndex.value) as OnboardingPagesFragment

    fun <T : View> view(id: Int): T = page.requireView().findViewById(id)

    fun tap(button: Int) {
        view<View>(button).performClick()
        idleUntil { true }
    }

    /** Taps the primary button on each of these pages in turn. */
    fun tapThrough(vararg pages: OnboardingPageType) = pages.forEach {
        assertEquals(it, page.pageType)
        tap(R.id.buttonPrimary)
    }

    /** Taps the page's primary button, checks what it asks for and answers as the system would. */
    fun tapAndAnswer(grant: Boolean, vararg permissions: String) {
        tap(R.id.buttonPrimary)
        // The permission request arrives as an activity started for a result, and its extras use
        // the framework's key names.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(permissions.toList(), asked.toList())
        // The permissions are granted in the shadow before the result is delivered, so any check
        // the result triggers already sees them.
        if (grant) shadowOf(app).grantPermissions(*permissions)
        val results = IntArray(asked.size) { if (grant) PERMISSION_GRANTED else PERMISSION_DENIED }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        idleUntil { true }
    }

    /** Runs the main looper until the condition holds, giving background work up to 10 s. */
    fun idleUntil(condition: () -> Boolean) {
        // Each round idles the main looper and then checks the condition. A 20 ms sleep between
        // rounds lets background threads progress. After 10 s without success it throws.
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out")
    }

    companion object {
        /** Singletons that keep the context (and API client) of the test that made them. */
        val singletons = listOf(
            "app.onboarding.OnboardingDialogDefaultRepository",
            "com.daldedex.novid.settings.data2.SettingsSharedRepository",
            "app.communities.CommunitiesRepository",
            "app.audio.DefaultMainRepository",
            "app.interactions.InteractionsSharedRepository",
            "app.nearby.ScanController",
            "app.location.LocationStatus",
            "app.prefs.LocalDatabase",
            "app.faq.data.FaqRepositoryImpl",
            "app.chart.network.NetworkChartRepository",
            "app.chart.breakdown.InteractionsChartBreakdownImplementedRepository",
            "app.error.dialog.ErrorDefaultDialogRepository",
            "app.analytics.InteractionSync",
        )
    }
}
