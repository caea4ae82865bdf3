package app.audio;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;

import androidx.navigation.NavController;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class DeepLinkHandler implements j.e.a.c.n.e {
    public final MainActivity activity;
    public final NavController navController;

    @Override
    public final void d(final Object o) {
        final MainActivity activity = this.activity;
        final NavController navController = this.navController;
        final j.e.b.m.b linkData = (j.e.b.m.b)o;
        final Bundle bundle = new Bundle();
        boolean joinCommunity;
        String community;
        if (linkData != null) {
            final j.e.b.m.c.a link = linkData.a;
            final Uri uri = (link == null || link.p == null) ? null : Uri.parse(link.p);
            // The type parameter must equal "joinCommunity" exactly. A null linkData, or a link
            // without it, falls through to the plain onboarding path.
            if (Intrinsics.areEqual(new UrlQuerySanitizer(uri == null ? null : uri.toString()).getValue("type"), "joinCommunity")) {
                final j.e.b.m.c.a communityLink = linkData.a;
                final Uri communityUri = (communityLink == null || communityLink.p == null) ? null : Uri.parse(communityLink.p);
                // Read from the same link. A missing community parameter yields null, which also
                // falls through to the plain onboarding path.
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
            // Unregistered users are sent to onboarding with communityToJoin and logged as
            // select_item. Registered users join directly, with no navigation and no analytics
            // event.
            if (!activity.getViewModel().isRegistered()) {
                bundle.putString("item_name", Intrinsics.stringPlus("Navigate to onboarding and join ", community));
                activity.getAnalytics().a("select_item", bundle);
                // With no NavController, navigation is skipped but the analytics event has already
                // been sent.
                if (navController != null) {
                    try {
                        navController.h(R.id.navigation_onboarding, g.i.b.f_2.d(new Pair<>("communityToJoin", community)), null);
                    }
                    catch (Exception ignored) {
                        // Navigation failures are ignored.
                    }
                }
            }
            else {
                final UserViewModel viewModel = activity.getViewModel();
                n.x.n.b.a1.m.k1.c.o0(g.i.b.f_2.D(viewModel), null, null, new JoinCommunityCoroutine(viewModel, community, null), 3, null);
            }
        }
        else if (!activity.getViewModel().isRegistered()) {
            // A registered user with no community to join gets no action at all.
            bundle.putString("item_name", "Navigate to onboarding");
            activity.getAnalytics().a("select_item", bundle);
            if (navController != null) {
                try {
                    navController.h(R.id.navigation_onboarding, null, null);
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
