/*
 * Click handler that logs a "select_item" analytics event named "Closed Report Popup" and then
 * finishes the self-report activity it was built with.
 */
package app.report.popup;

import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class SelfReportCloseListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    @Override
    public final void onClick(View view) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Closed Report Popup");
        FirebaseAnalytics firebaseAnalytics = popupSelfReportActivity.firebaseAnalytics;
        // This event uses "select_item", whereas the popup observers in this package log
        // "view_item".
        firebaseAnalytics.logEvent("select_item", bundle);
        popupSelfReportActivity.finish();
    }

    public SelfReportCloseListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
