/*
 * Reacts to each SelfReportResponse from a verified self-report submission by updating the submit
 * button, logging a view_item analytics event and showing either an error toast or the success
 * screen. The ordinal of the response state picks the branch. The first constant disables the
 * button and shows the submitting label. The third re-enables it and reports a connection problem.
 * The second re-enables it and then branches on the numeric code, where only 200 calls
 * showSuccessState. Each branch that logs requires firebaseAnalytics to be set; otherwise it
 * throws UninitializedPropertyAccessException.
 */
package app.report.popup;

import android.os.Bundle;
import android.widget.Button;

import androidx.core.os.BundleKt;
import app.util.StringFormat;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.lifecycle.Observer;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class SelfReportSubmitObserver implements Observer<Object> {
    public final PopupSelfReportActivity activity;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Holds the reason code mapped to a one-based number; only the 400 branch sets and reads
        // it.
        int i;
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        SelfReportResponse submitResponse = (SelfReportResponse) obj;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        int ordinal = submitResponse.state.ordinal();
        // First state constant: the button is disabled, so taps are ignored while it shows the
        // submitting label.
        if (ordinal == 0) {
            Button button = popupSelfReportActivity.submitButton;
            if (button != null) {
                button.setEnabled(false);
            }
            Button button2 = popupSelfReportActivity.submitButton;
            if (button2 != null) {
                button2.setText(popupSelfReportActivity.getString(R.string.popup_button_submitting));
            }
        } else if (ordinal != 1) {
            // Third state constant: the button is usable again and the bad-connection toast is
            // shown. Any ordinal past the third reaches the return below and leaves the button as
            // it is.
            if (ordinal == 2) {
                Button button3 = popupSelfReportActivity.submitButton;
                if (button3 != null) {
                    button3.setEnabled(true);
                }
                Button button4 = popupSelfReportActivity.submitButton;
                if (button4 != null) {
                    button4.setText(popupSelfReportActivity.getString(R.string.popup_button_submit));
                }
                Bundle bundle = StringFormat.stringBundle("item_name", "ERROR -- Self Report -- Bad Internet");
                FirebaseAnalytics firebaseAnalytics = popupSelfReportActivity.firebaseAnalytics;
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("view_item", bundle);
                    StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_bad_connection, 0, 16, 0, 50);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                throw null;
            }
            return;
        } else {
            // Second state constant: the button is re-enabled and relabelled before the code is
            // examined, so every outcome below leaves it ready for another attempt.
            Button button5 = popupSelfReportActivity.submitButton;
            if (button5 != null) {
                button5.setEnabled(true);
            }
            Button button6 = popupSelfReportActivity.submitButton;
            if (button6 != null) {
                button6.setText(popupSelfReportActivity.getString(R.string.popup_button_submit));
            }
            // A null code skips the switch entirely, so no event is logged and no toast appears.
            Number number = submitResponse.code;
            if (number != null) {
                switch (number.intValue()) {
                    // 200 is the only code that leads to the success screen.
                    case 200:
                        Bundle bundle2 = StringFormat.stringBundle("item_name", "Successfully Submit Verified Positive Result");
                        FirebaseAnalytics firebaseAnalytics2 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics2 != null) {
                            firebaseAnalytics2.logEvent("view_item", bundle2);
                            popupSelfReportActivity.showSuccessState();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    // 400: the toast text depends on reasonCode. The event text joins the server
                    // message and the reason code; for example, a message of Bad token with a null
                    // reason code gives Bad token: null.
                    case 400:
                        FirebaseAnalytics firebaseAnalytics3 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics3 != null) {
                            Pair[] pairs = new Pair[1];
                            ReportReasonCode reportReasonCode = submitResponse.reasonCode;
                            // A null reasonCode maps to -1 and, like any unmapped value, keeps the
                            // generic error message. The values 1 to 4 follow the enum's
                            // declaration order, so UNKNOWN (5) keeps the generic message too.
                            if (reportReasonCode == null) {
                                i = -1;
                            } else {
                                // Example: the second enum constant has ordinal 1, so i becomes 2
                                // and picks verified_report_wrong_page_error.
                                i = reportReasonCode.ordinal() + 1;
                            }
                            // pick the message for the reason the backend rejected the code
                            int i3 = R.string.verified_report_generic_error;
                            if (i == 1) {
                                i3 = R.string.token_expired_error;
                            } else if (i == 2) {
                                i3 = R.string.verified_report_wrong_page_error;
                            } else if (i == 3) {
                                i3 = R.string.exposure_token_wrong_page_error;
                            } else if (i == 4) {
                                i3 = R.string.exposure_token_community_error;
                            }
                            pairs[0] = new Pair<>("item_name", submitResponse.message + ": " + submitResponse.reasonCode);
                            firebaseAnalytics3.logEvent("view_item", BundleKt.bundleOf(pairs));
                            // The toast uses the message picked above, while the logged event
                            // keeps the raw message and reason code.
                            StringFormat.showToast(popupSelfReportActivity, i3, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    // 401, 500 and 503 all show the same generic error toast and differ only in
                    // the logged event text.
                    case 401:
                        Bundle bundle3 = StringFormat.stringBundle("item_name", "ERROR -- Self Report -- Bad Username / Password");
                        FirebaseAnalytics firebaseAnalytics4 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics4 != null) {
                            firebaseAnalytics4.logEvent("view_item", bundle3);
                            StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_generic_error, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    // 404 and 409 each get their own toast text rather than the generic one.
                    case 404:
                        Bundle bundle4 = StringFormat.stringBundle("item_name", "ERROR -- Self Report -- Code doesn't exist");
                        FirebaseAnalytics firebaseAnalytics5 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics5 != null) {
                            firebaseAnalytics5.logEvent("view_item", bundle4);
                            StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_invalid_code_error, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    case 409:
                        Bundle bundle5 = StringFormat.stringBundle("item_name", "ERROR -- Self Report -- Code already used");
                        FirebaseAnalytics firebaseAnalytics6 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics6 != null) {
                            firebaseAnalytics6.logEvent("view_item", bundle5);
                            StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_already_used_error, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    case 500:
                        Bundle bundle6 = StringFormat.stringBundle("item_name", "ERROR -- Self Report -- Generic backend error");
                        FirebaseAnalytics firebaseAnalytics7 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics7 != null) {
                            firebaseAnalytics7.logEvent("view_item", bundle6);
                            StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_generic_error, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    case 503:
                        Bundle bundle7 = StringFormat.stringBundle("item_name", "ERROR -- Self Report -- REST API up but backend down");
                        FirebaseAnalytics firebaseAnalytics8 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics8 != null) {
                            firebaseAnalytics8.logEvent("view_item", bundle7);
                            StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_generic_error, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    // Covers every code not listed above, including other 2xx values. For example,
                    // 201 logs an unknown backend error and shows the generic toast, not the
                    // success screen.
                    default:
                        Bundle bundle8 = StringFormat.stringBundle("item_name", "ERROR -- Self Report -- Unknown backend error");
                        FirebaseAnalytics firebaseAnalytics9 = popupSelfReportActivity.firebaseAnalytics;
                        if (firebaseAnalytics9 != null) {
                            firebaseAnalytics9.logEvent("view_item", bundle8);
                            StringFormat.showToast(popupSelfReportActivity, R.string.verified_report_generic_error, 0, 16, 0, 50);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                }
            }
        }
    }

    /**
     * Keeps the activity given; it is not checked until a response arrives.
     */
    public SelfReportSubmitObserver(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
