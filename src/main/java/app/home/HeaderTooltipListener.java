/*
 * Shows a tooltip beside the network header button when clicked, built with the xtooltip builder
 * and the fragment's context. Its text is read from the InteractionNetwork's selected layout at
 * click time, so it matches whichever layout is selected then, not the one selected at
 * construction.
 */
package app.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import app.network.chart.InteractionNetwork;
import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;
import it.sephiroth.android.library.xtooltip.Typefaces;

public final class HeaderTooltipListener implements View.OnClickListener {
    public final HomeFragment homeFragment;
    public final AppCompatImageButton headerButton;
    public final InteractionNetwork headerData;
    public final DisplayMetrics displayMetrics;

    public HeaderTooltipListener(HomeFragment homeFragment, AppCompatImageButton appCompatImageButton, InteractionNetwork networkChartState, DisplayMetrics displayMetrics) {
        this.homeFragment = homeFragment;
        this.headerButton = appCompatImageButton;
        this.headerData = networkChartState;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public final void onClick(View it) {
        HomeFragment homeFragment = this.homeFragment;
        AppCompatImageButton headerButton = this.headerButton;
        InteractionNetwork headerData = this.headerData;
        DisplayMetrics displayMetrics = this.displayMetrics;
        Context requireContext = homeFragment.requireContext();
        Tooltip.Builder builder = new Tooltip.Builder(requireContext);

        // Anchors to the stored header button rather than to the clicked view, so the tooltip
        // points at that button whichever view carries this listener.
        builder.anchor(headerButton, 0, 0, false);
        builder.closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME());
        builder.showDuration(0L);

        builder.text(headerData.selectedLayout.getTooltip());
        // Caps width at half the screen; on a 1080 px wide display that is 1080 / 2 = 540 px, and
        // integer division drops the odd pixel of an odd width.
        builder.maxWidth(displayMetrics.widthPixels / 2);

        Typefaces fonts = Typefaces.INSTANCE;
        Context requireContext2 = homeFragment.requireContext();
        // Loads the font from assets by path through the library's Typefaces helper.
        builder.typeface(Typefaces.INSTANCE.get(requireContext2, "fonts/gotham_book.otf"));
        builder.styleId(R.style.novid_tooltip);
        // Shown to the right of the header button
        builder.create().show(headerButton, Tooltip.Gravity.RIGHT, true);
    }
}
