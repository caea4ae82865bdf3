/*
 * Click listener that puts a clicked MaterialButton into the checked state; a click on any other
 * kind of view leaves that view unchanged.
 */
package app.debuglog;

import android.view.View;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.android.material.button.MaterialButton;

public final class CheckButtonClickListener implements View.OnClickListener {
    public static final CheckButtonClickListener instance = new CheckButtonClickListener();

    @Override
    public final void onClick(View it) {
        MaterialButton materialButton = null;
        // The instanceof test also rejects null, so a null view has no effect.
        if (it instanceof MaterialButton) {
            materialButton = (MaterialButton) it;
        }
        if (materialButton != null) {
            materialButton.setChecked(true);
        }
    }
}
