package app.interactions

import android.content.Context
import app.audio.DeviceUtils

/**
 * Each call looks up the device id for the stored context again; nothing is cached.
 */
class ContextLambda(private val context: Context) : () -> Any? {
    override operator fun invoke(): Any? = DeviceUtils.getDeviceId(context)
}
