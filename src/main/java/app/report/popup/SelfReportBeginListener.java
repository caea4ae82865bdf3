/*
 * Starts the self-report flow on click. It logs a view_item analytics event, then calls
 * showSuccessState, sets the view model's isSubmitting flag and calls showSymptomsForm, in that
 * order.
 */
package app.report.popup;

import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportBeginListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Begin submitting verified results");
        FirebaseAnalytics firebaseAnalytics = popupSelfReportActivity.firebaseAnalytics;
        // firebaseAnalytics must be set before any click. If it is null, nothing on screen changes
        // and an UninitializedPropertyAccessException is thrown instead.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("view_item", bundle);
            popupSelfReportActivity.showSuccessState();
            // Set between the two activity calls, so the flag is already true when
            // showSymptomsForm runs.
            popupSelfReportActivity.getViewModel().isSubmitting = true;
            popupSelfReportActivity.showSymptomsForm();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
        throw null;
    }

    public SelfReportBeginListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
