/*
 * Asks for the audio permissions listed in AppPermissions when its view is clicked.
 */
package app.onboarding;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.audio.AppPermissions;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class RequestThirdPermissionClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public RequestThirdPermissionClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Objects.requireNonNull(AppPermissions.Companion);
        // Results reach the fragment's onRequestPermissionsResult under request code 52198,
        // distinct from 52197 and 52199 used for the other permission requests.
        fragment.requestPermissions(AppPermissions.audioPermissions, 52198);
    }
}
