/*
 * Confirm-button handler that signals the leave request by offering Unit to a channel and then
 * closing the dialog.
 */
package app.community.announcements;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlinx.coroutines.channels.SendChannel;

public final class LeaveConfirmListener implements DialogInterface.OnClickListener {
    public final SendChannel<Unit> channel;

    public LeaveConfirmListener(SendChannel<Unit> channel) {
        this.channel = channel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // offer does not suspend; if the channel cannot take the value right away, it returns
        // false and the signal is dropped rather than waiting.
        this.channel.offer(Unit.INSTANCE);
        dialogInterface.dismiss();
    }
}
