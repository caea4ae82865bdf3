/*
 * Handles the Bluetooth restart button. One click detaches the button's own listener, relabels the
 * button, logs an analytics event with the bundle given at construction and records the reset time
 * in the repository. It then registers the fragment's adapter-state receiver and flips the
 * adapter's enabled state.
 */
package app.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.threeten.bp.OffsetDateTime;

public final class BluetoothRestartClickListener implements View.OnClickListener {
    public final HomeFragment homeFragment;
    public final Bundle bundle;

    public BluetoothRestartClickListener(HomeFragment homeFragment2, Bundle bundle) {
        this.homeFragment = homeFragment2;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(View it) {
        HomeFragment homeFragment = this.homeFragment;
        Bundle bundle = this.bundle;
        // Matches the adapter state-change broadcast; the receiver is registered with it before
        // enable or disable is called, so the first transition they cause can be delivered.
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        Button button = homeFragment.firstActionButton;
        if (button != null) {
            // With the listener cleared, further taps on this button do nothing until something
            // sets a listener again, so one button cannot start two restarts.
            button.setOnClickListener(null);
        }
        Button button2 = homeFragment.firstActionButton;
        if (button2 != null) {
            button2.setText(homeFragment.getString(R.string.home_restart_bluetooth_button_pressed_android));
        }
        FirebaseAnalytics firebaseAnalytics = homeFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }

        HomeViewModel homeViewModel = homeFragment.getHomeViewModel();
        OffsetDateTime offsetDateTime = OffsetDateTime.now();
        // The timestamp is saved before the adapter is touched, so it is recorded even if the
        // enable or disable call has no effect.
        homeViewModel.repository.setLastResetBluetooth(offsetDateTime);

        Activity activity = homeFragment.getActivity();
        if (activity != null) {
            activity.registerReceiver(homeFragment.bluetoothStateReceiver, intentFilter);
        }
        // Toggle the adapter; the registered receiver handles the state change
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // Returning here means a tap on an enabled adapter only disables it; the enable call
            // below runs only when the adapter was off.
            BluetoothAdapter.getDefaultAdapter().disable();
            return;
        }
        BluetoothAdapter.getDefaultAdapter().enable();
    }
}
