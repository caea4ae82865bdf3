package app.community.announcements;

import android.view.View;

import com.daldedex.novid.communities.data.values.LinkedJson;

/**
 * Sends the clicked link item to the adapter's viewClicked.
 */
public final class LinkClickListener implements View.OnClickListener {
    public final LinkAdapter adapter;
    public final LinkedJson item;

    public LinkClickListener(LinkAdapter linkAdapter, LinkedJson linkedJson) {
        this.adapter = linkAdapter;
        this.item = linkedJson;
    }

    @Override
    public final void onClick(View view) {
        LinkAdapter linkAdapter = this.adapter;
        LinkedJson linkedJson = this.item;
        // viewClicked must be set before any click, because it is invoked without a null check.
        linkAdapter.getViewClicked().invoke(linkedJson);
    }
}
