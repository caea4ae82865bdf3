package app.community.announcements;

import android.widget.CompoundButton;

/**
 * Forwards every change of checked state, whether from the user or from setChecked, to the channel
 * as a Boolean.
 */
public final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final o.a.j2.q_2 channel;

    public NotificationSwitchListener(o.a.j2.q_2 channel) {
        this.channel = channel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.channel.g(Boolean.valueOf(z));
    }
}
