package app.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;

/**
 * Shows the network chart help text under the clicked view, using the network_chart_header_tooltip
 * string.
 */
public final class NetworkTooltipListener implements View.OnClickListener {
    public final HomeFragment homeFragment;
    public final DisplayMetrics displayMetrics;

    public NetworkTooltipListener(HomeFragment homeFragment2, DisplayMetrics displayMetrics2) {
        this.homeFragment = homeFragment2;
        this.displayMetrics = displayMetrics2;
    }

    @Override
    public final void onClick(View it) {
        HomeFragment homeFragment = this.homeFragment;
        DisplayMetrics displayMetrics = this.displayMetrics;
        Context requireContext = homeFragment.requireContext();
        l.a.a.a.a.g_2.a builder = new l.a.a.a.a.g_2.a(requireContext);

        builder.a(it, 0, 0, false);
        builder.b(l.a.a.a.a.c.c);
        builder.j = 0;

        String tooltip_text = homeFragment.getString(R.string.network_chart_header_tooltip);
        builder.f(tooltip_text);
        // The value is 90% of the screen width, truncated by the int cast; for example 1080 pixels
        // gives 972.
        builder.d((int) (displayMetrics.widthPixels * 0.9));

        l.a.a.a.a.n_2 fonts = l.a.a.a.a.n_2.b;
        Context requireContext2 = homeFragment.requireContext();
        builder.h = l.a.a.a.a.n_2.a(requireContext2, "fonts/gotham_book.otf");
        builder.e(R.style.novid_tooltip);
        // The clicked view itself is the anchor, so the tooltip follows whichever view this
        // listener is set on.
        builder.c().f(it, l.a.a.a.a.g_2.b.BOTTOM, false);
    }
}
