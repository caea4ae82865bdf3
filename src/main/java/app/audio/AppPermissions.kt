/*
 * Lists the Android permissions the app asks for and checks which of them are granted. The
 * companion builds fixed arrays for audio and location, choosing the location entries by the
 * running API level, and merges them into one combined array the first time it is read. The
 * instance methods check grants through ContextCompat.checkSelfPermission with the given Context,
 * and hasAllPermissions also reads a shared preference so that audio counts only while ultrasound
 * is on.
 */
package app.audio

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class AppPermissions constructor(private val context: Context) {

    companion object {
        // LOCATION
        @Suppress("ConstPropertyName")
        @TargetApi(Build.VERSION_CODES.Q)
        @JvmField
        val locationPermissions = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // Only on API 29 exactly does this array include background location; on API 30 and
            // above, background location comes only from backgroundLocationPermissions.
            arrayOf(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

        @Suppress("ConstPropertyName")
        @TargetApi(Build.VERSION_CODES.Q)
        @JvmField
        val backgroundLocationPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            // Below API 29, background location is not a separate permission, so nothing is added.
            emptyArray()
        }

        // AUDIO
        @Suppress("ConstPropertyName")
        @JvmField
        val audioPermissions = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )

        /**
         * Built on first access and reused afterwards, in the order audio, location, then
         * background location.
         */
        val permissions: Array<String> by lazy { createPermissions() }

        private fun createPermissions(): Array<String> {
            val permissionList = audioPermissions.toMutableList()
            // LOCATION
            permissionList.addAll(locationPermissions)
            permissionList.addAll(backgroundLocationPermissions)
            return permissionList.toTypedArray()
        }
    }

    /**
     * Returns "Granted" only if every entry is granted; an empty array yields "Granted" because
     * all starts as true.
     */
    fun describePermissions(permissions: Array<String>): String {
        var all = true
        for (p in permissions) {
            val permission = ContextCompat.checkSelfPermission(context, p)
            all = all && (permission == PackageManager.PERMISSION_GRANTED)
        }
        return if (all) {
            "Granted"
        } else {
            "Denied"
        }
    }

    fun hasAllPermissions(): Boolean {
        val context = this.context
        val prefs = DeviceUtils.getPrefs(context)
        // Defaults to true when the key was never written, so audio stays required until
        // ultrasound is turned off.
        val useUltrasound = prefs.getBoolean("com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND", true)
        var all = true
        for (p in permissions) {
            when (p) {
                // Audio only matters while ultrasound is enabled.
                Manifest.permission.RECORD_AUDIO -> {
                    // Example: with ultrasound off and RECORD_AUDIO denied, this term stays true,
                    // and the result rests on the location entries alone.
                    all = all && (!useUltrasound || isGranted(p))
                }
                else -> {
                    all = all && isGranted(p)
                }
            }
        }
        return all
    }

    fun isGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }
}
