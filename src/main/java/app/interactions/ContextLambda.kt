package app.interactions

import android.content.Context
import app.audio.DeviceUtils

/**
 * Each call checks again whether the stored context runs on an ARC (Chrome OS) device; nothing is
 * cached.
 */
class ContextLambda(private val context: Context) : () -> Boolean {
    override operator fun invoke(): Boolean = DeviceUtils.isArcDevice(context)
}
