/*
 * On click, moves the home repository's Bluetooth disabled-until time to the current moment and
 * logs an analytics event. If the kill switch in SettingsStore is enabled, the click does nothing
 * at all.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.home.data.HomeRepository;
import app.prefs.SettingsStore;

import com.daldedex.novid.home.HomeFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.threeten.bp.OffsetDateTime;

public final class ReenableClickListener implements View.OnClickListener {
  public ReenableClickListener(HomeFragment it) {
    homeFragment = it;
  }

  public final HomeFragment homeFragment;

  @Override
  public final void onClick(View it) {
    HomeFragment fragment = homeFragment;
    Context context = fragment.requireContext();
    // The kill-switch flag is read through a new SettingsStore on each click, not cached in this
    // listener.
    if (!new SettingsStore(context).getKillSwitchEnabled()) {
      Bundle bundle = new Bundle();
      bundle.putString("item_name", "Re-enabling NOVID");
      FirebaseAnalytics firebaseAnalytics = fragment.analytics;
      if (firebaseAnalytics != null) {
        firebaseAnalytics.logEvent("HomeFragmentReenable", bundle);
      }
      HomeRepository homeRepository = fragment.getHomeViewModel().repository;
      OffsetDateTime now = OffsetDateTime.now();
      // Using now as the disabled-until time places its end at the moment of the click.
      homeRepository.setBluetoothDisabledUntil(now);
    }
  }
}
