/*
 * Shows an explanatory tooltip above the communities header when the attached view is clicked.
 * Each click builds a new tooltip from the fragment's context, an HTML string resource, a bundled
 * font and the screen width, then shows it on the fragment's communitiesHeaderLayout. That field
 * must be non-null when the click arrives.
 */
package app.debuglog;

import android.content.Context;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.text.HtmlCompat;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;
import it.sephiroth.android.library.xtooltip.Typefaces;

import kotlin.jvm.internal.Intrinsics;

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
        Tooltip.Builder builder = new Tooltip.Builder(context);
        View anchor = fragment.communitiesHeaderLayout;
        // checkNotNull throws if the header layout field is null, so this click must only happen
        // while the fragment's views are bound.
        Intrinsics.checkNotNull(anchor);
        builder.anchor(anchor, 0, 0, true);
        // The close policy dismisses the tooltip on any touch and consumes that touch.
        builder.closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME());
        builder.showDuration(0L);
        // COMPACT mode turns the resource's HTML markup into styled spans for the tooltip text.
        Spanned spanned = HtmlCompat.fromHtml(fragment.getString(R.string.communities_tooltip_description),
                HtmlCompat.FROM_HTML_MODE_COMPACT);
        builder.text(spanned);
        Context fontContext = fragment.requireContext();
        builder.typeface(Typefaces.INSTANCE.get(fontContext, "fonts/gotham_book.otf"));
        // The tooltip width is capped at the full screen width in pixels, taken from the display
        // metrics passed in at construction.
        builder.maxWidth(displayMetrics.widthPixels);
        builder.styleId(R.style.novid_tooltip_no_arrow);
        Tooltip tooltip = builder.create();
        // The header is read and null-checked again for show(), with TOP gravity placing the
        // tooltip above it. Both reads must return the same view so the tooltip sits where it was
        // anchored.
        View showAnchor = fragment.communitiesHeaderLayout;
        Intrinsics.checkNotNull(showAnchor);
        tooltip.show(showAnchor, Tooltip.Gravity.TOP, true);
    }
}
