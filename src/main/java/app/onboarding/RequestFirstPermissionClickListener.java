/*
 * Asks in one system request for the whole permission list that AppPermissions.Companion supplies,
 * when its view is clicked.
 */
package app.onboarding;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.audio.AppPermissions;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;

public final class RequestFirstPermissionClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public RequestFirstPermissionClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The answers return to the fragment's onRequestPermissionsResult under request code
        // 52197. This differs from the codes 52198 and 52199 used by the other permission
        // requests.
        fragment.requestPermissions(AppPermissions.Companion.getPermissions(), 52197);
    }
}
