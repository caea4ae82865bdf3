/*
 * Shows the tooltip text of one chart legend entry in a popup anchored to that legend's info
 * button when the button is tapped. A fresh Tooltip is built on every click from the fragment's
 * context, then sized and styled, and finally shown to the left of the anchor.
 */
package app.home;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.daldedex.novid.network.data.ChartLegendJson;

import kotlin.jvm.internal.Intrinsics;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;
import it.sephiroth.android.library.xtooltip.Typefaces;

public final class ChartLegendTooltipListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AppCompatImageButton $tooltipAnchor;
    public final ChartLegendJson $legend;
    public final int $legendIndex;

    public ChartLegendTooltipListener(HomeFragment homeFragment, AppCompatImageButton appCompatImageButton, ChartLegendJson chartLegendJson, int legendIndex) {
        this.fragment = homeFragment;
        this.$tooltipAnchor = appCompatImageButton;
        this.$legend = chartLegendJson;
        this.$legendIndex = legendIndex;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = this.fragment;
        AppCompatImageButton appCompatImageButton = this.$tooltipAnchor;
        ChartLegendJson chartLegendJson = this.$legend;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Intrinsics.checkNotNullParameter(chartLegendJson, "$legend");
        Context requireContext = homeFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        Tooltip.Builder builder = new Tooltip.Builder(requireContext);
        Intrinsics.checkNotNullExpressionValue(appCompatImageButton, "tooltip");
        builder.anchor(appCompatImageButton, 0, 0, false);
        // Any touch closes the tooltip, and that touch is consumed so it does not also reach the
        // view beneath.
        builder.closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME());
        builder.showDuration(0L);
        builder.text(chartLegendJson.getTooltip());
        // Caps the width at half the screen width in pixels. A 1080 px screen gives 540 px, and
        // integer division drops any half pixel on odd widths.
        builder.maxWidth(homeFragment.getResources().getDisplayMetrics().widthPixels / 2);
        Typefaces fontLoader = Typefaces.INSTANCE;
        Context requireContext2 = homeFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
        // The typeface is loaded from the app's assets at this path through the library's
        // Typefaces helper.
        builder.typeface(Typefaces.INSTANCE.get(requireContext2, "fonts/gotham_book.otf"));
        builder.styleId(R.style.novid_tooltip);
        // Gravity LEFT places the bubble to the left of the button it is anchored to.
        builder.create().show(appCompatImageButton, Tooltip.Gravity.LEFT, true);
    }
}
