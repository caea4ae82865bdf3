/*
 * Requests the audio permissions on click, using a request code distinct from the location
 * requests so the fragment's permission callback can identify this result by its code.
 */
package app.error.dialog;

import android.view.View;

import com.daldedex.novid.error.ErrorDialogFragment;

import app.audio.AppPermissions;

final public class PrimaryPermissionListener implements View.OnClickListener {
  final public ErrorDialogFragment fragment;

  public PrimaryPermissionListener(ErrorDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    final ErrorDialogFragment fragment = this.fragment;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    fragment.requestPermissions(AppPermissions.audioPermissions, 52198);
  }
}
