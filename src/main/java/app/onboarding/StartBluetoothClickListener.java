/*
 * Starts the Bluetooth service and then leaves the current screen when its view is clicked.
 */
package app.onboarding;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.bluetooth.BluetoothService;
import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;

public final class StartBluetoothClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public StartBluetoothClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // ContextCompat calls startForegroundService on API 26 and up and startService below, so
        // one call covers every version. requireContext throws if the fragment is detached.
        ContextCompat.startForegroundService(fragment.requireContext(), new Intent(fragment.getContext(), BluetoothService.class));
        Intrinsics.checkNotNullParameter(fragment, "$this$findNavController");
        NavController navController = NavHostFragment.findNavController(fragment);
        Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
        // navigateUp runs only after the start call returns. If no NavHostFragment is found, this
        // throws with nothing to catch it, but the service start has already been issued.
        navController.navigateUp();
    }
}
