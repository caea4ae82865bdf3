package app.report.popup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * LiveData Mediator that combines the latest values of two sources into a Pair
 */
class PairMediator<A, B>(ld1: LiveData<A>, ld2: LiveData<B>) : MediatorLiveData<Pair<A?, B?>>() {
    /**
     * Seeded from the sources' current values so the first pair is available before either source
     * emits.
     */
    @JvmField
    var first: A? = ld1.value
    @JvmField
    var second: B? = ld2.value

    init {
        value = Pair(first, second)
        // Each update re-pairs with the other source's last value, e.g. (true, null) then (true,
        // false).
        addSource(ld1) {
            first = ld1.value
            this.value = Pair(first, second)
        }
        addSource(ld2) {
            second = ld2.value
            this.value = Pair(first, second)
        }
    }
}
