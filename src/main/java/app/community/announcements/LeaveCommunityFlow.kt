/*
 * Turns each incoming community ID into operation states: LOADING, then one outcome from the
 * repository result. IDs are handled one at a time, because the next ID waits until this call and
 * its emissions finish.
 */
package app.community.announcements

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LeaveCommunityFlow(private val flow: Flow<String>, private val viewModel: CommunityViewModel) : Flow<OperationState> {

    override suspend fun collect(collector: FlowCollector<OperationState>) {
        flow.collect(LeaveCommunityCollector(collector, viewModel))
    }

    private class LeaveCommunityCollector(private val collector: FlowCollector<OperationState>, private val viewModel: CommunityViewModel) : FlowCollector<String> {

        override suspend fun emit(value: String) {
            collector.emit(OperationState.LOADING)
            val result = viewModel.repository.fetchCommunityInfo(value)
            // A null result and an unsuccessful result both go to the error branches.
            if (result?.isSuccess == true) {
                collector.emit(OperationState.FINISHED)
            } else {
                // An error code means ERROR_SERVER. A missing result, error or code is reported as
                // ERROR_INTERNET.
                if (result?.error?.code != null) {
                    val errorMessage = "A server error occurred. Info: ${result.error.message}"
                    collector.emit(OperationState.ERROR_SERVER)
                } else {
                    val errorMessage = "A server error occurred. Info: ${result?.error?.message}"
                    collector.emit(OperationState.ERROR_INTERNET)
                }
            }
        }
    }
}
