/*
 * Runs after a day is picked and opens a time picker that starts at the current hour and minute,
 * in 24-hour mode when the device setting asks for it. The picked year, zero-based month and day
 * go to RecoveredTimeSetListener along with the activity. The dialog is stored on the activity so
 * the date button's showing check can see it.
 */
package app.report.popup;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.daldedex.novid.report.PopupRecoveredActivity;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.OffsetTime;

public final class RecoveredDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final PopupRecoveredActivity activity;

    public RecoveredDateSetListener(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupRecoveredActivity, "this$0");
        OffsetTime now = OffsetTime.now();
        popupRecoveredActivity.timePickerDialog = new TimePickerDialog(popupRecoveredActivity, new RecoveredTimeSetListener(i, i2, i3, popupRecoveredActivity), now.getHour(), now.getMinute(), DateFormat.is24HourFormat(popupRecoveredActivity.getApplicationContext()));
        popupRecoveredActivity.timePickerDialog.show();
    }
}
