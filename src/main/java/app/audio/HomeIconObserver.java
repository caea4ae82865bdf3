/*
 * Swaps a menu item's icon between the home_dot and home drawables, based on the unread community
 * announcements flag each LiveData emission carries.
 */
package app.audio;

import android.view.MenuItem;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Observer;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

public final class HomeIconObserver implements Observer {
    public final MenuItem menuItem;
    public final MainActivity activity;

    @Override
    public final void onChanged(final Object o) {
        final MenuItem menuItem = this.menuItem;
        final MainActivity activity = this.activity;
        final Boolean hasUnreadCommunityAnnouncements = (Boolean)o;
        // The emitted value is cast and unboxed directly, so emissions must be non-null Booleans.
        // Each change loads the drawable again from resources.
        if (hasUnreadCommunityAnnouncements) {
            menuItem.setIcon(AppCompatResources.getDrawable(activity, R.drawable.home_dot));
        }
        else {
            menuItem.setIcon(AppCompatResources.getDrawable(activity, R.drawable.home));
        }
    }

    public HomeIconObserver(final MenuItem menuItem, final MainActivity activity) {
        this.menuItem = menuItem;
        this.activity = activity;
    }
}
