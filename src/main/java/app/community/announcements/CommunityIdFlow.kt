/*
 * Maps each community from the source flow to its community ID string, in the same order. Each
 * collect call collects the source anew.
 */
package app.community.announcements

import com.daldedex.novid.communities.data.CommunityJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CommunityIdFlow(private val source: Flow<CommunityJson>) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(CommunityIdCollector(collector))
    }

    private class CommunityIdCollector(private val collector: FlowCollector<String>) : FlowCollector<CommunityJson> {

        override suspend fun emit(value: CommunityJson) {
            // The source waits here until the downstream collector has handled the ID.
            collector.emit(value.communityId)
        }
    }
}
