/*
 * Finishes the recovered popup's date-and-time choice. It holds the year, month and day picked
 * earlier. When the time picker reports an hour and minute, it builds an OffsetDateTime at zero
 * seconds using the device's current UTC offset. It then posts that value to the view model's
 * submittedDateTime.
 */
package app.report.popup;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.daldedex.novid.report.PopupRecoveredActivity;

import org.threeten.bp.OffsetDateTime;

public final class RecoveredTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final int year;
    public final int month;
    public final int day;
    public final PopupRecoveredActivity activity;

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        int year = this.year;
        int month = this.month;
        int day = this.day;
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        // The picker's month is zero-based
        OffsetDateTime dateTimeToSet = OffsetDateTime.of(year, month + 1, day, hourOfDay, minute, 0, 0, OffsetDateTime.now().getOffset());
        RecoveredViewModel viewModel = popupRecoveredActivity.getViewModel();
        // postValue hands the value off asynchronously, so observers see it on the main thread
        // after this call returns, not during it.
        viewModel.submittedDateTime.postValue(dateTimeToSet);
    }

    public RecoveredTimeSetListener(int year, int month, int day, PopupRecoveredActivity popupRecoveredActivity) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.activity = popupRecoveredActivity;
    }
}
