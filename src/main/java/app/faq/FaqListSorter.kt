/*
 * Sorts FAQ lists by sequence number for LiveData mapping; a null list stays null.
 */
package app.faq

import androidx.arch.core.util.Function
import com.daldedex.novid.faq.data.FAQJson

class FaqListSorter : Function<List<FAQJson>, List<FAQJson>> {
    override fun apply(sourceList: List<FAQJson>?): List<FAQJson>? {
        return sourceList?.sortedWith(SequenceComparator())
    }
}
