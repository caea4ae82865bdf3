/*
 * Reacts to a failed location settings check by asking the user to enable location. A resolvable
 * failure with an attached activity launches the system resolution dialog through that activity.
 * Any other failure opens the device's location source settings screen instead.
 */
package app.error.dialog;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.daldedex.novid.error.ErrorDialogFragment;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.Objects;

final public class LocationResolutionFailureListener implements OnFailureListener {
  final public ErrorDialogFragment dialog;

  public LocationResolutionFailureListener(ErrorDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onFailure(Exception it) {
    final Fragment fragment = this.dialog;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;

    final FragmentActivity activity = fragment.getActivity();
    final ApiException resolvable;
    if (it instanceof ResolvableApiException) {
      resolvable = (ResolvableApiException) it;
    } else {
      resolvable = null;
    }

    // Both conditions matter: a non-resolvable exception, such as a plain ApiException, or a
    // missing activity falls through to the settings screen.
    if (activity != null && resolvable != null) {
      // Let the user turn on location from a system dialog
      final ComponentActivity hostActivity = fragment.requireActivity();
      final Status status = resolvable.getStatus();
      // A resolvable status without a resolution intent does nothing, showing neither the dialog
      // nor the settings screen.
      if (status.hasResolution()) {
        final PendingIntent resolution = status.getResolution();
        Objects.requireNonNull(resolution, "null reference");
        try {
          // The result comes back to the host activity's onActivityResult with request code 1421,
          // not to this fragment.
          hostActivity.startIntentSenderForResult(resolution.getIntentSender(), 1421, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
          throw sneakyThrow(e);
        }
      }
    } else {
      Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
      fragment.startActivity(intent);
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased at runtime, so the checked SendIntentException propagates as
    // is. The RuntimeException return type only lets callers write throw, and the method never
    // returns.
    throw (T) thrown;
  }
}
