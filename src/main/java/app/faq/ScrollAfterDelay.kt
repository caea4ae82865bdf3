/*
 * Suspends for 250 ms, then posts a scroll to the given view onto the UI thread; nothing runs if
 * the fragment has no activity.
 */
package app.faq

import android.view.View
import android.widget.ScrollView
import com.daldedex.novid.faq.FAQFragment
import kotlinx.coroutines.delay

internal class ScrollAfterDelay(
    private val fragment: FAQFragment,
    private val scrollView: ScrollView,
    private val view: View,
) {

    suspend fun scroll() {
        delay(250)
        fragment.activity?.runOnUiThread(ScrollToViewRunnable(scrollView, view))
    }
}
