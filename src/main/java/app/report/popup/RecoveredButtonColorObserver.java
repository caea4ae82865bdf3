/*
 * Observes a pair of booleans and recolours the recovered popup's submit button. When both halves
 * are true it gets the neutral background and text colours; in every other case it gets the
 * disabled ones. Only colours change: the button's enabled state, label and click listener stay as
 * they are.
 */
package app.report.popup;

import android.widget.Button;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupRecoveredActivity;
import com.google.android.material.button.MaterialButton;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class RecoveredButtonColorObserver implements Observer<Object> {
    /**
     * The activity whose submitButton is recoloured. A null submitButton makes each colour call a
     * silent no-op.
     */
    public final PopupRecoveredActivity activity;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        // The cast expects each emitted value to be a kotlin.Pair; a value of any other type
        // throws ClassCastException here.
        kotlin.Pair pair = (kotlin.Pair) obj;
        Intrinsics.checkNotNullParameter(popupRecoveredActivity, "this$0");
        boolean enabled = true;
        // Neutral colours need both halves of the pair to equal Boolean.TRUE. A null or false in
        // either gives the disabled colours.
        if (!Intrinsics.areEqual(pair.getFirst(), Boolean.TRUE) || !Intrinsics.areEqual(pair.getSecond(), Boolean.TRUE)) {
            enabled = false;
        }
        if (enabled) {
            MaterialButton materialButton = popupRecoveredActivity.submitButton;
            if (materialButton != null) {
                materialButton.setBackgroundColor(popupRecoveredActivity.getColor(R.color.button_primary_text_centered_bg_neutral));
            }
            Button button = popupRecoveredActivity.submitButton;
            if (button != null) {
                button.setTextColor(popupRecoveredActivity.getColor(R.color.button_primary_text_centered_text_neutral));
                // Returning after the neutral colours keeps the disabled branch below from
                // overwriting them.
                return;
            }
            return;
        }
        // Example: a pair of (true, null) lands here and gets both disabled colours.
        MaterialButton materialButton2 = popupRecoveredActivity.submitButton;
        if (materialButton2 != null) {
            materialButton2.setBackgroundColor(popupRecoveredActivity.getColor(R.color.button_primary_text_centered_bg_disabled));
        }
        Button button2 = popupRecoveredActivity.submitButton;
        if (button2 != null) {
            button2.setTextColor(popupRecoveredActivity.getColor(R.color.button_primary_text_centered_text_disabled));
        }
    }

    public RecoveredButtonColorObserver(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
