/*
 * Click handler bound to one announcement row. On a click it reads the adapter's onItemClick
 * callback and passes it that row's item.
 */
package app.communities.announcements;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class AnnouncementClickListener implements View.OnClickListener {
    public final AnnouncementsAdapter adapter;
    public final CommunityAnnouncementViewRepresentation item;

    public AnnouncementClickListener(AnnouncementsAdapter announcementsAdapter, CommunityAnnouncementViewRepresentation communityAnnouncementViewRepresentation) {
        this.adapter = announcementsAdapter;
        this.item = communityAnnouncementViewRepresentation;
    }

    @Override
    public final void onClick(View view) {
        AnnouncementsAdapter announcementsAdapter = this.adapter;
        CommunityAnnouncementViewRepresentation communityAnnouncementViewRepresentation = this.item;
        // The callback is read at click time rather than captured at construction, so one set on
        // the adapter later still takes effect; while it is null, clicks do nothing.
        Function1 onItemClick = announcementsAdapter.onItemClick;
        if (onItemClick != null) {
            onItemClick.invoke(communityAnnouncementViewRepresentation);
        }
    }
}
