package app.audio;

import android.view.MenuItem;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

public final class HomeIconObserver implements g.p.c0 {
    public final MenuItem menuItem;
    public final MainActivity activity;

    @Override
    public final void a(final Object o) {
        final MenuItem menuItem = this.menuItem;
        final MainActivity activity = this.activity;
        final Boolean hasUnreadCommunityAnnouncements = (Boolean)o;
        // Shows home_dot while there are unread community announcements and home otherwise. A null
        // value throws on unboxing.
        if (hasUnreadCommunityAnnouncements) {
            menuItem.setIcon(g.b.d.a.a.a(activity, R.drawable.home_dot));
        }
        else {
            menuItem.setIcon(g.b.d.a.a.a(activity, R.drawable.home));
        }
    }

    public HomeIconObserver(final MenuItem menuItem, final MainActivity activity) {
        this.menuItem = menuItem;
        this.activity = activity;
    }
}
