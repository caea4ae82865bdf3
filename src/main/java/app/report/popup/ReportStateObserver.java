package app.report.popup;

import g.p.c0;
import n.h_2;

/**
 * Stores each new value as first, then hands both halves on together as one pair.
 */
public final class ReportStateObserver implements c0 {
    public final PairMediator viewModel;

    @Override
    public final void a(Object obj) {
        PairMediator pairMediator = this.viewModel;
        // Only first changes here; second keeps its last stored value.
        pairMediator.first = obj;
        pairMediator.k(new h_2<>(pairMediator.first, pairMediator.second));
    }

    public ReportStateObserver(PairMediator pairMediator) {
        this.viewModel = pairMediator;
    }
}
