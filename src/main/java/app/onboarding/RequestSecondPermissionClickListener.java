/*
 * Asks for the location permissions listed in AppPermissions when its view is clicked.
 */
package app.onboarding;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.audio.AppPermissions;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class RequestSecondPermissionClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public RequestSecondPermissionClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Objects.requireNonNull(AppPermissions.Companion);
        // Request code 52199 is the same one the background-location listener uses. Results for
        // both requests therefore reach onRequestPermissionsResult under one code, and the granted
        // permission names are what set them apart.
        fragment.requestPermissions(AppPermissions.locationPermissions, 52199);
    }
}
