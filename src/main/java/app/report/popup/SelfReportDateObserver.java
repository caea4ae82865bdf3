/*
 * Mirrors the symptoms date onto the date picker button. A null date restores the "select date"
 * prompt in the secondary text color. A set date is formatted with the activity's formatter and
 * shown in the brand color, and then the activity's submit button is reset.
 */
package app.report.popup;

import android.widget.Button;
import android.widget.TextView;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;

import androidx.lifecycle.Observer;

import org.threeten.bp.OffsetDateTime;

public final class SelfReportDateObserver implements Observer<Object> {
    public final PopupSelfReportActivity activity;

    @Override
    public final void onChanged(Object obj) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        OffsetDateTime offsetDateTime = (OffsetDateTime) obj;
        // The null branch returns before resetSubmitButton, so clearing the date leaves the submit
        // button in whatever state it had.
        if (offsetDateTime == null) {
            Button button = popupSelfReportActivity.datePickerButton;
            if (button != null) {
                button.setText(R.string.popup_select_date);
            }
            Button button2 = popupSelfReportActivity.datePickerButton;
            if (button2 != null) {
                button2.setTextColor(popupSelfReportActivity.getApplicationContext().getColor(R.color.secondary_text));
                return;
            }
            return;
        }
        String formattedDate = offsetDateTime.format(popupSelfReportActivity.createDateTimeFormatter());
        Button button3 = popupSelfReportActivity.datePickerButton;
        if (button3 != null) {
            // BufferType.EDITABLE stores the label as an Editable, so its text can be changed in
            // place later.
            button3.setText(formattedDate, TextView.BufferType.EDITABLE);
        }
        Button button4 = popupSelfReportActivity.datePickerButton;
        if (button4 != null) {
            button4.setTextColor(popupSelfReportActivity.getApplicationContext().getColor(R.color.brand_500));
        }
        popupSelfReportActivity.resetSubmitButton();
    }

    public SelfReportDateObserver(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
