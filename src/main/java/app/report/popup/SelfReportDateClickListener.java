/*
 * Opens the self-report symptoms date picker on click, unless the activity's time picker or date
 * picker is already showing. The dialog starts at the view model's symptomsDateTime, or at now
 * when that is unset, and passes the chosen date to SelfReportDateSetListener. The new dialog is
 * stored on the activity, so the showing check on the next click sees it.
 */
package app.report.popup;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import com.daldedex.novid.report.PopupSelfReportActivity;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.OffsetDateTime;

public final class SelfReportDateClickListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    @Override
    public final void onClick(View view) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        TimePickerDialog timePickerDialog = popupSelfReportActivity.timePickerDialog;
        Boolean datePickerShowing = null;
        Boolean timePickerShowing = timePickerDialog == null ? null : Boolean.valueOf(timePickerDialog.isShowing());
        Boolean showing = Boolean.TRUE;
        // A dialog that was never created gives null, which is not equal to TRUE, so a missing
        // picker counts as not showing. A second tap while a dialog is open opens nothing.
        if (!Intrinsics.areEqual(timePickerShowing, showing)) {
            DatePickerDialog datePickerDialog = popupSelfReportActivity.datePickerDialog;
            if (datePickerDialog != null) {
                datePickerShowing = Boolean.valueOf(datePickerDialog.isShowing());
            }
            if (!Intrinsics.areEqual(datePickerShowing, showing)) {
                OffsetDateTime value = popupSelfReportActivity.getViewModel().symptomsDateTime.getValue();
                if (value == null) {
                    value = OffsetDateTime.now();
                }
                long currentTimeMillis = System.currentTimeMillis();
                // DatePickerDialog expects a zero-based month
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(popupSelfReportActivity, new SelfReportDateSetListener(popupSelfReportActivity), value.getYear(), value.getMonthValue() - 1, value.getDayOfMonth());
                popupSelfReportActivity.datePickerDialog = datePickerDialog2;
                // setMaxDate takes epoch milliseconds captured just before the dialog was built,
                // so days after today cannot be picked.
                datePickerDialog2.getDatePicker().setMaxDate(currentTimeMillis);
                datePickerDialog2.show();
            }
        }
    }

    public SelfReportDateClickListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
