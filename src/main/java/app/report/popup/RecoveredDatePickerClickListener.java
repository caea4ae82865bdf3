/*
 * Opens the date picker when the recovered popup's date button is tapped, unless the activity's
 * date or time picker dialog is already showing. The dialog starts on the date already submitted
 * in the view model, or on today's date, and cannot go past the current moment. It hands the
 * chosen day to RecoveredDateSetListener, which opens the time picker next.
 */
package app.report.popup;

import android.app.DatePickerDialog;
import android.view.View;

import com.daldedex.novid.report.PopupRecoveredActivity;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.OffsetDateTime;

public final class RecoveredDatePickerClickListener implements View.OnClickListener {
    public final PopupRecoveredActivity activity;

    public RecoveredDatePickerClickListener(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }

    @Override
    public final void onClick(View view) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupRecoveredActivity, "this$0");
        // A dialog counts as showing only if it exists and isShowing() is true. A null dialog
        // compares as null rather than TRUE, so it never blocks the tap. This stops repeated taps
        // from stacking dialogs.
        if (!Intrinsics.areEqual((Object) popupRecoveredActivity.timePickerDialog == null ? null : Boolean.valueOf(popupRecoveredActivity.timePickerDialog.isShowing()), (Object) Boolean.TRUE) && !Intrinsics.areEqual((Object) popupRecoveredActivity.datePickerDialog == null ? null : Boolean.valueOf(popupRecoveredActivity.datePickerDialog.isShowing()), (Object) Boolean.TRUE)) {
            OffsetDateTime d = popupRecoveredActivity.getViewModel().submittedDateTime.getValue();
            if (d == null) {
                d = OffsetDateTime.now();
            }
            long currentTimeMillis = System.currentTimeMillis();
            // DatePickerDialog takes a zero-based month
            DatePickerDialog datePickerDialog = new DatePickerDialog(popupRecoveredActivity, new RecoveredDateSetListener(popupRecoveredActivity), d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
            // The dialog is stored on the activity so that the showing check above can see it on
            // the next tap.
            popupRecoveredActivity.datePickerDialog = datePickerDialog;
            // setMaxDate takes epoch milliseconds, so days after today cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(currentTimeMillis);
            datePickerDialog.show();
        }
    }
}
