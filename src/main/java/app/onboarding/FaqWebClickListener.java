/*
 * Opens the FAQ web page in a separate activity when its view is clicked.
 */
package app.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;
import com.daldedex.novid.webpage.WebPageActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FaqWebClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public FaqWebClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The FAQ page opens in the app's own WebPageActivity, whose close button leads back here.
        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.app-site.example/faq"), fragment.requireContext(), WebPageActivity.class));
    }
}
