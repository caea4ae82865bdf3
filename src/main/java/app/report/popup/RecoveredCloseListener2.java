/*
 * Click handler that closes the recovered popup by finishing its activity, without saving anything
 * or setting a result.
 */
package app.report.popup;

import android.app.Activity;
import android.view.View;

import com.daldedex.novid.report.PopupRecoveredActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RecoveredCloseListener2 implements View.OnClickListener {
    public final PopupRecoveredActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity2 = this.activity;
        Intrinsics.checkNotNullParameter(activity2, "this$0");
        activity2.finish();
    }

    /**
     * Keeps the activity given; it is not checked until a click, when a null one fails in onClick.
     */
    public RecoveredCloseListener2(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
