/*
 * Restyles the self-report submit button to the neutral primary colours when the observed flag
 * becomes true. The button's enabled state and listener are left as they are.
 */
package app.report.popup;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportEnabledObserver implements Observer<Object> {
    public final PopupSelfReportActivity activity;

    public SelfReportEnabledObserver(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        // The value is cast to Boolean, which may be null.
        Boolean bool = (Boolean) obj;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        // Only TRUE acts. A false or null value leaves the colours unchanged, so nothing in this
        // observer greys the button back out.
        if (Intrinsics.areEqual((Object) bool, (Object) Boolean.TRUE)) {
            MaterialButton materialButton = popupSelfReportActivity.submitButton;
            if (materialButton != null) {
                Context applicationContext = popupSelfReportActivity.getApplicationContext();
                materialButton.setBackgroundColor(applicationContext.getColor(R.color.button_primary_text_centered_bg_neutral));
            }
            MaterialButton materialButton2 = popupSelfReportActivity.submitButton;
            if (materialButton2 != null) {
                Context applicationContext2 = popupSelfReportActivity.getApplicationContext();
                materialButton2.setTextColor(applicationContext2.getColor(R.color.button_primary_text_centered_text_neutral));
            }
        }
    }
}
