/*
 * Drives the self-report submit button and its feedback from each SelfReportResponse, branching on
 * the ordinal of its state enum. Ordinal 0 disables the button and shows the submitting label.
 * Ordinal 1 re-enables it with the submit label and, when a code is present, logs a "view_item"
 * event naming the outcome, then either shows the success state for 200 or shows a toast. Ordinal
 * 2 re-enables the button, logs a bad-connection event and shows a toast. Every logging path
 * throws the uninitialized-property exception if the analytics field is null, after the button has
 * already been updated.
 */
package app.report.popup;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import app.util.StringFormat;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportStatusObserver implements Observer<Object> {
    public final PopupSelfReportActivity activity;

    public SelfReportStatusObserver(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        SelfReportResponse selfReportResponse = (SelfReportResponse) obj;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        // Branches follow the enum's declaration order, so reordering its constants changes which
        // branch runs. Any ordinal above 2 does nothing, and a null response or state throws
        // NullPointerException.
        int ordinal = selfReportResponse.state.ordinal();
        if (ordinal == 0) {
            MaterialButton materialButton = popupSelfReportActivity.submitButton;
            if (materialButton != null) {
                // Disabling the button stops taps while the submitting label is shown. The other
                // two branches turn it back on.
                materialButton.setEnabled(false);
            }
            MaterialButton materialButton2 = popupSelfReportActivity.submitButton;
            if (materialButton2 != null) {
                materialButton2.setText(popupSelfReportActivity.getString(R.string.popup_button_submitting));
            }
        } else if (ordinal == 1) {
            MaterialButton materialButton3 = popupSelfReportActivity.submitButton;
            if (materialButton3 != null) {
                materialButton3.setEnabled(true);
            }
            MaterialButton materialButton4 = popupSelfReportActivity.submitButton;
            if (materialButton4 != null) {
                materialButton4.setText(popupSelfReportActivity.getString(R.string.popup_button_submit));
            }
            Number number = selfReportResponse.code;
            // A null code leaves the button re-enabled with no analytics event and no toast.
            if (number != null) {
                // Only 200 leads to the success state. 404 and 409 show their own messages, while
                // 401, 500, 503 and any unlisted code share the generic server-error toast. For
                // example, 502 falls to default and is logged as an unknown backend error. Each
                // case ends in return or throw, so no case falls through to the next.
                switch (number.intValue()) {
                    case 200:
                        String itemName = "Successfully Submit Verified Positive Result";
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", itemName);
                        FirebaseAnalytics firebaseAnalytics = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics != null) {
                            firebaseAnalytics.logEvent("view_item", bundle);
                            // The success state is shown only after the event has been logged.
                            popupSelfReportActivity.showSuccessState();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    case 401:
                        String itemName2 = "ERROR -- Self Report -- Bad Username / Password";
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("item_name", itemName2);
                        FirebaseAnalytics firebaseAnalytics2 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics2 != null) {
                            firebaseAnalytics2.logEvent("view_item", bundle2);
                            // Every toast call in this observer passes the same four trailing
                            // numbers, so only the message resource differs between cases.
                            StringFormat.showToast(popupSelfReportActivity, R.string.popup_self_report_server_error_generic, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    case 404:
                        String itemName3 = "ERROR -- Self Report -- Code doesn't exist";
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("item_name", itemName3);
                        FirebaseAnalytics firebaseAnalytics3 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics3 != null) {
                            firebaseAnalytics3.logEvent("view_item", bundle3);
                            StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_invalid_code_error, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    case 409:
                        String itemName4 = "ERROR -- Self Report -- Code already used";
                        Bundle bundle4 = new Bundle();
                        bundle4.putString("item_name", itemName4);
                        FirebaseAnalytics firebaseAnalytics4 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics4 != null) {
                            firebaseAnalytics4.logEvent("view_item", bundle4);
                            StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_already_used_error, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    case 500:
                        String itemName5 = "ERROR -- Self Report -- Generic backend error";
                        Bundle bundle5 = new Bundle();
                        bundle5.putString("item_name", itemName5);
                        FirebaseAnalytics firebaseAnalytics5 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics5 != null) {
                            firebaseAnalytics5.logEvent("view_item", bundle5);
                            StringFormat.showToast(popupSelfReportActivity, R.string.popup_self_report_server_error_generic, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    case 503:
                        String itemName6 = "ERROR -- Self Report -- REST API up but backend down";
                        Bundle bundle6 = new Bundle();
                        bundle6.putString("item_name", itemName6);
                        FirebaseAnalytics firebaseAnalytics6 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics6 != null) {
                            firebaseAnalytics6.logEvent("view_item", bundle6);
                            StringFormat.showToast(popupSelfReportActivity, R.string.popup_self_report_server_error_generic, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    default:
                        String itemName7 = "ERROR -- Self Report -- Unknown backend error";
                        Bundle bundle7 = new Bundle();
                        bundle7.putString("item_name", itemName7);
                        FirebaseAnalytics firebaseAnalytics7 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics7 != null) {
                            firebaseAnalytics7.logEvent("view_item", bundle7);
                            StringFormat.showToast(popupSelfReportActivity, R.string.popup_self_report_server_error_generic, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                }
            }
        } else if (ordinal == 2) {
            MaterialButton materialButton5 = popupSelfReportActivity.submitButton;
            if (materialButton5 != null) {
                materialButton5.setEnabled(true);
            }
            MaterialButton materialButton6 = popupSelfReportActivity.submitButton;
            if (materialButton6 != null) {
                materialButton6.setText(popupSelfReportActivity.getString(R.string.popup_button_submit));
            }
            String itemName8 = "ERROR -- Self Report -- Bad Internet";
            Bundle bundle8 = new Bundle();
            bundle8.putString("item_name", itemName8);
            FirebaseAnalytics firebaseAnalytics8 = popupSelfReportActivity.firebaseAnalytics;
            if (firebaseAnalytics8 != null) {
                firebaseAnalytics8.logEvent("view_item", bundle8);
                StringFormat.showToast(popupSelfReportActivity, R.string.popup_self_report_bad_connection, 0, 16, 0, 50);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
        }
    }
}
