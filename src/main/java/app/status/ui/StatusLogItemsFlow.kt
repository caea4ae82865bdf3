/*
 * Turns each repository response of status log JSON into a time-sorted array of
 * StatusLogItemViewRepresentation. The collector takes each item's hidden state from the view
 * model's descriptionHiddenMap, sorts by receivedISO and stores the array in viewModel.logItems
 * before emitting it. A response without data emits the stored array again instead.
 */
package app.status.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.daldedex.novid.status.data.StatusLogItemJson
import app.analytics.NovidResponse

class StatusLogItemsFlow(
    private val upstream: Flow<NovidResponse<Array<StatusLogItemJson>>>,
    private val viewModel: StatusViewModel
) : Flow<Array<StatusLogItemViewRepresentation>> {
    override suspend fun collect(collector: FlowCollector<Array<StatusLogItemViewRepresentation>>) {
        upstream.collect(
            StatusLogItemsCollector(collector, viewModel)
        )
    }

    class StatusLogItemsCollector(
        private val collector: FlowCollector<Array<StatusLogItemViewRepresentation>>,
        private val viewModel: StatusViewModel
    ) : FlowCollector<NovidResponse<Array<StatusLogItemJson>>> {
        override suspend fun emit(value: NovidResponse<Array<StatusLogItemJson>>) {
            collector.emit(
                value.data?.let {
                    it.map { statusLogItemJson ->
                        // Descriptions start hidden until toggled
                        val statusLogItem = StatusLogItemViewRepresentation(
                            statusLogItemJson,
                            viewModel.descriptionHiddenMap.getOrPut(statusLogItemJson.retrievalCode) { true }
                        )
                        statusLogItem
                    }
                        .sortedWith(StatusLogItemTimeComparator())
                        .toTypedArray()
                        .also { statusLogItems ->
                            viewModel.logItems = statusLogItems
                        }
                } ?: viewModel.logItems
            )
        }
    }
}
