/*
 * Click handler for the leave button that asks for confirmation first. It opens a Material dialog
 * whose confirm button offers a Unit to the given channel through LeaveConfirmListener, and whose
 * cancel button only dismisses. Nothing reaches the channel unless the user confirms.
 */
package app.community.announcements;

import android.view.View;

import com.daldedex.novid.R;
import com.daldedex.novid.communities.views.CommunityFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlinx.coroutines.channels.SendChannel;

public final class LeaveClickListener implements View.OnClickListener {
    public final CommunityFragment fragment;
    public final SendChannel<Unit> channel;

    public LeaveClickListener(CommunityFragment communityFragment, SendChannel<Unit> channel) {
        this.fragment = communityFragment;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        CommunityFragment communityFragment = this.fragment;
        SendChannel<Unit> channel = this.channel;
        // requireContext throws if the fragment is no longer attached when the click arrives.
        new MaterialAlertDialogBuilder(communityFragment.requireContext()).setTitle(R.string.community_page_leave_community_popup_header).setMessage(R.string.community_page_leave_community_popup_description).setPositiveButton(R.string.community_page_leave_community_popup_confirmation, new LeaveConfirmListener(channel)).setNegativeButton(R.string.community_page_leave_community_popup_cancel, DismissListener.INSTANCE).show();
    }
}
