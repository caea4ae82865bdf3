package app.bluetooth.protocol

import app.audio.AudioController
import app.audio.ScanConstants
import kotlinx.coroutines.delay

/**
 * Waits for [ScanConstants.MAX_SCAN_WINDOW], then passes [delay] to [AudioController.unlock].
 */
suspend fun serverWriteRequestDelay(delay: Long) {
    // The wait is always MAX_SCAN_WINDOW; the argument only reaches unlock.
    delay(ScanConstants.MAX_SCAN_WINDOW.toLong())
    AudioController.instance.unlock(delay)
}
