/*
 * Implements a plain function type over DailyInteraction, so it can be passed wherever a callback
 * for a day is expected. Logging comes first and always runs, and it is skipped only when the
 * fragment has no analytics instance.
 */
package app.home

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import app.interactions.model.DailyInteraction
import com.daldedex.novid.R
import com.daldedex.novid.home.HomeFragment
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs the info popup event and opens the interactions breakdown for the given day. */
class OpenInfoPopupAction(private val fragment: HomeFragment): (DailyInteraction) -> Unit {
    override fun invoke(dailyInteraction: DailyInteraction) {

        // log analytics event
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Opened Info Popup from Home Screen")
        fragment.analytics?.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, params)

        // Any exception from the date conversion or from navigate is swallowed, so a failed
        // navigation leaves only the logged event.
        try {
            val day = dailyInteraction.date.toEpochDay()
            val args = Bundle()
            // The breakdown screen receives the day as the toEpochDay count, a long stored under
            // this key.
            args.putLong("interactionsDate", day)
            fragment.findNavController().navigate(
                R.id.action_navigation_home_to_interactions_chart_breakdown,
                args
            )
        } catch (e: Exception) { }
    }
}
