/*
 * Shows the prolonged-interactions tooltip beside an info button when clicked. A fresh tooltip is
 * built each time from the fragment's context, styled like the daily-total tooltip but placed to
 * the anchor's left.
 */
package app.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;
import it.sephiroth.android.library.xtooltip.Typefaces;

public final class Over30MinTooltipListener implements View.OnClickListener {
  public Over30MinTooltipListener(HomeFragment fragment,
      AppCompatImageButton button,
      DisplayMetrics displayMetrics) {
    homeFragment = fragment;
    anchorButton = button;
    this.displayMetrics = displayMetrics;
  }

  public final HomeFragment homeFragment;
  public final AppCompatImageButton anchorButton;
  public final DisplayMetrics displayMetrics;

  @Override
  public final void onClick(View it) {
    HomeFragment fragment = homeFragment;
    AppCompatImageButton infoButton = anchorButton;
    Context context = fragment.requireContext();
    Tooltip.Builder builder = new Tooltip.Builder(context);
    builder.anchor(infoButton, 0, 0, false);
    builder.closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME());
    builder.showDuration(0L);
    // The text is looked up from the fragment's resources at click time, so it follows the current
    // configuration.
    String string = fragment.getString(R.string.home_interactions_graph_prolonged_tooltip_description);
    builder.text(string);
    // Half the display width in pixels bounds the tooltip, e.g. 720 / 2 = 360 on a 720-pixel-wide
    // screen.
    builder.maxWidth(displayMetrics.widthPixels / 2);
    Context requireContext = fragment.requireContext();
    builder.typeface(Typefaces.INSTANCE.get(requireContext, "fonts/gotham_book.otf"));
    builder.styleId(R.style.novid_tooltip);
    // Gravity.LEFT puts the tooltip on the anchor's left side, the opposite side from the
    // daily-total tooltip.
    builder.create().show(infoButton, Tooltip.Gravity.LEFT, false);
  }
}
