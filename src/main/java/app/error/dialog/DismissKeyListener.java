package app.error.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.daldedex.novid.error.ErrorDialogFragment;

final public class DismissKeyListener implements DialogInterface.OnKeyListener {
  /**
   * Holds no state, so one shared instance serves every dialog.
   */
  final public static DismissKeyListener INSTANCE = new DismissKeyListener();

  // Consumes every key event except the release of the back key
  @Override
  public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;
    // Returning true consumes the key. Only back released returns false, leaving that event to the
    // dialog's default handling.
    return keyCode != 4 || event.getAction() != 1;
  }
}
