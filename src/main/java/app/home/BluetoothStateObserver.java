/*
 * Reacts to each RelayState update for Bluetooth by logging an analytics event, then either hiding
 * the dashboard card or showing it with a restart prompt. The hidden path is taken when the home
 * repository disallows Bluetooth or the state is ON. Any other state shows the card with an
 * ERROR-specific or general description, a pulsing action button, and a click listener that
 * receives an analytics bundle naming the state. The pulseAnimator field carries the running
 * animation between updates, so either path can cancel it.
 */
package app.home;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.bluetooth.RelayState;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class BluetoothStateObserver implements androidx.lifecycle.Observer {
  public BluetoothStateObserver(HomeFragment it) {
    homeFragment = it;
  }

  public final HomeFragment homeFragment;

  /**
   * Held across onChanged calls; at most one pulse runs at a time because both paths cancel the
   * previous animator before dropping or replacing it.
   */
  private ObjectAnimator pulseAnimator;

  @Override
  public final void onChanged(Object it) {
    HomeFragment fragment = homeFragment;
    RelayState bluetoothState = (RelayState) it;
    String description;
    Bundle bundle = new Bundle();
    // Logged on every update, before the branch, so both hidden and visible outcomes are recorded;
    // a null analytics field only skips the logging.
    bundle.putString("item_name", "HomeFragment observed event for Bluetooth: BluetoothState." + bluetoothState);
    FirebaseAnalytics firebaseAnalytics = fragment.analytics;
    if (firebaseAnalytics != null) {
      firebaseAnalytics.logEvent("HomeFragmentBluetoothStateObserver", bundle);
    }
    // The card is hidden whenever the repository reports Bluetooth not allowed, even if the state is
    // OFF or ERROR.
    if (!fragment.getHomeViewModel().repository.isBluetoothAllowed() || bluetoothState == RelayState.ON) {
      if (pulseAnimator != null) {
        pulseAnimator.cancel();
        pulseAnimator = null;
      }
      Button button = fragment.firstActionButton;
      if (button != null) {
        button.clearAnimation();
      }
      Button button2 = fragment.firstActionButton;
      if (button2 != null) {
        // Within this observer, only this branch sets the button label.
        button2.setText(fragment.getString(R.string.home_restart_bluetooth_button));
      }
      ViewGroup viewGroup = fragment.dashboardCardContainer;
      if (viewGroup != null) {
        viewGroup.setVisibility(View.GONE);
      }
    } else {
      Bundle bundle2 = new Bundle();
      // ERROR gets its own description; every other state that reaches this branch, including OFF,
      // falls to the else case.
      if (bluetoothState == RelayState.ERROR) {
        bundle2.putString("item_name", "Restart bluetooth button clicked from BluetoothState.ERROR");
        description = fragment.getString(R.string.home_restart_bluetooth_details_android);
      } else { // assume off
        bundle2.putString("item_name", "Restart bluetooth button clicked from BluetoothState.OFF");
        description = fragment.getString(R.string.home_restart_bluetooth_not_enabled_description_android);
      }
      TextView textView = fragment.secondaryTitleView;
      if (textView != null) {
        textView.setText(description);
      }
      MaterialButton button3 = fragment.firstActionButton;
      // Pulses between the secondary and primary colours forever, reversing, so one full cycle
      // takes 2 seconds.
      ObjectAnimator ofObject = ObjectAnimator.ofObject(button3, "backgroundColor", new ArgbEvaluator(), fragment.requireContext().getColor(R.color.button_secondary), fragment.requireContext().getColor(R.color.button_primary));
      ofObject.setRepeatCount(ValueAnimator.INFINITE);
      ofObject.setRepeatMode(ValueAnimator.REVERSE);
      ofObject.setDuration(1000L);
      // Cancelling first stops an earlier infinite pulse from still animating the same background
      // after its reference is overwritten.
      if (pulseAnimator != null) {
        pulseAnimator.cancel();
      }
      pulseAnimator = ofObject;
      ofObject.start();
      ViewGroup viewGroup2 = fragment.dashboardCardContainer;
      if (viewGroup2 != null) {
        viewGroup2.setVisibility(View.VISIBLE);
      }
      Button button4 = fragment.firstActionButton;
      if (button4 != null) {
        button4.setOnClickListener(new BluetoothRestartClickListener(fragment, bundle2));
      }
    }
  }
}
