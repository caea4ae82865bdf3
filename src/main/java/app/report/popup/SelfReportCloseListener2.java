/*
 * Click handler that closes the self-report popup by finishing its activity, without saving
 * anything or setting a result.
 */
package app.report.popup;

import android.app.Activity;
import android.view.View;

import com.daldedex.novid.report.PopupSelfReportActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportCloseListener2 implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity2 = this.activity;
        Intrinsics.checkNotNullParameter(activity2, "this$0");
        activity2.finish();
    }

    /**
     * Keeps the activity given; it is not checked until a click, when a null one fails in onClick.
     */
    public SelfReportCloseListener2(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
