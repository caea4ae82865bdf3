package app.onboarding;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import app.analytics.ApiResponse;
import app.communities.model.CommunityInfo;

import com.daldedex.novid.R;
import com.daldedex.novid.communities.data.CommunityJson;
import com.daldedex.novid.onboarding.OnboardingPagesFragment;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

/**
 * Updates the final page once the community request answers. When a community is present, it shows
 * that community's name, hides the join button and loads its logo.
 */
public final class CommunityLoadObserver implements Observer {
    public final AppCompatTextView $bodyText;
    public final MaterialButton $joinButton;
    public final AppCompatImageView $onboardingCheckImage;
    public final OnboardingPagesFragment fragment;

    public CommunityLoadObserver(AppCompatTextView appCompatTextView, OnboardingPagesFragment onboardingPagesFragment, MaterialButton materialButton, AppCompatImageView appCompatImageView) {
        this.$bodyText = appCompatTextView;
        this.fragment = onboardingPagesFragment;
        this.$joinButton = materialButton;
        this.$onboardingCheckImage = appCompatImageView;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        CommunityJson[] communityJsonArr;
        AppCompatTextView appCompatTextView = this.$bodyText;
        OnboardingPagesFragment onboardingPagesFragment = this.fragment;
        MaterialButton materialButton = this.$joinButton;
        AppCompatImageView appCompatImageView = this.$onboardingCheckImage;
        ApiResponse apiResponse = (ApiResponse) obj;
        int initialValue = OnboardingPagesFragment.INITIAL_VALUE;
        Intrinsics.e(onboardingPagesFragment, "this$0");
        CommunityInfo communityInfo = (CommunityInfo) apiResponse.data;
        CommunityJson communityJson = null;
        // A response without data, or data without a list, leaves the page as it was.
        if (communityInfo == null) {
            communityJsonArr = null;
        } else {
            communityJsonArr = communityInfo.communityJsonList;
        }
        if (communityJsonArr != null) {
            Intrinsics.e(communityJsonArr, "$this$getOrNull");
            // The first entry is read only when this check passes. Otherwise communityJson stays
            // null and the page is left unchanged, as with an empty list.
            if (n.p.g_2.B(communityJsonArr) >= 0) {
                communityJson = communityJsonArr[0];
            }
            if (communityJson != null) {
                Intrinsics.j("Got community: ", communityJson.getCommunityName());
                appCompatTextView.setText(onboardingPagesFragment.getResources().getString(R.string.onboarding_final_page_added_community_body, communityJson.getCommunityName()));
                // 8 is View.GONE, so the join button also gives up its space in the layout.
                materialButton.setVisibility(8);
                Intrinsics.d(appCompatImageView, "onboardingCheckImage");
                String logo = communityJson.getLogo();
                Context context = appCompatImageView.getContext();
                Intrinsics.d(context, "fun ImageView.load(\n    uri: String?,\n    imageLoader: ImageLoader = context.imageLoader,\n    builder: ImageRequest.Builder.() -> Unit = {}\n): Disposable = loadAny(uri, imageLoader, builder)");
                i.f_2 imageLoader = i.a.a(context);
                Context context2 = appCompatImageView.getContext();
                Intrinsics.d(context2, "context");
                i.t.i_2.a requestBuilder = new i.t.i_2.a(context2);
                // The logo string is passed to the request as is, null included. The community
                // icon drawable is also given to the same request.
                requestBuilder.c_3 = logo;
                requestBuilder.f(appCompatImageView);
                // requireContext throws if the fragment has been detached by the time the response
                // arrives.
                requestBuilder.d(g.b.d.a.a.a(onboardingPagesFragment.requireContext(), R.drawable.ic_community));
                requestBuilder.g(new i.w.b());
                imageLoader.a(requestBuilder.a());
            }
        }
    }
}
