/*
 * Counterpart to ReportStateObserver for the second element. It stores each new value as the
 * mediator's second and republishes a Pair with whatever first value is currently stored.
 */
package app.report.popup;

import androidx.lifecycle.Observer;
import kotlin.Pair;

public final class SecondaryStateObserver implements Observer<Object> {
    public final PairMediator viewModel;

    @Override
    public final void onChanged(Object obj) {
        PairMediator pairMediator = this.viewModel;
        pairMediator.second = obj;
        pairMediator.setValue(new Pair<>(pairMediator.first, pairMediator.second));
    }

    public SecondaryStateObserver(PairMediator pairMediator) {
        this.viewModel = pairMediator;
    }
}
