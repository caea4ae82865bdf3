package app.analytics;

import android.view.View;

import kotlin.Unit;
import kotlinx.coroutines.channels.ProducerScope;

/**
 * Every click forwards Unit to the handler; the view argument is not used.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final ProducerScope handler;

    @Override
    public final void onClick(View v) {
        handler.offer(Unit.INSTANCE);
    }

    public ActionClickListener(ProducerScope handler) {
        this.handler = handler;
    }

}
