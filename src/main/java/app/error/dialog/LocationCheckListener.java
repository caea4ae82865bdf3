package app.error.dialog;

import android.view.View;

import com.daldedex.novid.error.ErrorDialogFragment;

final public class LocationCheckListener implements View.OnClickListener {
  final public j.e.a.c.n.g_2 locationTask;
  final public ErrorDialogFragment dialog;

  public LocationCheckListener(j.e.a.c.n.g_2 locationTask, ErrorDialogFragment dialog) {
    this.locationTask = locationTask;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    final j.e.a.c.n.g_2 locationTask = this.locationTask;
    final ErrorDialogFragment dialog = this.dialog;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    // Only the failure path gets a handler, so a passing settings check does nothing on click. The
    // task itself was created when the page rendered.
    final j.e.a.c.n.d failureListener = new LocationResolutionFailureListener(dialog);
    locationTask.e(failureListener);
  }
}
