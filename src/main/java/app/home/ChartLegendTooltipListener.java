package app.home;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.daldedex.novid.network.data.ChartLegendJson;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the tooltip text for one chart legend entry, anchored to its info button and pointing
 * left.
 */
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
        Intrinsics.e(homeFragment, "this$0");
        Intrinsics.e(chartLegendJson, "$legend");
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the click arrives.
        Context requireContext = homeFragment.requireContext();
        Intrinsics.d(requireContext, "requireContext()");
        l.a.a.a.a.g_2.a builder = new l.a.a.a.a.g_2.a(requireContext);
        Intrinsics.d(appCompatImageButton, "tooltip");
        builder.a(appCompatImageButton, 0, 0, false);
        builder.b(l.a.a.a.a.c.c);
        builder.j = 0L;
        builder.f(chartLegendJson.getTooltip());
        // Half the screen width in pixels; for example, 540 on a display 1080 pixels wide.
        builder.d(homeFragment.getResources().getDisplayMetrics().widthPixels / 2);
        l.a.a.a.a.n_2 fontLoader = l.a.a.a.a.n_2.b;
        Context requireContext2 = homeFragment.requireContext();
        Intrinsics.d(requireContext2, "requireContext()");
        builder.h = l.a.a.a.a.n_2.a(requireContext2, "fonts/gotham_book.otf");
        builder.e(R.style.novid_tooltip);
        builder.c().f(appCompatImageButton, l.a.a.a.a.g_2.b.LEFT, true);
    }
}
