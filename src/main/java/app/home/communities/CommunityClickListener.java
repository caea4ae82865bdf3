/*
 * Reports a click on a community row to the adapter's viewClicked callback, passing the row's
 * item, its position and the holder's name and logo views. The item, position and holder are
 * captured when the listener is created. The position passed on is therefore the one recorded at
 * bind time, not one looked up when the click happens.
 */
package app.home.communities;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

public final class CommunityClickListener implements View.OnClickListener {
    public final CommunitiesItem data;
    public final int position;
    public final CommunitiesAdapter owner;
    public final CommunitiesAdapter.CommunityViewHolder holder;

    public CommunityClickListener(CommunitiesAdapter communitiesAdapter, CommunitiesItem communityItem, int position, CommunitiesAdapter.CommunityViewHolder communityViewHolder) {
        this.owner = communitiesAdapter;
        this.data = communityItem;
        this.position = position;
        this.holder = communityViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CommunitiesAdapter communitiesAdapter = this.owner;
        CommunitiesItem communityItem = this.data;
        int position = this.position;
        CommunitiesAdapter.CommunityViewHolder communityViewHolder = this.holder;
        Intrinsics.checkNotNullParameter(communitiesAdapter, "this$0");
        Intrinsics.checkNotNullParameter(communityItem, "$data");
        Intrinsics.checkNotNullParameter(communityViewHolder, "this$1");
        // The callback is fetched from the adapter on each click and invoked directly.
        Function4<CommunitiesItem, Integer, View, View, Unit> viewClicked = communitiesAdapter.getViewClicked();
        // Boxed because the Function4 signature takes an Integer for the position.
        Integer boxedPosition = Integer.valueOf(position);
        // getNameView() looks the name view up on first access if nothing has read it yet.
        AppCompatTextView communityNameTextView = communityViewHolder.getNameView();
        // These checks throw, naming the view, if either view is null, and they run before the
        // callback is invoked.
        Intrinsics.checkNotNullExpressionValue(communityNameTextView, "communityNameTextView");
        ImageView logoImageView = communityViewHolder.getLogoView();
        Intrinsics.checkNotNullExpressionValue(logoImageView, "logoImageView");
        // The argument order is item, position, name view, logo view, matching the two View slots
        // of the Function4 type.
        viewClicked.invoke(communityItem, boxedPosition, communityNameTextView, logoImageView);
    }
}
