/*
 * Click handler whose only effect is a short toast with the generic self-report error text. It
 * changes no state and may fire any number of times.
 */
package app.report.popup;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;

public final class SelfReportErrorToastListener implements View.OnClickListener {
    /**
     * Supplies the application context for the toast and the string lookup.
     */
    public final PopupSelfReportActivity activity;

    @Override
    public final void onClick(View view) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Toast toast = Toast.makeText(popupSelfReportActivity.getApplicationContext(), popupSelfReportActivity.getString(R.string.popup_self_report_error_generic), Toast.LENGTH_SHORT);
        // The short toast sits 50 pixels off the vertical center, like the other popup toasts.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
        toast.show();
    }

    public SelfReportErrorToastListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
