/*
 * Handles the result of fetching a pending dynamic link and decides where the user goes. If the
 * link's query has type=joinCommunity and a community value, an unregistered user is sent to
 * onboarding with communityToJoin in the arguments. A registered user instead gets
 * AddCommunityCoroutine launched in the view model scope. Without such a link, an unregistered
 * user still goes to onboarding and a registered one stays where they are. Each onboarding route
 * first logs a select_item analytics event.
 */
package app.audio;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;

import androidx.core.os.BundleKt;
import androidx.lifecycle.ViewModelKt;
import androidx.navigation.NavController;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DeepLinkHandler implements OnSuccessListener<PendingDynamicLinkData> {
    public final MainActivity activity;
    public final NavController navController;

    @Override
    public final void onSuccess(final PendingDynamicLinkData o) {
        final MainActivity activity = this.activity;
        final NavController navController = this.navController;
        final PendingDynamicLinkData linkData = o;
        final Bundle bundle = new Bundle();
        boolean joinCommunity;
        String community;
        // A null linkData means no pending link was found, and it takes the same path as a link of
        // another type.
        if (linkData != null) {
            final Uri uri = linkData.getLink();
            // UrlQuerySanitizer parses the whole link string, and getValue returns null for a
            // missing parameter. So a joinCommunity link with no community value fails the check
            // below and is handled like no link at all.
            if (Intrinsics.areEqual(new UrlQuerySanitizer(uri == null ? null : uri.toString()).getValue("type"), "joinCommunity")) {
                final Uri communityUri = linkData.getLink();
                community = new UrlQuerySanitizer(String.valueOf(communityUri)).getValue("community");
                joinCommunity = true;
            }
            else {
                joinCommunity = false;
                community = null;
            }
        }
        else {
            joinCommunity = false;
            community = null;
        }
        if (joinCommunity && community != null) {
            if (!activity.getViewModel().isRegistered()) {
                bundle.putString("item_name", Intrinsics.stringPlus("Navigate to onboarding and join ", community));
                activity.getAnalytics().logEvent("select_item", bundle);
                // When navController is null, only the analytics event is logged. An exception
                // from navigate, such as for a destination the current graph cannot reach, is
                // swallowed so it does not escape the callback.
                if (navController != null) {
                    try {
                        navController.navigate(R.id.navigation_onboarding, BundleKt.bundleOf(new Pair<>("communityToJoin", community)), null);
                    }
                    catch (Exception ignored) {
                        // Navigation failures are ignored.
                    }
                }
            }
            else {
                final MainActivityViewModel viewModel = activity.getViewModel();
                // The coroutine runs in the view model's scope, so it survives activity recreation
                // but is cancelled when the view model is cleared. This method returns without
                // waiting for the community to be added.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new AddCommunityCoroutine(viewModel, community).invoke(continuation));
            }
        }
        else if (!activity.getViewModel().isRegistered()) {
            bundle.putString("item_name", "Navigate to onboarding");
            activity.getAnalytics().logEvent("select_item", bundle);
            if (navController != null) {
                try {
                    navController.navigate(R.id.navigation_onboarding, null, null);
                }
                catch (Exception ignored) {
                    // Navigation failures are ignored.
                }
            }
        }
    }

    public DeepLinkHandler(final MainActivity activity, final NavController navController) {
        this.activity = activity;
        this.navController = navController;
    }
}
