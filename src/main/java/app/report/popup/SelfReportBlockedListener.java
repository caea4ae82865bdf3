/*
 * Click handler that only shows a short toast with the blocked-by-community error text; it changes
 * no state and leaves the activity open.
 */
package app.report.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportBlockedListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity2 = this.activity;
        Intrinsics.checkNotNullParameter(activity2, "this$0");
        Toast makeText = Toast.makeText(activity2.getApplicationContext(), activity2.getString(R.string.popup_self_report_error_blocked_by_community), Toast.LENGTH_SHORT);
        // Gravity.CENTER_VERTICAL with a y offset of 50 places the toast 50 pixels below the
        // vertical centre of the screen.
        makeText.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
        makeText.show();
    }

    public SelfReportBlockedListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
