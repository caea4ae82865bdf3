package app.report.popup;

import android.view.View;

import com.daldedex.novid.report.PopupRecoveredActivity;

import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

import n.t.c.Intrinsics;

public final class RecoveredDateLoadListener implements View.OnClickListener {
    public final PopupRecoveredActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        int i = PopupRecoveredActivity.ORIGIN;
        Intrinsics.e(popupRecoveredActivity, "this$0");
        RecoveredViewModel viewModel = popupRecoveredActivity.getViewModel();
        // Throws NullPointerException at once if getViewModel returns null, before any flow is
        // built.
        Objects.requireNonNull(viewModel);
        // The submission time is taken at tap time. Each tap builds a fresh flow with its own
        // timestamp and registers a fresh RecoveredSubmitStateObserver.
        o.a.k2.f0 flow = new o.a.k2.f0<>(new SubmitRecoveredCoronaContinuation(viewModel, OffsetDateTime.now(), null));
        o.a.o0 dispatchers = o.a.o0.a;
        // run the submission flow on the view model's scope and observe its result as live data
        g.p.k_2.a(flow, g.i.b.f_2.D(viewModel).t().plus(o.a.o0.c), 0L, 2).f(popupRecoveredActivity, new RecoveredSubmitStateObserver(popupRecoveredActivity));
    }

    public RecoveredDateLoadListener(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
