/*
 * Its invoke takes a collector and a cause, emits nothing, and does not rethrow.
 */
package app.refresh

import kotlinx.coroutines.flow.FlowCollector

class ReenableErrorHandler {

    suspend operator fun invoke(flow: FlowCollector<Boolean>, cause: Throwable) {
    }
}
