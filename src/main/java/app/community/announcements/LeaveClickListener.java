package app.community.announcements;

import android.view.View;

import com.daldedex.novid.R;
import com.daldedex.novid.communities.views.CommunityFragment;

/**
 * Every click shows a leave-community confirmation dialog.
 */
public final class LeaveClickListener implements View.OnClickListener {
    public final CommunityFragment fragment;
    public final o.a.j2.q_2 channel;

    public LeaveClickListener(CommunityFragment communityFragment, o.a.j2.q_2 channel) {
        this.fragment = communityFragment;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        CommunityFragment communityFragment = this.fragment;
        o.a.j2.q_2 channel = this.channel;
        // Only the confirm button passes a value to the channel. Cancel just dismisses the dialog
        // through the shared DismissListener.
        new j.e.a.d.p.b(communityFragment.requireContext()).h(R.string.community_page_leave_community_popup_header).c(R.string.community_page_leave_community_popup_description).g(R.string.community_page_leave_community_popup_confirmation, new LeaveConfirmListener(channel)).d(R.string.community_page_leave_community_popup_cancel, DismissListener.INSTANCE).show();
    }
}
