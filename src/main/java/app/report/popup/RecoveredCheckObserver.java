/*
 * Records an analytics event for the recovered popup each time the observed boolean turns true.
 * The event is "view_item" with item name "Checked recovered", logged through the activity's
 * FirebaseAnalytics instance. A false value does nothing.
 */
package app.report.popup;

import android.os.Bundle;

import com.daldedex.novid.report.PopupRecoveredActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.lifecycle.Observer;

public final class RecoveredCheckObserver implements Observer<Object> {
    /**
     * Supplies the analytics instance; the constructor sets it once.
     */
    public final PopupRecoveredActivity activity;

    @Override
    public final void onChanged(Object obj) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        Boolean isRecoveredFromCoronavirus = (Boolean) obj;
        if (isRecoveredFromCoronavirus.booleanValue()) {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", "Checked recovered");
            FirebaseAnalytics firebaseAnalytics = popupRecoveredActivity.analytics;
            firebaseAnalytics.logEvent("view_item", bundle);
        }
    }

    public RecoveredCheckObserver(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
