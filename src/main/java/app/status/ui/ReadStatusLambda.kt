/*
 * Toggle callback for a status log item's description: true hides the description view and false
 * shows it, animated on the parent layout. The state is stored in descriptionHiddenMap under the
 * item's retrievalCode, so StatusLogItemsFlow reuses it when it builds items again.
 */
package app.status.ui

import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionManager
import com.daldedex.novid.R
import com.daldedex.novid.status.StatusFragment

class ReadStatusLambda(
    private val view: View?,
    private val fragment: StatusFragment,
    private val statusLogItem: StatusLogItemViewRepresentation
) : (Boolean) -> Unit {
    override fun invoke(state: Boolean) {
        (view?.parent as? ViewGroup)?.let { viewGroup ->
            TransitionManager.beginDelayedTransition(viewGroup, null)
        }
        view?.findViewById<View>(R.id.status_log_item_description)?.visibility =
            if (state) View.GONE else View.VISIBLE

        val key: String = statusLogItem.retrievalCode
        fragment.statusModel.descriptionHiddenMap[key] = state
    }
}
