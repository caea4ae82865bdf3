package app.status.ui;

import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.status.StatusFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Toggles whether a status log item's description is hidden.
 */
public final class StatusLogItemClickListener implements View.OnClickListener {
    public final StatusLogItem statusLogItem;
    public final StatusFragment fragment;

    public StatusLogItemClickListener(StatusLogItem statusLogItem, StatusFragment statusFragment) {
        this.statusLogItem = statusLogItem;
        this.fragment = statusFragment;
    }

    @Override
    public final void onClick(View view) {
        StatusLogItem statusLogItem = this.statusLogItem;
        StatusFragment statusFragment = this.fragment;
        int i = StatusFragment.DEFAULT_INDEX;
        n.t.c.i_2.e(statusLogItem, "$statusLogItem");
        n.t.c.i_2.e(statusFragment, "this$0");
        Bundle bundle = new Bundle();
        // Logged before the toggle, whatever the new state turns out to be.
        bundle.putString("item_name", n.t.c.i_2.j("Clicked on Status Log Item with Retrieval Code: ", statusLogItem.retrievalCode));
        FirebaseAnalytics firebaseAnalytics = statusFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        // The flag is flipped on the item first, then the new value goes to the callback; with no
        // callback set only the flag changes.
        boolean hidden = !statusLogItem.descriptionHidden;
        statusLogItem.descriptionHidden = hidden;
        n.t.b.l_2 onDescriptionToggled = statusLogItem.onDescriptionToggled;
        if (onDescriptionToggled != null) {
            onDescriptionToggled.u(Boolean.valueOf(hidden));
        }
    }
}
