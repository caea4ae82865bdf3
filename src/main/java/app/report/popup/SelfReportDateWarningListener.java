/*
 * Click handler that shows one of two warning toasts, picked by a flag fixed at construction. True
 * gives the official-results-too-early alert; false gives the missing-date error.
 */
package app.report.popup;

import android.view.View;

import app.util.StringFormat;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportDateWarningListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;
    public final boolean officialResults;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean official = this.officialResults;
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        // The numeric arguments after the string resource go to StringFormat.showToast unchanged,
        // the same set every showToast call in these files uses.
        StringFormat.showToast(popupSelfReportActivity, official ? R.string.popup_official_results_early_alert : R.string.popup_missing_date_error_toast, 0, 16, 0, 50);
    }

    /**
     * The flag comes first and the activity second, the reverse of the other listeners'
     * constructors.
     */
    public SelfReportDateWarningListener(boolean official, PopupSelfReportActivity popupSelfReportActivity) {
        this.officialResults = official;
        this.activity = popupSelfReportActivity;
    }
}
