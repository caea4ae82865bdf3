/*
 * Second step of picking a symptoms date and time. When the date dialog returns a year, month and
 * day, this opens a time dialog that starts at the current hour and minute. The picked date
 * travels inside SelfReportTimeSetListener, which builds the final value, and the new dialog is
 * stored in the activity's timePickerDialog field, replacing any earlier one.
 */
package app.report.popup;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.daldedex.novid.report.PopupSelfReportActivity;

import org.threeten.bp.OffsetTime;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final PopupSelfReportActivity activity;

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        OffsetTime now = OffsetTime.now();
        // Whether the dialog uses a 12- or 24-hour clock follows the device's system setting. i2
        // is still the picker's zero-based month at this point; SelfReportTimeSetListener adds
        // one.
        popupSelfReportActivity.timePickerDialog = new TimePickerDialog(popupSelfReportActivity, new SelfReportTimeSetListener(i, i2, i3, popupSelfReportActivity), now.getHour(), now.getMinute(), DateFormat.is24HourFormat(popupSelfReportActivity.getApplicationContext()));
        TimePickerDialog timePickerDialog = popupSelfReportActivity.timePickerDialog;
        if (timePickerDialog != null) {
            timePickerDialog.show();
        }
    }

    public SelfReportDateSetListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
