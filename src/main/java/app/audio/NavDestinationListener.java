/*
 * Shows or hides the toolbar and bottom navigation bar each time the navigation destination
 * changes, after resetting the toolbar view model to STANDARD. The two community destinations hide
 * the toolbar and leave the bottom bar as it was. The permission error destination hides both.
 * Every other destination shows both.
 */
package app.audio;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import kotlin.jvm.internal.Intrinsics;

public final class NavDestinationListener implements NavController.OnDestinationChangedListener {

    public final MainActivity activity;

    public final BottomNavigationView bottomNav;

    public NavDestinationListener(MainActivity activity, BottomNavigationView bottomNav) {
        this.activity = activity;
        this.bottomNav = bottomNav;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        MainActivity activity = this.activity;
        // The bottom bar is handled through its FrameLayout supertype. When it is null, only the
        // toolbar changes.
        FrameLayout frame = this.bottomNav;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(navController, "$noName_0");
        Intrinsics.checkNotNullParameter(navDestination, "destination");
        // The reset runs on every change, even when the branch below then hides the toolbar.
        activity.getToolbarViewModel().setState(MainActivity.ToolbarMode.STANDARD);
        int id = navDestination.getId();
        // Community ids skip straight to hiding the toolbar, so the bottom bar keeps its previous
        // visibility.
        if (id != R.id.navigation_community && id != R.id.navigation_community_link) {
            if (id != R.id.navigation_permission_error) {
                if (frame != null) {
                    // Hidden views are GONE, so they take up no layout space.
                    frame.setVisibility(View.VISIBLE);
                }
                activity.getToolbar().setVisibility(View.VISIBLE);
                return;
            }
            if (frame != null) {
                frame.setVisibility(View.GONE);
            }
        }
        activity.getToolbar().setVisibility(View.GONE);
    }
}
