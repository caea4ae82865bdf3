package app.report.popup;

import g.p.c0;
import n.h_2;

/**
 * Stores each new value as second, then hands both halves on together as one pair.
 */
public final class SecondaryStateObserver implements c0 {
    public final PairMediator viewModel;

    @Override
    public final void a(Object obj) {
        PairMediator pairMediator = this.viewModel;
        // Only second changes here; first keeps its last stored value.
        pairMediator.second = obj;
        pairMediator.k(new h_2<>(pairMediator.first, pairMediator.second));
    }

    public SecondaryStateObserver(PairMediator pairMediator) {
        this.viewModel = pairMediator;
    }
}
