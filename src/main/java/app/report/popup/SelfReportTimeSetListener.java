/*
 * Final step of picking a symptoms date and time. It combines the year, month and day stored at
 * construction with the picked hour and minute into an OffsetDateTime and posts it to the view
 * model's symptomsDateTime. Seconds and nanoseconds are zero, and the offset is the device's
 * current one.
 */
package app.report.popup;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.daldedex.novid.report.PopupSelfReportActivity;

import org.threeten.bp.OffsetDateTime;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final PopupSelfReportActivity activity;
    public final int dayOfMonth;
    public final int month;
    public final int year;

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int i, int i2) {
        int i3 = this.year;
        int i4 = this.month;
        int i5 = this.dayOfMonth;
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        // the date picker reports months from zero
        popupSelfReportActivity.getViewModel().symptomsDateTime.postValue(OffsetDateTime.of(i3, i4 + 1, i5, i, i2, 0, 0, OffsetDateTime.now().getOffset()));
    }

    /**
     * Argument order is year, month, day, then activity, which is the order
     * SelfReportDateSetListener passes them in.
     */
    public SelfReportTimeSetListener(int i, int i2, int i3, PopupSelfReportActivity popupSelfReportActivity) {
        this.year = i;
        this.month = i2;
        this.dayOfMonth = i3;
        this.activity = popupSelfReportActivity;
    }
}
