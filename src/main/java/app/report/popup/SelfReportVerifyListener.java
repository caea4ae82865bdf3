/*
 * On click, submits the text in the activity's edit field as a positive report through the view
 * model and routes each response emitted to SelfReportSubmitObserver. Every click adds a new
 * observer on a new result, bound to the activity's lifecycle.
 */
package app.report.popup;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.daldedex.novid.report.PopupSelfReportActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportVerifyListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        PopupViewModel viewModel = popupSelfReportActivity.getViewModel();
        AppCompatEditText appCompatEditText = popupSelfReportActivity.editText;
        // If the edit field is null, String.valueOf receives a null Object and yields the text
        // null, which is what gets passed on. An empty field passes an empty string.
        viewModel.submitPositiveCoronaToServer(String.valueOf(appCompatEditText == null ? null : appCompatEditText.getText())).observe(popupSelfReportActivity, new SelfReportSubmitObserver(popupSelfReportActivity));
    }

    public SelfReportVerifyListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
