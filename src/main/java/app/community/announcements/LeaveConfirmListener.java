package app.community.announcements;

import android.content.DialogInterface;

import kotlin.Unit;

/**
 * Confirm-button handler: hands Unit.INSTANCE to the shared channel, then dismisses the dialog.
 */
public final class LeaveConfirmListener implements DialogInterface.OnClickListener {
    public final o.a.j2.q_2 channel;

    public LeaveConfirmListener(o.a.j2.q_2 channel) {
        this.channel = channel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.channel.g(Unit.INSTANCE);
        dialogInterface.dismiss();
    }
}
