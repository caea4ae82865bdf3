/*
 * Orders FAQ entries by sequence number; an item that is not FAQJson makes the cast throw.
 */
package app.faq

import com.daldedex.novid.faq.data.FAQJson

class SequenceComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val sequence1 = (o1 as FAQJson).sequenceNumber
        val sequence2 = (o2 as FAQJson).sequenceNumber
        return compareValues(sequence1, sequence2)
    }
}
