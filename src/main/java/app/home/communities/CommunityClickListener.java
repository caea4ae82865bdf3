package app.home.communities;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler for one community row. The item, position and holder are fixed when the listener
 * is created, so the position reported is the one from that moment, not the row's current one.
 */
public final class CommunityClickListener implements View.OnClickListener {
    public final CommunityItem data;
    public final int position;
    public final CommunitiesAdapter owner;
    public final CommunitiesAdapter.CommunityViewHolder holder;

    public CommunityClickListener(CommunitiesAdapter communitiesAdapter, CommunityItem communityItem, int position, CommunitiesAdapter.CommunityViewHolder communityViewHolder) {
        this.owner = communitiesAdapter;
        this.data = communityItem;
        this.position = position;
        this.holder = communityViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CommunitiesAdapter communitiesAdapter = this.owner;
        CommunityItem communityItem = this.data;
        int position = this.position;
        CommunitiesAdapter.CommunityViewHolder communityViewHolder = this.holder;
        Intrinsics.e(communitiesAdapter, "this$0");
        Intrinsics.e(communityItem, "$data");
        Intrinsics.e(communityViewHolder, "this$1");
        Function4<CommunityItem, Integer, View, View, Unit> viewClicked = communitiesAdapter.viewClicked;
        Integer boxedPosition = Integer.valueOf(position);
        // Lazy.getValue() creates the name view on first access if nothing has read it yet.
        AppCompatTextView communityNameTextView = (AppCompatTextView) communityViewHolder.communityNameTextViewLazy.getValue();
        Intrinsics.d(communityNameTextView, "communityNameTextView");
        ImageView logoImageView = communityViewHolder.getLogoImageView();
        Intrinsics.d(logoImageView, "logoImageView");
        // Arguments go in the order of the Function4 type: item, boxed position, name view, logo
        // view.
        viewClicked.invoke(communityItem, boxedPosition, communityNameTextView, logoImageView);
    }
}
