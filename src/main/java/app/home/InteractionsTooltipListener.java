/*
 * Shows a fixed explanatory tooltip below whichever view was clicked, using the interactions chart
 * header string and the app's tooltip font and style.
 */
package app.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;
import it.sephiroth.android.library.xtooltip.Typefaces;

public final class InteractionsTooltipListener implements View.OnClickListener {
    public final HomeFragment homeFragment;
    public final DisplayMetrics displayMetrics;

    public InteractionsTooltipListener(HomeFragment homeFragment2, DisplayMetrics displayMetrics2) {
        this.homeFragment = homeFragment2;
        this.displayMetrics = displayMetrics2;
    }

    @Override
    public final void onClick(View it) {
        HomeFragment homeFragment = this.homeFragment;
        DisplayMetrics displayMetrics = this.displayMetrics;
        Context requireContext = homeFragment.requireContext();
        Tooltip.Builder builder = new Tooltip.Builder(requireContext);

        // Anchors to the clicked view, so the tooltip follows whatever view carries this listener.
        builder.anchor(it, 0, 0, false);
        builder.closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME());
        builder.showDuration(0L);

        String tooltipText = homeFragment.getString(R.string.interactions_chart_header_tooltip);
        builder.text(tooltipText);
        // Width is capped at 90% of the screen and truncated by the int cast; 1080 px gives 1080 *
        // 0.9 = 972 px, and 1081 px gives 972.9, truncated to 972.
        builder.maxWidth((int) (displayMetrics.widthPixels * 0.9));

        Typefaces fonts = Typefaces.INSTANCE;
        Context requireContext2 = homeFragment.requireContext();
        builder.typeface(Typefaces.INSTANCE.get(requireContext2, "fonts/gotham_book.otf"));
        builder.styleId(R.style.novid_tooltip);
        // Unlike the header button tooltip, this one appears below its anchor and is shown with
        // the final flag false.
        builder.create().show(it, Tooltip.Gravity.BOTTOM, false);
    }
}
