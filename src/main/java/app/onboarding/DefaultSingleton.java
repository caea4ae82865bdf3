/*
 * Supplies a TabLayoutMediator tab configuration that changes nothing, so each tab keeps its
 * default look. One shared instance suffices because it holds no state.
 */
package app.onboarding;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class DefaultSingleton implements TabLayoutMediator.TabConfigurationStrategy {
    public static final DefaultSingleton INSTANCE = new DefaultSingleton();

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
    }
}
