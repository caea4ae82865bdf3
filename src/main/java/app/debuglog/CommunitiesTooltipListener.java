package app.debuglog;

import android.content.Context;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.text.HtmlCompat;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the communities help tooltip above the tooltip anchor, as wide as the display.
 */
public final class CommunitiesTooltipListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final DisplayMetrics displayMetrics;

    public CommunitiesTooltipListener(SettingsFragment settingsFragment, DisplayMetrics displayMetrics) {
        this.fragment = settingsFragment;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment fragment = this.fragment;
        DisplayMetrics displayMetrics = this.displayMetrics;
        Context context = fragment.requireContext();
        l.a.a.a.a.g_2.a builder = new l.a.a.a.a.g_2.a(context);
        View anchor = fragment.tooltipAnchor;
        // The anchor must exist when clicked. A null anchor throws here instead of building a
        // tooltip with no view.
        Intrinsics.checkNotNull(anchor);
        builder.a(anchor, 0, 0, true);
        builder.b(l.a.a.a.a.c.c);
        builder.j = 0L;
        // Compact mode turns the HTML string resource into styled text with single line breaks
        // between blocks.
        Spanned spanned = HtmlCompat.fromHtml(fragment.getString(R.string.communities_tooltip_description),
                HtmlCompat.FROM_HTML_MODE_COMPACT);
        builder.f(spanned);
        Context fontContext = fragment.requireContext();
        builder.h = l.a.a.a.a.n_2.a(fontContext, "fonts/gotham_book.otf");
        // Uses the full display width in pixels, for example 1080 on a 1080-pixel-wide screen.
        builder.d(displayMetrics.widthPixels);
        builder.e(R.style.novid_tooltip_no_arrow);
        l.a.a.a.a.g_2 tooltip = builder.c();
        View showAnchor = fragment.tooltipAnchor;
        Intrinsics.checkNotNull(showAnchor);
        tooltip.f(showAnchor, l.a.a.a.a.g_2.b.TOP, true);
    }
}
