/*
 * Collecting installs a ValueClickListener holding the producer scope and the given value; closing
 * the flow clears the click listener.
 */
package app.analytics

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

internal fun <T> View.flowClick(value: T): Flow<T> =
    callbackFlow {
        setOnClickListener(ValueClickListener(this, value))
        awaitClose { setOnClickListener(null) }
    }
