/*
 * Each click offers the captured value to the producer's channel without suspending; the boolean
 * result of offer is ignored, and the view is unused.
 */
package app.analytics;

import android.view.View;

import kotlinx.coroutines.channels.ProducerScope;

public final class ValueClickListener implements View.OnClickListener {
    public final ProducerScope handler;
    public final Object value;

    @Override
    public final void onClick(View v) {
        handler.offer(value);
    }

    public ValueClickListener(ProducerScope $receiver, Object $value) {
        handler = $receiver;
        value = $value;
    }

}
