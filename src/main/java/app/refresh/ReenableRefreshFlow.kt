/*
 * Signals whether refresh is enabled, disabling it for delayMillis before re-enabling when not
 * already refreshing.
 */
package app.refresh

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class ReenableRefreshFlow(private val delayMillis: Long) {

    suspend operator fun invoke(flow: FlowCollector<Boolean>, refreshing: Boolean) {
        when {
            // While refreshing, true is sent at once and the delay is skipped.
            refreshing -> flow.emit(true)

            // A zero or negative delay also skips the false pulse.
            delayMillis <= 0 -> {
                flow.emit(true)
            }

            else -> {
                // With delayMillis 500 the collector sees false, then true 500 ms later.
                flow.emit(false)
                delay(delayMillis)
                flow.emit(true)
            }
        }
    }
}
