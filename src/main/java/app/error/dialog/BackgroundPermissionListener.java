/*
 * Requests the background location permissions from the dialog fragment when clicked. The result
 * arrives in the fragment's permission callback under the request code it shares with
 * LocationSettingsPermissionListener.
 */
package app.error.dialog;

import android.view.View;

import com.daldedex.novid.error.ErrorDialogFragment;

import app.audio.AppPermissions;

final public class BackgroundPermissionListener implements View.OnClickListener {
  final public ErrorDialogFragment fragment;

  public BackgroundPermissionListener(ErrorDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    final ErrorDialogFragment fragment = this.fragment;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    fragment.requestPermissions(AppPermissions.backgroundLocationPermissions, 52199);
  }
}
