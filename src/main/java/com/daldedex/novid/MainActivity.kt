package com.daldedex.novid

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import app.analytics.NovidApi
import app.audio.AppPermissions
import app.audio.BottomNavListener
import app.audio.DeepLinkHandler
import app.audio.DefaultMainRepository
import app.audio.HomeIconObserver
import app.audio.MainActivityViewModel
import app.audio.NavDestinationListener
import app.audio.PermissionObserver
import app.audio.RatingPromptObserver
import app.audio.ScanStatusObserver
import app.audio.ToolbarModeObserver
import app.prefs.SettingsStore
import app.refresh.RefreshViewModel
import com.daldedex.novid.bluetooth.BluetoothService
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The app's only activity: the toolbar with the scanning status, the navigation host of every
 * screen and the bottom navigation.
 */
class MainActivity : AppCompatActivity() {

    /** What the toolbar shows: its standard content, or a back arrow. */
    enum class ToolbarMode { STANDARD, BACK }

    private val mainViewModel: MainActivityViewModel by viewModels { (application as NovidApplication).helper }

    /** Shared with the home and status screens: refresh state and the toolbar's mode. */
    val toolbarViewModel: RefreshViewModel by viewModels { (application as NovidApplication).helper }

    val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    lateinit var toolbar: MaterialToolbar

    @JvmField
    var standardToolbarContent: ViewGroup? = null

    @JvmField
    val scanningAnimation: Lazy<Animation> = lazy { AnimationUtils.loadAnimation(this, R.anim.scanning) }

    @JvmField
    val refreshAnimation: Lazy<Animation> = lazy { AnimationUtils.loadAnimation(this, R.anim.refreshing) }

    fun getViewModel(): MainActivityViewModel = mainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Counted before the view model reads it for the rating prompt.
        DefaultMainRepository.getInstance(this).appLaunchCount += 1
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.toolbar)
        standardToolbarContent = findViewById(R.id.standard_toolbar_content)

        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val bottomNav: BottomNavigationView = findViewById(R.id.nav_view)
        bottomNav.setupWithNavController(navController)
        bottomNav.setOnNavigationItemReselectedListener(BottomNavListener.INSTANCE)
        navController.addOnDestinationChangedListener(NavDestinationListener(this, bottomNav))

        mainViewModel.unreadAnnouncements.observe(this, HomeIconObserver(bottomNav.menu.findItem(R.id.navigation_home), this))
        mainViewModel.ratingsPrompt.observe(this, RatingPromptObserver(this))
        mainViewModel.locationPermission.observe(this, PermissionObserver(this))
        toolbarViewModel.stateLiveData.observe(this, ToolbarModeObserver(this))
        toolbarViewModel.refreshState.observe(this, ScanStatusObserver(this,
                findViewById<TextView>(R.id.toolbar_action_subtitle), findViewById<ImageView>(R.id.toolbar_action_image)))

        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, DeepLinkHandler(this, navController))

        // A new install registers with the backend before its first calls (onboarding's agreement, a
        // join link); the sync registers again later if this fails.
        val prefs = (application as NovidApplication).encryptedPrefs
        if (prefs.getString("userIdRegisteredDateTime", "NONE") == "NONE") {
            lifecycleScope.launch(Dispatchers.IO) { NovidApi.instance.registerUser(prefs) }
        }

        // A user who finished onboarding scans from launch on; onboarding starts it for a new one.
        if (mainViewModel.isRegistered) {
            ContextCompat.startForegroundService(this, Intent(this, BluetoothService::class.java))
        }
    }

    /** A link opened while the app runs (singleTask) takes the same path as one it started with. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, DeepLinkHandler(this, Navigation.findNavController(this, R.id.nav_host_fragment)))
    }

    override fun onResume() {
        super.onResume()
        // A registered user for whom the permission dialog has a page (the kill switch, a missing
        // permission, location off) is sent to it by PermissionObserver.
        if (mainViewModel.isRegistered) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val fine = !SettingsStore(this).killSwitchEnabled && AppPermissions(this).hasAllPermissions() &&
                    LocationManagerCompat.isLocationEnabled(locationManager)
            // The flow drops a value equal to the last one, so a dialog closed with the problem
            // still there is opened here.
            if (!fine && !mainViewModel.repository.locationPermission.value &&
                    Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.id != R.id.navigation_permission_error) {
                PermissionObserver(this).onChanged(false)
            }
            mainViewModel.repository.setLocationPermission(fine)
        }
    }
}
