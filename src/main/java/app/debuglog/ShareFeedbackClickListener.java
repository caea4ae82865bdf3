/*
 * Opens the Intercom messenger from the settings screen. It first logs a select_item event. It
 * then gathers the community list, stored settings values, the location and audio permission
 * descriptions and the notification state, and sends them through DeviceStatus.updateIntercomUser.
 */
package app.debuglog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import app.audio.AppPermissions;
import app.audio.DeviceStatus;
import app.prefs.SettingsStore;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.intercom.android.sdk.Intercom;

public final class ShareFeedbackClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public ShareFeedbackClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View it) {
        SettingsFragment settingsFragment = this.fragment;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked on ShareFeedback Button on Settings Page");
        FirebaseAnalytics firebaseAnalytics = settingsFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        Object storeCompanion = SettingsStore.Companion;
        // The settings store, the permissions helper and the notification manager are all built
        // from the clicked view's context, not the fragment's.
        Context context = it.getContext();
        SettingsStore settingsStore = new SettingsStore(context);
        Object permissionsCompanion = AppPermissions.Companion;
        Context context2 = it.getContext();
        AppPermissions appPermissions = new AppPermissions(context2);
        Context context3 = it.getContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context3);
        DeviceStatus deviceStatus = DeviceStatus.instance;
        // The community list comes from the view model's repository. updateIntercomUser is called
        // before displayMessenger, so these values are handed over before the messenger is shown.
        deviceStatus.updateIntercomUser(settingsFragment.getViewModel().repository.getCommunityList(), settingsStore.getVelvaZo(), settingsStore.getLastAcceptedPrivacyPolicy(), appPermissions.describePermissions(AppPermissions.locationPermissions), appPermissions.describePermissions(AppPermissions.audioPermissions), deviceStatus.areNotificationsAllowed(context3, notificationManager));
        Intercom.client().displayMessenger();
    }
}
