package app.community.announcements

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class LeaveCommunityFlatMap(
    private val viewModel: CommunityViewModel
) {

    suspend fun emitLeave(collector: FlowCollector<Unit>, unit: Unit) {
        // Suspends until the leave flow completes, passing each of its values to the collector.
        collector.emitAll(flow(LeaveCommunityFlow(CommunityIdFlow(viewModel.communityFlow), null, viewModel)))
    }
}
