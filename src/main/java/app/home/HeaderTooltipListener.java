package app.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import app.network.chart.NetworkChartState;
import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;

/**
 * Click handler that shows the chart header's tooltip beside headerButton. The text comes from the
 * chart state captured when the listener was created, not from the current state.
 */
public final class HeaderTooltipListener implements View.OnClickListener {
    public final HomeFragment homeFragment;
    public final AppCompatImageButton headerButton;
    public final NetworkChartState headerData;
    public final DisplayMetrics displayMetrics;

    public HeaderTooltipListener(HomeFragment homeFragment, AppCompatImageButton appCompatImageButton, NetworkChartState networkChartState, DisplayMetrics displayMetrics) {
        this.homeFragment = homeFragment;
        this.headerButton = appCompatImageButton;
        this.headerData = networkChartState;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public final void onClick(View it) {
        HomeFragment homeFragment = this.homeFragment;
        AppCompatImageButton headerButton = this.headerButton;
        NetworkChartState headerData = this.headerData;
        DisplayMetrics displayMetrics = this.displayMetrics;
        Context requireContext = homeFragment.requireContext();
        l.a.a.a.a.g_2.a builder = new l.a.a.a.a.g_2.a(requireContext);

        // The tooltip is tied to headerButton rather than to the clicked view, so any view using
        // this listener gets the button's tooltip.
        builder.a(headerButton, 0, 0, false);
        builder.b(l.a.a.a.a.c.c);
        builder.j = 0L;

        builder.f(headerData.header.getTooltip());
        // Integer division truncates, e.g. a 1080-pixel-wide display gives 540 and a 1081-pixel
        // one also gives 540.
        builder.d(displayMetrics.widthPixels / 2);

        l.a.a.a.a.n_2 fonts = l.a.a.a.a.n_2.b;
        Context requireContext2 = homeFragment.requireContext();
        builder.h = l.a.a.a.a.n_2.a(requireContext2, "fonts/gotham_book.otf");
        builder.e(R.style.novid_tooltip);
        // Shown to the right of the header button
        builder.c().f(headerButton, l.a.a.a.a.g_2.b.RIGHT, true);
    }
}
