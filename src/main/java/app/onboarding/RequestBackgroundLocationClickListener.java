/*
 * Asks for background location permission when its view is clicked, on API 29 and up only. On
 * older versions the click does nothing, because that permission first exists at API 29.
 */
package app.onboarding;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;

public final class RequestBackgroundLocationClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public RequestBackgroundLocationClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (Build.VERSION.SDK_INT >= 29) {
            // The answer comes back to the fragment's onRequestPermissionsResult under request
            // code 52199.
            fragment.requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 52199);
        }
    }
}
