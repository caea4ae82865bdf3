/*
 * Observer that mirrors a Boolean flag into the UI: true makes the icon visible and checks the
 * switch, false hides the icon and unchecks it.
 */
package app.community.announcements;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.lifecycle.Observer;

public final class NotificationStateObserver implements Observer {
    public final ImageView dangerIconNotification;
    public final Switch notificationSwitch;

    public NotificationStateObserver(ImageView imageView, Switch notificationSwitch) {
        this.dangerIconNotification = imageView;
        this.notificationSwitch = notificationSwitch;
    }

    @Override
    public final void onChanged(Object obj) {
        ImageView imageView = this.dangerIconNotification;
        Switch notificationSwitch = this.notificationSwitch;
        // The value is unboxed without a null check, so a null emission throws
        // NullPointerException.
        Boolean bool = (Boolean) obj;
        imageView.setVisibility(bool.booleanValue() ? View.VISIBLE : View.GONE);
        notificationSwitch.setChecked(bool.booleanValue());
    }
}
