/*
 * Stateless singleton for dialog buttons that only dismisses the dialog, whatever button index it
 * gets; RatingNoListener uses it for its negative button.
 */
package app.audio;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE;

    static {
        INSTANCE = new DismissListener();
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
