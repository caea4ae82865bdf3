package app.analytics;

import android.view.View;

/**
 * Each click forwards the value fixed at construction to the handler; the view is unused.
 */
public final class ValueClickListener implements View.OnClickListener {
    public final o.a.j2.q_2 handler;
    public final Object value;

    @Override
    public final void onClick(View v) {
        handler.g(value);
    }

    public ValueClickListener(o.a.j2.q_2 $receiver, Object $value) {
        handler = $receiver;
        value = $value;
    }

}
