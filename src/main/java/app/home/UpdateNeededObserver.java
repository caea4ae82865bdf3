/*
 * Reveals the update button and attaches an UpdateAppClickListener when the observed flag is true.
 * A false value changes nothing and leaves the button as it was.
 */
package app.home;

import android.view.View;
import android.widget.Button;

import com.daldedex.novid.home.HomeFragment;

public final class UpdateNeededObserver implements androidx.lifecycle.Observer {
  public UpdateNeededObserver(HomeFragment it) {
    homeFragment = it;
  }

  public final HomeFragment homeFragment;

  @Override
  public final void onChanged(Object it) {
    HomeFragment fragment = homeFragment;
    Boolean needsToUpdate = (Boolean) it;
    if (needsToUpdate) {
      Button button = fragment.updateButton;
      if (button != null) {
        button.setVisibility(View.VISIBLE);
      }
      Button button2 = fragment.updateButton;
      if (button2 != null) {
        // Each true update replaces any earlier listener with a new one.
        UpdateAppClickListener updateAppClickListener = new UpdateAppClickListener(fragment);
        button2.setOnClickListener(updateAppClickListener);
      }
    }
  }
}
