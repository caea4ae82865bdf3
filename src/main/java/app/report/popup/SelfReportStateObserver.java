/*
 * Updates the select-self-report button from each CanReportResponse the activity observes,
 * choosing by the type of its inner response. A null response greys the button out and disables
 * it. A success response restyles and enables the button only when the view model's canSelfReport
 * value is TRUE, and attaches SelfReportBlockedListener if the body is false. Any other response
 * keeps the disabled colours but enables the button with SelfReportErrorToastListener. For an
 * ErrorResponse it also prints the exception's stack trace and logs a "view_item" event with the
 * code, the message and the exception message.
 */
package app.report.popup;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SelfReportStateObserver implements Observer<Object> {
    public final PopupSelfReportActivity activity;

    public SelfReportStateObserver(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        // The observed object itself must be non-null; reading its response field on null throws
        // NullPointerException.
        CanReportResponse canReportResponse = (CanReportResponse) obj;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        CanReportResponse.Response response = canReportResponse.response;
        // A null inner response makes the button both look and act disabled, so taps do nothing.
        if (response == null) {
            MaterialButton materialButton = popupSelfReportActivity.selectSelfReportButton;
            if (materialButton != null) {
                Context applicationContext = popupSelfReportActivity.getApplicationContext();
                materialButton.setBackgroundColor(applicationContext.getColor(R.color.button_primary_text_centered_bg_disabled));
            }
            MaterialButton materialButton2 = popupSelfReportActivity.selectSelfReportButton;
            if (materialButton2 != null) {
                materialButton2.setTextColor(popupSelfReportActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_text_disabled));
            }
            MaterialButton materialButton3 = popupSelfReportActivity.selectSelfReportButton;
            if (materialButton3 != null) {
                materialButton3.setEnabled(false);
            }
        } else if (response instanceof CanReportResponse.Response.SuccessResponse) {
            boolean z = ((CanReportResponse.Response.SuccessResponse) response).body;
            // canSelfReport is read from the view model at the moment of the change. If it is
            // false or null, a success response leaves the button exactly as it was.
            if (Intrinsics.areEqual((Object) popupSelfReportActivity.getViewModel().canSelfReport.getValue(), (Object) Boolean.TRUE)) {
                MaterialButton materialButton4 = popupSelfReportActivity.selectSelfReportButton;
                if (materialButton4 != null) {
                    Context applicationContext2 = popupSelfReportActivity.getApplicationContext();
                    materialButton4.setBackgroundColor(applicationContext2.getColor(R.color.button_primary_text_centered_bg_neutral));
                }
                MaterialButton materialButton5 = popupSelfReportActivity.selectSelfReportButton;
                if (materialButton5 != null) {
                    materialButton5.setTextColor(popupSelfReportActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_text_neutral));
                }
                MaterialButton materialButton6 = popupSelfReportActivity.selectSelfReportButton;
                if (materialButton6 != null) {
                    materialButton6.setEnabled(true);
                }
                // The blocked listener is attached only when the body is false. When it is true
                // the button is enabled but keeps whatever listener it already had.
                if (!z) {
                    MaterialButton materialButton7 = popupSelfReportActivity.selectSelfReportButton;
                    if (materialButton7 != null) {
                        materialButton7.setOnClickListener(new SelfReportBlockedListener(popupSelfReportActivity));
                    }
                }
            }
        } else {
            // Any non-success response, including other subclasses, uses the disabled colours but
            // stays enabled, so taps reach SelfReportErrorToastListener.
            MaterialButton materialButton8 = popupSelfReportActivity.selectSelfReportButton;
            if (materialButton8 != null) {
                Context applicationContext3 = popupSelfReportActivity.getApplicationContext();
                materialButton8.setBackgroundColor(applicationContext3.getColor(R.color.button_primary_text_centered_bg_disabled));
            }
            MaterialButton materialButton9 = popupSelfReportActivity.selectSelfReportButton;
            if (materialButton9 != null) {
                materialButton9.setTextColor(popupSelfReportActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_text_disabled));
            }
            MaterialButton materialButton10 = popupSelfReportActivity.selectSelfReportButton;
            if (materialButton10 != null) {
                materialButton10.setEnabled(true);
            }
            MaterialButton materialButton11 = popupSelfReportActivity.selectSelfReportButton;
            if (materialButton11 != null) {
                materialButton11.setOnClickListener(new SelfReportErrorToastListener(popupSelfReportActivity));
            }
            // The same field is read again. Only an ErrorResponse carries the code, message and
            // error used below, so any other non-success subclass skips the logging.
            CanReportResponse.Response response2 = canReportResponse.response;
            CanReportResponse.Response.ErrorResponse errorResponse = null;
            if (response2 instanceof CanReportResponse.Response.ErrorResponse) {
                errorResponse = (CanReportResponse.Response.ErrorResponse) response2;
            }
            if (errorResponse != null) {
                Bundle bundle = new Bundle();
                StringBuilder sb = new StringBuilder();
                sb.append("Unable to verify if we can self-report or not... ");
                sb.append(errorResponse.message);
                sb.append("; ");
                sb.append(errorResponse.code);
                sb.append("; ");
                Exception exc = errorResponse.error;
                sb.append(exc == null ? null : exc.getMessage());
                sb.append("\n");
                Exception exc2 = errorResponse.error;
                Unit unit = null;
                if (exc2 != null) {
                    exc2.printStackTrace();
                    unit = Unit.INSTANCE;
                }
                sb.append(unit);
                sb.toString();
                // The logged item name is made of the prefix, the code, "; ", the message, ": ",
                // the exception message, a newline, and then "kotlin.Unit" if an exception exists
                // or "null" if not. For example, code 503, message "Unavailable" and no exception
                // give the prefix followed by 503; Unavailable: null, a newline, and null.
                StringBuilder sb2 = new StringBuilder();
                sb2.append("ERROR -- Can Report -- Bad Internet or Server: ");
                sb2.append(errorResponse.code);
                sb2.append("; ");
                sb2.append(errorResponse.message);
                sb2.append(": ");
                Exception exc3 = errorResponse.error;
                sb2.append(exc3 == null ? null : exc3.getMessage());
                sb2.append("\n");
                Exception exc4 = errorResponse.error;
                Unit unit2 = null;
                if (exc4 != null) {
                    exc4.printStackTrace();
                    unit2 = Unit.INSTANCE;
                }
                sb2.append(unit2);
                bundle.putString("item_name", sb2.toString());
                // A null analytics field throws here, after the button has already been restyled
                // and given its listener.
                FirebaseAnalytics firebaseAnalytics = popupSelfReportActivity.firebaseAnalytics;
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("view_item", bundle);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    throw null;
                }
            }
        }
    }
}
