/*
 * Attaches location resolution handling to a settings-check task that ErrorPageObserver starts
 * when the page is shown, so the click itself issues no new check.
 */
package app.error.dialog;

import android.view.View;

import com.daldedex.novid.error.ErrorDialogFragment;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

final public class LocationCheckListener implements View.OnClickListener {
  final public Task<LocationSettingsResponse> locationTask;
  final public ErrorDialogFragment dialog;

  public LocationCheckListener(Task<LocationSettingsResponse> locationTask, ErrorDialogFragment dialog) {
    this.locationTask = locationTask;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    final Task<LocationSettingsResponse> locationTask = this.locationTask;
    final ErrorDialogFragment dialog = this.dialog;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    final OnFailureListener failureListener = new LocationResolutionFailureListener(dialog);
    // Only failure is handled, so if the settings already satisfy the request nothing happens. A
    // Play services task still calls a listener added after it completed, and each click adds
    // another listener.
    locationTask.addOnFailureListener(failureListener);
  }
}
