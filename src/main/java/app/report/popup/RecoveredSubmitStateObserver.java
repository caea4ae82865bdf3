/*
 * Drives the recovered popup's submit button and feedback from a SelfReportResponse. The ordinal
 * of the response state picks the branch: 0 disables the button while a request runs, 1 restores
 * it and then acts on the response code, and 2 restores it and reports a connection problem. Any
 * other ordinal changes nothing. Under state 1, code 200 rebuilds the popup as a success screen.
 * Every other code logs an analytics event and shows a short centered toast. Each view field of
 * the activity is null-checked before use, and every analytics event goes out as "view_item" with
 * an "item_name" string.
 */
package app.report.popup;

import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupRecoveredActivity;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.lifecycle.Observer;
import androidx.core.os.BundleKt;
import kotlin.Pair;
import androidx.core.text.HtmlCompat;

public final class RecoveredSubmitStateObserver implements Observer<Object> {
    /**
     * Supplies the views, strings, colors and analytics that every branch reads or changes.
     */
    public final PopupRecoveredActivity activity;

    @Override
    public final void onChanged(Object obj) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        SelfReportResponse selfReportResponse = (SelfReportResponse) obj;
        // Branching on ordinal ties the behavior to the declaration order of the state enum.
        // Reordering its constants would send states to different branches.
        int ordinal = selfReportResponse.state.ordinal();
        // Ordinal 0: the button is disabled and shows the submitting label, so it cannot be tapped
        // again until a later state re-enables it.
        if (ordinal == 0) {
            Button button5 = popupRecoveredActivity.submitButton;
            if (button5 != null) {
                button5.setEnabled(false);
            }
            Button button6 = popupRecoveredActivity.submitButton;
            if (button6 != null) {
                button6.setText(popupRecoveredActivity.getString(R.string.popup_button_submitting));
            }
        } else if (ordinal == 1) {
            Button button7 = popupRecoveredActivity.submitButton;
            if (button7 != null) {
                button7.setEnabled(true);
            }
            Button button8 = popupRecoveredActivity.submitButton;
            if (button8 != null) {
                button8.setText(popupRecoveredActivity.getString(R.string.popup_button_submit));
            }
            Number code = selfReportResponse.code;
            // With no code, only the button reset above takes effect: no event is logged and no
            // toast is shown.
            if (code == null) {
                return;
            }
            // 200: after logging the success event, the popup is rebuilt in place. The button
            // turns into a neutral-colored close button, and the title, confirmation text and date
            // picker are hidden. The description shows the success details, and the logo becomes a
            // check mark.
            if (code.intValue() == 200) {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "Successfully Submit Verified Positive Result");
                FirebaseAnalytics firebaseAnalytics = popupRecoveredActivity.analytics;
                firebaseAnalytics.logEvent("view_item", bundle);
                Button button9 = popupRecoveredActivity.submitButton;
                if (button9 != null) {
                    button9.setText(popupRecoveredActivity.getString(R.string.popup_success_button));
                }
                MaterialButton materialButton2 = popupRecoveredActivity.submitButton;
                if (materialButton2 != null) {
                    materialButton2.setBackgroundColor(popupRecoveredActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_bg_neutral));
                }
                Button button10 = popupRecoveredActivity.submitButton;
                if (button10 != null) {
                    button10.setTextColor(popupRecoveredActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_text_neutral));
                }
                Button button11 = popupRecoveredActivity.submitButton;
                if (button11 != null) {
                    // Replaces the submit click handler, so the next tap finishes the activity
                    // instead of submitting again.
                    button11.setOnClickListener(new RecoveredCloseListener(popupRecoveredActivity));
                }
                TextView textView = popupRecoveredActivity.descriptionView;
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }
                TextView textView2 = popupRecoveredActivity.titleView;
                if (textView2 != null) {
                    // The title gets the success header and is hidden on the next step, so the
                    // header text is set but not visible.
                    textView2.setText(popupRecoveredActivity.getString(R.string.popup_success_header));
                }
                TextView textView3 = popupRecoveredActivity.titleView;
                if (textView3 != null) {
                    textView3.setVisibility(View.GONE);
                }
                TextView textView4 = popupRecoveredActivity.confirmationText;
                if (textView4 != null) {
                    textView4.setVisibility(View.GONE);
                }
                Button button12 = popupRecoveredActivity.datePickerButton;
                if (button12 != null) {
                    button12.setVisibility(View.GONE);
                }
                Spanned fromHtml = HtmlCompat.fromHtml(popupRecoveredActivity.getString(R.string.popup_recovered_success_details), HtmlCompat.FROM_HTML_MODE_COMPACT);
                TextView textView5 = popupRecoveredActivity.descriptionView;
                if (textView5 != null) {
                    // LinkMovementMethod makes links in the HTML success details respond to taps;
                    // without it the link spans would render but not react.
                    textView5.setMovementMethod(LinkMovementMethod.getInstance());
                }
                TextView textView6 = popupRecoveredActivity.descriptionView;
                if (textView6 != null) {
                    textView6.setText(fromHtml);
                }
                AppCompatImageView appCompatImageView = popupRecoveredActivity.logoView;
                if (appCompatImageView != null) {
                    appCompatImageView.setImageResource(R.drawable.ic_check);
                }
            } else if (code.intValue() == 400) {
                FirebaseAnalytics firebaseAnalytics2 = popupRecoveredActivity.analytics;
                Bundle bundle = BundleKt.bundleOf(new Pair[]{new Pair<>("item_name", selfReportResponse.message + ": " + selfReportResponse.reasonCode)});
                firebaseAnalytics2.logEvent("view_item", bundle);
                ReportReasonCode reasonCode = selfReportResponse.reasonCode;
                // The toast defaults to the expired-token message. Three reason codes swap in a
                // more specific message; any other reason, or a null one, keeps the default.
                int messageId = R.string.token_expired_error;
                if (reasonCode != null) {
                    // The null check above matters because switching on a null enum value throws a
                    // NullPointerException.
                    switch (reasonCode) {
                        case CODE_IS_ACTUALLY_FOR_CONTACT:
                            messageId = R.string.verified_report_wrong_page_error;
                            break;
                        case CODE_IS_ACTUALLY_POSITIVE_VERIFIED:
                            messageId = R.string.exposure_token_wrong_page_error;
                            break;
                        case CODE_IS_COMMUNITY:
                            messageId = R.string.exposure_token_community_error;
                            break;
                        default:
                            break;
                    }
                }
                Toast toast = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(messageId), Toast.LENGTH_SHORT);
                // Every toast in this method uses the short duration and the same centered
                // placement with a 50-pixel offset.
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
                toast.show();
            } else if (code.intValue() == 401) {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "ERROR -- Self Report Recovered -- Bad Username / Password");
                FirebaseAnalytics firebaseAnalytics3 = popupRecoveredActivity.analytics;
                firebaseAnalytics3.logEvent("view_item", bundle);
                Toast toast = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(R.string.popup_self_report_server_error_generic), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
                toast.show();
            } else if (code.intValue() == 404) {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "ERROR -- Self Report Recovered -- Code doesn't exist");
                FirebaseAnalytics firebaseAnalytics4 = popupRecoveredActivity.analytics;
                firebaseAnalytics4.logEvent("view_item", bundle);
                Toast toast = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(R.string.popup_self_report_server_error_generic), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
                toast.show();
            } else if (code.intValue() == 409) {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "ERROR -- Self Report Recovered -- Code already used");
                FirebaseAnalytics firebaseAnalytics5 = popupRecoveredActivity.analytics;
                firebaseAnalytics5.logEvent("view_item", bundle);
                Toast toast = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(R.string.popup_self_report_server_error_generic), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
                toast.show();
            } else if (code.intValue() == 503) {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "ERROR -- Self Report Recovered -- REST API up but backend down");
                FirebaseAnalytics firebaseAnalytics6 = popupRecoveredActivity.analytics;
                firebaseAnalytics6.logEvent("view_item", bundle);
                Toast toast = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(R.string.popup_self_report_server_error_generic), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
                toast.show();
            } else if (code.intValue() == 500) {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "ERROR -- Self Report Recovered -- Generic backend error");
                FirebaseAnalytics firebaseAnalytics7 = popupRecoveredActivity.analytics;
                firebaseAnalytics7.logEvent("view_item", bundle);
                Toast toast = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(R.string.popup_self_report_server_error_generic), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
                toast.show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "ERROR -- Self Report Recovered -- Unknown backend error");
                FirebaseAnalytics firebaseAnalytics8 = popupRecoveredActivity.analytics;
                firebaseAnalytics8.logEvent("view_item", bundle);
                Toast toast = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(R.string.popup_self_report_server_error_generic), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
                toast.show();
            }
        } else if (ordinal != 2) {
            return;
        } else {
            Button button4 = popupRecoveredActivity.submitButton;
            if (button4 != null) {
                button4.setEnabled(true);
            }
            Button button13 = popupRecoveredActivity.submitButton;
            if (button13 != null) {
                button13.setText(popupRecoveredActivity.getString(R.string.popup_button_submit));
            }
            Bundle bundle = new Bundle();
            bundle.putString("item_name", "ERROR -- Self Report -- Bad Internet");
            FirebaseAnalytics firebaseAnalytics9 = popupRecoveredActivity.analytics;
            firebaseAnalytics9.logEvent("view_item", bundle);
            Toast toast = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(R.string.popup_self_report_bad_connection), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
            toast.show();
        }
    }

    public RecoveredSubmitStateObserver(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
