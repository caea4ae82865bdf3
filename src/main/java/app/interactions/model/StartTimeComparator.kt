/*
 * Orders FrameResponseJson items or nulls by start time; any other element type throws
 * ClassCastException when cast.
 */
package app.interactions.model

import com.daldedex.novid.interactions.data.FrameResponseJson
import java.util.Comparator

/**
 * compareValues treats null as smallest, so null items or null starts sort last.
 */
class StartTimeComparator<T : Any?>() : Comparator<T> {
    // Orders by start time, latest first.
    override fun compare(o1: T, o2: T): Int =
        compareValues((o2 as FrameResponseJson?)?.start, (o1 as FrameResponseJson?)?.start)
}
