/*
 * Turns each repository response of status button JSON into an array of
 * StatusButtonViewRepresentation for the UI. collect() wraps the downstream collector in
 * StatusButtonsCollector, which maps the data, stores the result in viewModel.statusButtons and
 * emits it. The stored array is what gets emitted again when a response carries no data, so the UI
 * keeps the last buttons.
 */
package app.status.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.daldedex.novid.status.data.StatusButtonJson
import app.analytics.NovidResponse

class StatusButtonsFlow(
    private val upstream: Flow<NovidResponse<Array<StatusButtonJson>>>,
    private val viewModel: StatusViewModel
) : Flow<Array<StatusButtonViewRepresentation>> {
    override suspend fun collect(collector: FlowCollector<Array<StatusButtonViewRepresentation>>) {
        upstream.collect(
            StatusButtonsCollector(collector, viewModel)
        )
    }

    class StatusButtonsCollector(
        private val collector: FlowCollector<Array<StatusButtonViewRepresentation>>,
        private val viewModel: StatusViewModel
    ) : FlowCollector<NovidResponse<Array<StatusButtonJson>>> {
        override suspend fun emit(value: NovidResponse<Array<StatusButtonJson>>) {
            // Without data, the last known buttons are emitted again
            collector.emit(
                value.data?.let {
                    // Every button carries the response's fromCache flag, so all buttons from one
                    // response share it.
                    it.map { statusButtonJson ->
                        StatusButtonViewRepresentation(statusButtonJson, value.fromCache)
                    }.toTypedArray().also { statusButtons ->
                        viewModel.statusButtons = statusButtons
                    }
                } ?: viewModel.statusButtons
            )
        }
    }
}
