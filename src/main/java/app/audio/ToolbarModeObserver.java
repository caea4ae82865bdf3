/*
 * Reconfigures the activity toolbar for each ToolbarMode value. Ordinal 0 clears the navigation
 * icon and shows the standard toolbar content. Ordinal 1 shows a back arrow, hides that content
 * and attaches NavClickListener to the arrow. Both modes clear the title, and both need
 * standardToolbarContent to be set before the first emission.
 */
package app.audio;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Observer;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToolbarModeObserver implements Observer {
    public final MainActivity activity;

    @Override
    public final void onChanged(final Object o) {
        final MainActivity activity = this.activity;
        final MainActivity.ToolbarMode mode = (MainActivity.ToolbarMode)o;
        // Behaviour depends on the declaration order of ToolbarMode, and other ordinals leave the
        // toolbar unchanged.
        final int ordinal = mode.ordinal();
        if (ordinal == 0) {
            activity.getToolbar().setNavigationIcon(null);
            final ViewGroup s = activity.standardToolbarContent;
            // If standardToolbarContent is still null, the Kotlin uninitialized-property exception
            // is thrown; the throw null that follows is never reached.
            if (s != null) {
                s.setVisibility(View.VISIBLE);
                activity.getToolbar().setTitle((CharSequence)null);
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("standardToolbarContent");
                throw null;
            }
        }
        else if (ordinal == 1) {
            activity.getToolbar().setNavigationIcon(AppCompatResources.getDrawable(activity, R.drawable.ic_baseline_arrow_back_24));
            final ViewGroup s2 = activity.standardToolbarContent;
            if (s2 != null) {
                s2.setVisibility(View.GONE);
                activity.getToolbar().setTitle((CharSequence)null);
                // The click listener is set only in mode 1; switching back to mode 0 does not
                // reset it.
                activity.getToolbar().setNavigationOnClickListener(new NavClickListener(activity));
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("standardToolbarContent");
                throw null;
            }
        }
    }

    public ToolbarModeObserver(final MainActivity activity) {
        this.activity = activity;
    }
}
