package app.community.announcements

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take

class LeaveCommunityFlatMap(
    private val viewModel: CommunityViewModel
) : suspend (FlowCollector<OperationState>, Unit) -> Unit {

    override suspend fun invoke(collector: FlowCollector<OperationState>, unit: Unit) = emitLeave(collector, unit)

    suspend fun emitLeave(collector: FlowCollector<OperationState>, unit: Unit) {
        // Suspends until the leave flow completes, passing each of its values to the collector.
        // One confirmation leaves the community shown at that moment.
        collector.emitAll(LeaveCommunityFlow(CommunityIdFlow(viewModel.communityFlow.filterNotNull().take(1)), viewModel))
    }
}
