package app.report.popup;

import android.widget.Button;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupRecoveredActivity;
import com.google.android.material.button.MaterialButton;

import g.p.Observer;
import n.t.c.Intrinsics;

/**
 * Recolours the recovered popup's submit button from a pair of flags. Only the colours change; the
 * click listener and enabled state are left alone.
 */
public final class RecoveredButtonColorObserver implements Observer {
    public final PopupRecoveredActivity activity;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        n.Pair pair = (n.Pair) obj;
        int i = PopupRecoveredActivity.ORIGIN;
        Intrinsics.e(popupRecoveredActivity, "this$0");
        boolean enabled = true;
        // Neutral colours need both pair.o and pair.p to equal Boolean.TRUE. A null or false in
        // either gives the disabled colours.
        if (!Intrinsics.areEqual(pair.o, Boolean.TRUE) || !Intrinsics.areEqual(pair.p, Boolean.TRUE)) {
            enabled = false;
        }
        if (enabled) {
            MaterialButton materialButton = popupRecoveredActivity.submitButton;
            if (materialButton != null) {
                Object lock = g.i.c.a.a_4;
                materialButton.setBackgroundColor(popupRecoveredActivity.getColor(R.color.button_primary_text_centered_bg_neutral));
            }
            Button button = popupRecoveredActivity.submitButton;
            if (button != null) {
                Object lock = g.i.c.a.a_4;
                button.setTextColor(popupRecoveredActivity.getColor(R.color.button_primary_text_centered_text_neutral));
                return;
            }
            return;
        }
        // Background and text are checked separately, so a null submitButton skips both without
        // error.
        MaterialButton materialButton2 = popupRecoveredActivity.submitButton;
        if (materialButton2 != null) {
            Object lock = g.i.c.a.a_4;
            materialButton2.setBackgroundColor(popupRecoveredActivity.getColor(R.color.button_primary_text_centered_bg_disabled));
        }
        Button button2 = popupRecoveredActivity.submitButton;
        if (button2 != null) {
            Object lock = g.i.c.a.a_4;
            button2.setTextColor(popupRecoveredActivity.getColor(R.color.button_primary_text_centered_text_disabled));
        }
    }

    public RecoveredButtonColorObserver(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
