/*
 * Requests the foreground location permissions on click. The result reaches the fragment's
 * permission callback under the request code it shares with BackgroundPermissionListener.
 */
package app.error.dialog;

import android.view.View;

import com.daldedex.novid.error.ErrorDialogFragment;

import app.audio.AppPermissions;

final public class LocationSettingsPermissionListener implements View.OnClickListener {
  final public ErrorDialogFragment fragment;

  public LocationSettingsPermissionListener(ErrorDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    final ErrorDialogFragment fragment = this.fragment;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    fragment.requestPermissions(AppPermissions.locationPermissions, 52199);
  }
}
