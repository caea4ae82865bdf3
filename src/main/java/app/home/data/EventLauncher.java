package app.home.data;

import j.e.a.c.n.e;

import kotlin.jvm.internal.Intrinsics;

import o.a.c1;
import o.a.o0;

/**
 * Handles a String token result by passing it, together with the repository, to
 * UpdateUserContinuation.
 */
public final class EventLauncher implements e {
    public final HomeRepositoryImpl viewModel;

    public EventLauncher(HomeRepositoryImpl homeRepositoryImpl) {
        this.viewModel = homeRepositoryImpl;
    }

    @Override // j.e.a.c.n.e
    public final void d(Object result) {
        HomeRepositoryImpl homeRepositoryImpl = this.viewModel;
        // The cast is unchecked; a result of any other type throws ClassCastException here.
        String token = (String) result;
        Intrinsics.e(homeRepositoryImpl, "this$0");
        n.x.n.b.a1.m.k1.c.o0(c1.o, o0.c, null, new UpdateUserContinuation(homeRepositoryImpl, token, null), 2, null);
    }
}
