/*
 * Forwards each checked-state change of a switch to a channel as a Boolean.
 */
package app.community.announcements;

import android.widget.CompoundButton;

import kotlinx.coroutines.channels.SendChannel;

public final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SendChannel<Boolean> channel;

    public NotificationSwitchListener(SendChannel<Boolean> channel) {
        this.channel = channel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // offer never blocks the UI thread; a value the channel cannot take at once is dropped.
        this.channel.offer(Boolean.valueOf(z));
    }
}
