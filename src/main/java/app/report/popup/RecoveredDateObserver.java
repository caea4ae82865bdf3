/*
 * Reacts to each change of the chosen recovery date-time by restyling the recovered popup's date
 * button and, once a value exists, activating the submit button. A null value puts the date button
 * back to its prompt text and secondary colour and leaves the submit button untouched. A non-null
 * value is formatted in the short localized date-time style and shown in the brand colour. The
 * submit button is then recoloured to the neutral primary style and given a
 * RecoveredDateLoadListener as its click handler.
 */
package app.report.popup;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.os.LocaleListCompat;
import androidx.lifecycle.Observer;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupRecoveredActivity;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public final class RecoveredDateObserver implements Observer<Object> {
    public final PopupRecoveredActivity activity;

    public RecoveredDateObserver(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        // The cast is unchecked: the observed value is assumed to be an OffsetDateTime or null,
        // and any other type throws ClassCastException here.
        OffsetDateTime offsetDateTime = (OffsetDateTime) obj;
        Intrinsics.checkNotNullParameter(popupRecoveredActivity, "this$0");
        // No date is set, so this branch returns early and the submit button keeps whatever
        // colours and listener it had before.
        if (offsetDateTime == null) {
            Button button = popupRecoveredActivity.datePickerButton;
            if (button != null) {
                button.setText(R.string.popup_select_date);
            }
            Button button2 = popupRecoveredActivity.datePickerButton;
            if (button2 != null) {
                Context applicationContext = popupRecoveredActivity.getApplicationContext();
                button2.setTextColor(applicationContext.getColor(R.color.secondary_text));
                return;
            }
            return;
        }
        // getAdjustedDefault puts the preferred locale first, and index 0 takes it. The SHORT
        // style then yields a numeric date plus hour and minute in that locale's order.
        Locale locale = LocaleListCompat.getAdjustedDefault().get(0);
        DateTimeFormatter withLocale = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(locale);
        Intrinsics.checkNotNullExpressionValue(withLocale, "ofLocalizedDateTime(FormatStyle.SHORT)\n                .withLocale(LocaleListCompat.getAdjustedDefault().get(0))");
        String format = offsetDateTime.format(withLocale);
        Button button3 = popupRecoveredActivity.datePickerButton;
        if (button3 != null) {
            button3.setText(format, TextView.BufferType.EDITABLE);
        }
        Button button4 = popupRecoveredActivity.datePickerButton;
        if (button4 != null) {
            Context applicationContext2 = popupRecoveredActivity.getApplicationContext();
            button4.setTextColor(applicationContext2.getColor(R.color.brand_500));
        }
        // Each view field is null-checked separately, so a missing button is skipped without
        // stopping the remaining updates.
        MaterialButton materialButton = popupRecoveredActivity.submitButton;
        if (materialButton != null) {
            Context applicationContext3 = popupRecoveredActivity.getApplicationContext();
            materialButton.setBackgroundColor(applicationContext3.getColor(R.color.button_primary_text_centered_bg_neutral));
        }
        Button button5 = popupRecoveredActivity.submitButton;
        if (button5 != null) {
            Context applicationContext4 = popupRecoveredActivity.getApplicationContext();
            button5.setTextColor(applicationContext4.getColor(R.color.button_primary_text_centered_text_neutral));
        }
        Button button6 = popupRecoveredActivity.submitButton;
        if (button6 != null) {
            // The submit click handler is attached only on this non-null path, and each new date
            // replaces the previous listener with a fresh one.
            button6.setOnClickListener(new RecoveredDateLoadListener(popupRecoveredActivity));
        }
    }
}
