/*
 * Feeds one source into a PairMediator. It stores each new value as the mediator's first element
 * and publishes a fresh Pair holding that value and the last stored second element.
 */
package app.report.popup;

import androidx.lifecycle.Observer;
import kotlin.Pair;

public final class ReportStateObserver implements Observer<Object> {
    public final PairMediator viewModel;

    @Override
    public final void onChanged(Object obj) {
        PairMediator pairMediator = this.viewModel;
        pairMediator.first = obj;
        pairMediator.setValue(new Pair<>(pairMediator.first, pairMediator.second));
    }

    public ReportStateObserver(PairMediator pairMediator) {
        this.viewModel = pairMediator;
    }
}
