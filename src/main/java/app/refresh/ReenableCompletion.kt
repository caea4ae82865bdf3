/*
 * Its invoke accepts a boolean collector and emits nothing to it.
 */
package app.refresh

import kotlinx.coroutines.flow.FlowCollector

class ReenableCompletion {

    suspend operator fun invoke(flow: FlowCollector<Boolean>) {
    }
}
