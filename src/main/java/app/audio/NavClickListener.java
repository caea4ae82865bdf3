/*
 * Toolbar navigation click handler that ToolbarModeObserver installs for its back-arrow mode; each
 * click launches loadWebViewCoroutine for the activity.
 */
package app.audio;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.daldedex.novid.MainActivity;

public final class NavClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(final View view) {
        final MainActivity activity = this.activity;
        // The coroutine runs in the activity's lifecycle scope, so it is cancelled when the
        // activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> LoadWebViewCoroutineKt.loadWebViewCoroutine(activity, continuation));
    }

    public NavClickListener(final MainActivity activity) {
        this.activity = activity;
    }
}
