/*
 * Gives the self-report submit button its neutral background and text colors when both elements of
 * the observed Pair equal Boolean.TRUE. Any other combination, including null elements, leaves the
 * colors untouched, because nothing here resets them. A change back to false therefore keeps
 * whatever colors were last applied.
 */
package app.report.popup;

import android.widget.Button;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.android.material.button.MaterialButton;

import androidx.lifecycle.Observer;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class SelfReportButtonColorObserver implements Observer<Object> {
    public final PopupSelfReportActivity activity;

    @Override
    public final void onChanged(Object obj) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Pair pair = (Pair) obj;
        // Intrinsics.areEqual compares null-safely, so a null or non-Boolean element counts as not
        // true instead of throwing.
        boolean firstTrue = Intrinsics.areEqual(pair.getFirst(), Boolean.TRUE);
        boolean secondTrue = Intrinsics.areEqual(pair.getSecond(), Boolean.TRUE);
        if (firstTrue && secondTrue) {
            MaterialButton materialButton = popupSelfReportActivity.submitButton;
            if (materialButton != null) {
                materialButton.setBackgroundColor(popupSelfReportActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_bg_neutral));
            }
            Button button = popupSelfReportActivity.submitButton;
            if (button != null) {
                button.setTextColor(popupSelfReportActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_text_neutral));
            }
        }
    }

    public SelfReportButtonColorObserver(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
