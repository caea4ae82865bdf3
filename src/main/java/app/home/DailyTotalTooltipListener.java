package app.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;

/**
 * Click handler that shows the brief-interactions tooltip beside the info button. It is set up the
 * same way as Over30MinTooltipListener, but this one opens to the right.
 */
public final class DailyTotalTooltipListener implements View.OnClickListener {
  public DailyTotalTooltipListener(HomeFragment fragment,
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
    // requireContext throws IllegalStateException if the fragment is detached when the click
    // arrives.
    Context context = fragment.requireContext();
    l.a.a.a.a.g_2.a builder = new l.a.a.a.a.g_2.a(context);
    builder.a(infoButton, 0, 0, false);
    builder.b(l.a.a.a.a.c.c);
    builder.j = 0L;
    String string = fragment.getString(R.string.home_interactions_graph_brief_tooltip_description);
    builder.f(string);
    // This passes half the screen width. For example, 1080 px gives 540, and integer division
    // drops an odd pixel.
    builder.d(displayMetrics.widthPixels / 2);
    Context requireContext = fragment.requireContext();
    builder.h = l.a.a.a.a.n_2.a(requireContext, "fonts/gotham_book.otf");
    builder.e(R.style.novid_tooltip);
    builder.c().f(infoButton, l.a.a.a.a.g_2.b.RIGHT, false);
  }
}
