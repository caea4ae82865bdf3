/*
 * Turns leave-button clicks into a callback flow that emits Unit.
 */
package app.community.announcements

import com.daldedex.novid.communities.views.CommunityFragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * The click listener holds the producer scope, so clicks can send into the flow.
 */
suspend fun leaveButtonFlow(button: MaterialButton, communityFragment: CommunityFragment, flow: ProducerScope<Unit>) {
    button.setOnClickListener(LeaveClickListener(communityFragment, flow))
        // Suspends until the collector cancels or the channel closes, then clears the listener so
        // no click reaches a closed scope.
        flow.awaitClose(ClearClickListener(button))
}

/**
 * The callbackFlow block of the leave button: sends Unit for each confirmed leave.
 */
class LeaveButtonFlowCoroutine(
    private val button: MaterialButton,
    private val communityFragment: CommunityFragment
) : suspend (ProducerScope<Unit>) -> Unit {

    override suspend fun invoke(flow: ProducerScope<Unit>) = leaveButtonFlow(button, communityFragment, flow)
}
