/*
 * Sends the activity's nav host to the permission error screen when a false value is emitted; true
 * leaves navigation unchanged.
 */
package app.audio;

import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

public final class PermissionObserver implements Observer {
    public final MainActivity activity;

    @Override
    public final void onChanged(final Object o) {
        final MainActivity activity = this.activity;
        final Boolean granted = (Boolean)o;
        // Emissions must be non-null Booleans, because the value is cast and unboxed.
        if (!granted) {
            Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navigation_permission_error, null, null);
        }
    }

    public PermissionObserver(final MainActivity activity) {
        this.activity = activity;
    }
}
