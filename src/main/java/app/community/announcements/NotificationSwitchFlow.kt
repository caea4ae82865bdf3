/*
 * For every community the source emits, asks the view model's repository whether it is subscribed
 * and emits that Boolean, in source order.
 */
package app.community.announcements

import com.daldedex.novid.communities.data.CommunityJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationSwitchFlow(private val source: Flow<CommunityJson>, private val viewModel: CommunityViewModel) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NotificationSwitchCollector(collector, viewModel))
    }

    private class NotificationSwitchCollector(private val collector: FlowCollector<Boolean>, private val viewModel: CommunityViewModel) : FlowCollector<CommunityJson> {

        override suspend fun emit(value: CommunityJson) {
            // The next community is not processed until this lookup and its emit complete.
            val isSubscribed = viewModel.repository.isSubscribed(value)
            collector.emit(isSubscribed)
        }
    }
}
