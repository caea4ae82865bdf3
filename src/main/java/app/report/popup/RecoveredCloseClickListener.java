/*
 * Handles a tap on the recovered popup's close control. It logs a "select_item" analytics event
 * naming the closed popup, then finishes the activity. If the activity's analytics field is still
 * null, it throws Kotlin's uninitialized-property exception before finish() runs, so the popup
 * never closes without the event being logged.
 */
package app.report.popup;

import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.report.PopupRecoveredActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class RecoveredCloseClickListener implements View.OnClickListener {
    public final PopupRecoveredActivity activity;

    public RecoveredCloseClickListener(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }

    @Override
    public final void onClick(View view) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupRecoveredActivity, "this$0");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Closed Recovered Popup");
        FirebaseAnalytics firebaseAnalytics = popupRecoveredActivity.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
            popupRecoveredActivity.finish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
        throw null;
    }
}
