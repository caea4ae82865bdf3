/*
 * Observer that redraws the announcements section each time a new page state arrives. It casts the
 * value to the page-state type and swaps the adapter's list through a DiffUtil diff, so the
 * adapter is told which rows were inserted, removed or changed. It then shows or hides the
 * empty-text label, the pagination bar and the next and previous buttons from the state's flags.
 * The adapter and the five views are fixed at construction and are touched only from this
 * callback.
 */
package app.community.announcements;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.communities.announcements.AnnouncementsAdapter;
import app.communities.announcements.AnnouncementsDiffCallback;
import app.communities.announcements.CommunityAnnouncementViewRepresentation;
import app.communities.announcements.CommunityAnnouncementsViewRepresentation;

import com.google.android.material.button.MaterialButton;

import java.util.List;

public final class AnnouncementsObserver implements Observer {
    public final RecyclerView announcementsRecyclerView;
    public final AnnouncementsAdapter announcementsRecyclerViewAdapter;
    public final AppCompatTextView announcementsNoDataText;
    public final ConstraintLayout announcementsPaginationLayout;
    public final MaterialButton nextAnnouncementButton;
    public final MaterialButton previousAnnouncementButton;

    public AnnouncementsObserver(RecyclerView recyclerView, AnnouncementsAdapter announcementsAdapter, AppCompatTextView appCompatTextView, ConstraintLayout constraintLayout, MaterialButton materialButton, MaterialButton materialButton2) {
        this.announcementsRecyclerView = recyclerView;
        this.announcementsRecyclerViewAdapter = announcementsAdapter;
        this.announcementsNoDataText = appCompatTextView;
        this.announcementsPaginationLayout = constraintLayout;
        this.nextAnnouncementButton = materialButton;
        this.previousAnnouncementButton = materialButton2;
    }

    @Override
    public final void onChanged(Object obj) {
        RecyclerView recyclerView = this.announcementsRecyclerView;
        AnnouncementsAdapter announcementsAdapter = this.announcementsRecyclerViewAdapter;
        View view = this.announcementsNoDataText;
        View view2 = this.announcementsPaginationLayout;
        MaterialButton materialButton = this.nextAnnouncementButton;
        MaterialButton materialButton2 = this.previousAnnouncementButton;
        // The cast assumes the observed LiveData only carries this page-state type; any other
        // value throws ClassCastException.
        CommunityAnnouncementsViewRepresentation communityAnnouncementsViewRepresentation = (CommunityAnnouncementsViewRepresentation) obj;
        recyclerView.setVisibility(communityAnnouncementsViewRepresentation.hasAnnouncements ? View.VISIBLE : View.GONE);
        List<CommunityAnnouncementViewRepresentation> list = communityAnnouncementsViewRepresentation.currentAnnouncements;
        List<CommunityAnnouncementViewRepresentation> list2 = announcementsAdapter.items;
        // The diff compares the adapter's current list (old) with the incoming one (new), so it
        // must run before items is replaced; afterwards both sides would be the same list and no
        // change would be found.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AnnouncementsDiffCallback(list2, list));
        announcementsAdapter.items = list;
        // Dispatching after the swap means that when the adapter rebinds rows for these
        // notifications, it reads the new items.
        diffResult.dispatchUpdatesTo(announcementsAdapter);
        // The empty label follows isEmpty, a flag separate from hasAnnouncements, so the label and
        // the list are driven independently.
        view.setVisibility(communityAnnouncementsViewRepresentation.isEmpty ? View.VISIBLE : View.GONE);
        view2.setVisibility(communityAnnouncementsViewRepresentation.hasMultiplePages ? View.VISIBLE : View.GONE);
        // Each button is disabled and hidden together when its flag is false; for example, hasNext
        // true with hasPrevious false shows only the next button.
        materialButton.setEnabled(communityAnnouncementsViewRepresentation.hasNext);
        materialButton.setVisibility(communityAnnouncementsViewRepresentation.hasNext ? View.VISIBLE : View.GONE);
        materialButton2.setEnabled(communityAnnouncementsViewRepresentation.hasPrevious);
        materialButton2.setVisibility(communityAnnouncementsViewRepresentation.hasPrevious ? View.VISIBLE : View.GONE);
    }
}
