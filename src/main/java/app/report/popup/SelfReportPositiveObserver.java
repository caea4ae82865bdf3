/*
 * Observes a Boolean positive-result flag. When it is true, the observer logs a Checked positive
 * view_item event and switches the activity to its success state. A false value does nothing, so
 * the screen stays as it was.
 */
package app.report.popup;

import android.os.Bundle;

import app.util.StringFormat;

import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class SelfReportPositiveObserver implements Observer<Object> {
    public final PopupSelfReportActivity activity;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Boolean bool = (Boolean) obj;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        // A null value throws here, before unboxing, with the expression name in the message.
        Intrinsics.checkNotNullExpressionValue(bool, "isPositiveForCoronavirus");
        if (bool.booleanValue()) {
            Bundle bundle = StringFormat.stringBundle("item_name", "Checked positive");
            FirebaseAnalytics firebaseAnalytics = popupSelfReportActivity.firebaseAnalytics;
            // firebaseAnalytics must be set by now. If it is null, the success state is not shown
            // and UninitializedPropertyAccessException is thrown.
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent("view_item", bundle);
                popupSelfReportActivity.showSuccessState();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
        }
    }

    public SelfReportPositiveObserver(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
