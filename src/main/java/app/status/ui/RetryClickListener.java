/*
 * Click handler for a retry control that calls the fragment's showNoInternet, the same call
 * StatusButtonClickListener makes when a status button is tapped while offline.
 */
package app.status.ui;

import android.view.View;

import com.daldedex.novid.status.StatusFragment;
import kotlin.jvm.internal.Intrinsics;

public final class RetryClickListener implements View.OnClickListener {
    public final StatusFragment fragment;

    public RetryClickListener(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public final void onClick(View view) {
        StatusFragment statusFragment = this.fragment;
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        statusFragment.showNoInternet();
    }
}
