/*
 * Updates the final onboarding page when a community lookup response arrives. It takes the first
 * community from the response data, puts its name into the body text, hides the join button and
 * loads the community logo into the check image, cropped to a circle. When the response has no
 * data, no list or an empty list, every view stays as it was.
 */
package app.onboarding;

import android.content.Context;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import app.analytics.NovidResponse;
import app.communities.model.CommunityInfo;

import com.daldedex.novid.R;
import com.daldedex.novid.communities.data.CommunityJson;
import com.daldedex.novid.onboarding.OnboardingPagesFragment;
import com.google.android.material.button.MaterialButton;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.transform.CircleCropTransformation;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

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
        NovidResponse apiResponse = (NovidResponse) obj;
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "this$0");
        CommunityInfo communityInfo = (CommunityInfo) apiResponse.getData();
        CommunityJson communityJson = null;
        // Null data and a null list both leave the array null, which skips every view change
        // below.
        if (communityInfo == null) {
            communityJsonArr = null;
        } else {
            communityJsonArr = communityInfo.getCommunityJsonList();
        }
        if (communityJsonArr != null) {
            Intrinsics.checkNotNullParameter(communityJsonArr, "$this$getOrNull");
            // getLastIndex is the length minus one, so it is at least 0 only for a non-empty
            // array. An empty array gives -1 and leaves communityJson null. Only the first entry
            // is ever used, even when there are several.
            if (ArraysKt.getLastIndex(communityJsonArr) >= 0) {
                communityJson = communityJsonArr[0];
            }
            if (communityJson != null) {
                Intrinsics.stringPlus("Got community: ", communityJson.getCommunityName());
                // The community name fills the placeholder of the string resource, so the wording
                // depends on that resource's format.
                appCompatTextView.setText(onboardingPagesFragment.getResources().getString(R.string.onboarding_final_page_added_community_body, communityJson.getCommunityName()));
                // GONE, so the join button also gives up its space in the layout.
                materialButton.setVisibility(View.GONE);
                Intrinsics.checkNotNullExpressionValue(appCompatImageView, "onboardingCheckImage");
                String logo = communityJson.getLogo();
                Context context = appCompatImageView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "fun ImageView.load(\n    uri: String?,\n    imageLoader: ImageLoader = context.imageLoader,\n    builder: ImageRequest.Builder.() -> Unit = {}\n): Disposable = loadAny(uri, imageLoader, builder)");
                // Uses Coil's shared image loader for the view's context rather than building a
                // new loader for each response.
                ImageLoader imageLoader = Coil.imageLoader(context);
                Context context2 = appCompatImageView.getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "context");
                ImageRequest.Builder requestBuilder = new ImageRequest.Builder(context2);
                requestBuilder.data(logo);
                requestBuilder.target(appCompatImageView);
                // The generic community drawable shows until the logo has been fetched.
                requestBuilder.placeholder(AppCompatResources.getDrawable(onboardingPagesFragment.requireContext(), R.drawable.ic_community));
                requestBuilder.transformations(new CircleCropTransformation());
                // enqueue returns at once. The logo is fetched in the background and set on the
                // target view later, so the placeholder may show briefly.
                imageLoader.enqueue(requestBuilder.build());
            }
        }
    }
}
