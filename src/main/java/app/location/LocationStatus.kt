/*
 * Reads once, at construction, whether device location is enabled and keeps the answer in a state
 * flow. Nothing here reads the setting again, so later changes show only if other code writes
 * isLocationEnabled.
 */
package app.location

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.flow.MutableStateFlow

class LocationStatus(context: Context) {
    companion object {
        var instance: LocationStatus? = null
    }

    val isLocationEnabled: MutableStateFlow<Boolean>

    init {
        val service = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location counts as off when the check fails
        val isActive: Boolean = try {
            LocationManagerCompat.isLocationEnabled(service)
        } catch (e: Exception) {
            false
        }

        isLocationEnabled = MutableStateFlow(isActive)
    }
}
