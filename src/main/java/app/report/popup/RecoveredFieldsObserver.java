/*
 * Switches the recovered popup's input area on a boolean that says whether the popup may take
 * input. On false, it hides the text field, confirmation text and description, and shows the
 * too-early text filled with the activity's recovery description. On true, it attaches a
 * RecoveredTextWatcher and a RecoveredFocusListener to the text field. Each view is null-checked,
 * so an absent view is skipped rather than raising an error.
 */
package app.report.popup;

import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldedex.novid.report.PopupRecoveredActivity;

import androidx.lifecycle.Observer;
import androidx.core.text.HtmlCompat;

public final class RecoveredFieldsObserver implements Observer<Object> {
    public final PopupRecoveredActivity activity;

    @Override
    public final void onChanged(Object obj) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        Boolean canSubmit = (Boolean) obj;
        if (!canSubmit.booleanValue()) {
            EditText editText = popupRecoveredActivity.editText;
            if (editText != null) {
                editText.setVisibility(View.GONE);
            }
            TextView textView = popupRecoveredActivity.confirmationText;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            TextView textView2 = popupRecoveredActivity.tooEarlyText;
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
            TextView textView3 = popupRecoveredActivity.descriptionView;
            if (textView3 != null) {
                textView3.setVisibility(View.GONE);
            }
            // Compact-mode parsing turns the description's HTML tags into styled spans. The result
            // goes only into the too-early text that was just made visible.
            Spanned fromHtml = HtmlCompat.fromHtml(popupRecoveredActivity.getRecoveryDescription(), HtmlCompat.FROM_HTML_MODE_COMPACT);
            TextView textView4 = popupRecoveredActivity.tooEarlyText;
            if (textView4 != null) {
                textView4.setText(fromHtml);
                return;
            }
            return;
        }
        TextView textView5 = popupRecoveredActivity.editText;
        if (textView5 != null) {
            // addTextChangedListener adds to the field's existing watchers, so each true value
            // observed attaches one more RecoveredTextWatcher. setOnFocusChangeListener below
            // replaces any earlier focus listener instead.
            textView5.addTextChangedListener(new RecoveredTextWatcher(popupRecoveredActivity));
        }
        EditText editText2 = popupRecoveredActivity.editText;
        if (editText2 != null) {
            editText2.setOnFocusChangeListener(new RecoveredFocusListener(popupRecoveredActivity));
        }
    }

    public RecoveredFieldsObserver(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
