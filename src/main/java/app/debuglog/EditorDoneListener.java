/*
 * Calls the view model's addCommunity whenever the text field reports an editor action.
 */
package app.debuglog;

import android.view.KeyEvent;
import android.widget.TextView;

import com.daldedex.novid.settings.SettingsFragment;

public final class EditorDoneListener implements TextView.OnEditorActionListener {
    public final SettingsFragment fragment;

    public EditorDoneListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        SettingsFragment settingsFragment = this.fragment;
        settingsFragment.getViewModel().addCommunity();
        // actionId and keyEvent are ignored, so any editor action triggers it. Returning true
        // marks the action as consumed, so the system does not also handle it.
        return true;
    }
}
