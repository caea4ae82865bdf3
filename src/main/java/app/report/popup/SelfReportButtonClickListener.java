/*
 * Shared click handler for the two symptom buttons. It compares the tapped view, using equals,
 * against the activity's not-symptomatic and symptomatic buttons, and shows the asymptomatic state
 * or the symptoms form. Any other view, or a button field that is null, matches nothing, and the
 * tap is ignored.
 */
package app.report.popup;

import android.view.View;

import com.daldedex.novid.report.PopupSelfReportActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportButtonClickListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    public SelfReportButtonClickListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }

    @Override
    public final void onClick(View view) {
        View view2 = view;
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        Intrinsics.checkNotNullParameter(view2, "view");
        if (Intrinsics.areEqual((Object) view2, (Object) popupSelfReportActivity.notSymptomaticButton)) {
            popupSelfReportActivity.showAsymptomaticState();
        } else if (Intrinsics.areEqual((Object) view2, (Object) popupSelfReportActivity.symptomaticButton)) {
            popupSelfReportActivity.showSymptomsForm();
        }
    }
}
