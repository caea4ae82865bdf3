package app.report.popup;

import android.widget.Button;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.android.material.button.MaterialButton;

import g.p.c0;
import n.h_2;
import n.t.c.i_2;

public final class SelfReportButtonColorObserver implements c0 {
    public final PopupSelfReportActivity activity;

    @Override
    public final void a(Object obj) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        h_2 pair = (h_2) obj;
        boolean firstTrue = i_2.a(pair.o, Boolean.TRUE);
        boolean secondTrue = i_2.a(pair.p, Boolean.TRUE);
        if (firstTrue && secondTrue) {
            // Nothing in this class switches the colors back once the pair stops being all true.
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
