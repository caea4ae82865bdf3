package app.analytics;

import android.view.View;

import n.Unit;

/**
 * Every click forwards Unit.a to the handler; the view argument is not used.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final o.a.j2.q_2 handler;

    @Override
    public final void onClick(View v) {
        handler.g(Unit.a);
    }

    public ActionClickListener(o.a.j2.q_2 handler) {
        this.handler = handler;
    }

}
