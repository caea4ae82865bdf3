/*
 * Handles a tap on one status log row: it logs a select_item analytics event carrying the row's
 * retrieval code, flips the item's descriptionHidden flag, and reports the new value to the item's
 * onDescriptionToggled callback, which StatusLogRenderer sets when it builds the row.
 */
package app.status.ui;

import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.status.StatusFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StatusLogItemClickListener implements View.OnClickListener {
    public final StatusLogItemViewRepresentation statusLogItem;
    public final StatusFragment fragment;

    public StatusLogItemClickListener(StatusLogItemViewRepresentation statusLogItem, StatusFragment statusFragment) {
        this.statusLogItem = statusLogItem;
        this.fragment = statusFragment;
    }

    @Override
    public final void onClick(View view) {
        StatusLogItemViewRepresentation statusLogItem = this.statusLogItem;
        StatusFragment statusFragment = this.fragment;
        Intrinsics.checkNotNullParameter(statusLogItem, "$statusLogItem");
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", Intrinsics.stringPlus("Clicked on Status Log Item with Retrieval Code: ", statusLogItem.retrievalCode));
        FirebaseAnalytics firebaseAnalytics = statusFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        // The negated flag is both stored and passed on: an item whose description was hidden
        // becomes shown, and the callback receives false.
        boolean hidden = !statusLogItem.getDescriptionHidden();
        statusLogItem.setDescriptionHidden(hidden);
        Function1<? super Boolean, Unit> onDescriptionToggled = statusLogItem.onDescriptionToggled;
        // Without a callback the flag still flips but nothing is told about it.
        if (onDescriptionToggled != null) {
            onDescriptionToggled.invoke(Boolean.valueOf(hidden));
        }
    }
}
