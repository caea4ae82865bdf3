/*
 * Shared stateless dialog button handler that only dismisses the dialog; the leave prompt uses it
 * as its cancel action.
 */
package app.community.announcements;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
