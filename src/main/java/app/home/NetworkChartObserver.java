/*
 * Binds each InteractionNetwork emitted to the home screen's network chart card. It resolves the
 * date label, builds the layout toggle buttons on the first update only, then refreshes the header
 * tooltip, play button, toggle enablement, chart data, legend, fallback-versus-chart visibility
 * and scroll arrows. Views owned by the fragment are read from its fields and null-checked each
 * time, while views passed to the constructor are used directly. When the data is marked last, a
 * pause playback action is launched on the view model's scope.
 */
package app.home;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelKt;

import app.audio.DeviceUtils;
import app.network.chart.InteractionNetwork;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.daldedex.novid.home.views.network.NetworkChart;
import com.daldedex.novid.network.data.ChartLayoutJson;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Iterator;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Renders each InteractionNetwork. The layout toggle buttons are built once; every update then
 * refreshes the date, play button, legend, empty state and scroll arrows.
 */
public final class NetworkChartObserver implements androidx.lifecycle.Observer {
  public NetworkChartObserver(
    HomeFragment fragment,
    View view,
    MaterialButton visibilityButton,
    AppCompatTextView chartDateView,
    MaterialButton playButton,
    LinearLayoutCompat legendContainer,
    ConstraintLayout chartContainer,
    ConstraintLayout emptyStateContainer,
    AppCompatImageView emptyStateIcon,
    AppCompatImageView demoIcon,
    AppCompatTextView emptyStateHeader,
    AppCompatTextView emptyStateSubheader,
    MaterialButton leftScrollButton,
    MaterialButton rightScrollButton,
    AppCompatImageButton infoButton,
    DisplayMetrics displayMetrics
  ) {
    homeFragment = fragment;
    chartView = view;
    chartVisibilityButton = visibilityButton;
    dateText = chartDateView;
    this.playButton = playButton;
    this.legendContainer = legendContainer;
    this.chartContainer = chartContainer;
    this.emptyStateContainer = emptyStateContainer;
    this.emptyStateIcon = emptyStateIcon;
    this.demoIcon = demoIcon;
    this.emptyStateHeader = emptyStateHeader;
    this.emptyStateSubheader = emptyStateSubheader;
    this.leftScrollButton = leftScrollButton;
    this.rightScrollButton = rightScrollButton;
    this.infoButton = infoButton;
    this.displayMetrics = displayMetrics;
  }

  public final HomeFragment homeFragment;
  public final View chartView;
  public final ConstraintLayout chartContainer;

  public final MaterialButton chartVisibilityButton;
  public final ConstraintLayout emptyStateContainer;
  public final AppCompatImageView emptyStateIcon;
  public final AppCompatImageView demoIcon;
  public final AppCompatTextView emptyStateHeader;
  public final AppCompatTextView emptyStateSubheader;
  public final MaterialButton leftScrollButton;
  public final MaterialButton rightScrollButton;
  public final AppCompatTextView dateText;
  public final MaterialButton playButton;
  public final AppCompatImageButton infoButton;
  public final LinearLayoutCompat legendContainer;
  public final DisplayMetrics displayMetrics;

  @Override
  public final void onChanged(Object it) {
    HomeFragment fragment = homeFragment;
    InteractionNetwork data = (InteractionNetwork) it;
    boolean showShareInvitesButton = data.showShareInvitesButton;
    String string;

    String date = data.date;
    // The sentinel date string is replaced by the localized today label; any other value is shown
    // as given.
    if ("PLACEHOLDER_NETWORKCHART_DATE_TODAY".equals(date)) {
      string = fragment.getString(R.string.network_chart_date_today);
    } else {
      string = date;
    }

    MaterialButtonToggleGroup toggleGroup = fragment.chartToggleGroup;
    // An empty toggle group means the buttons were never built, so this block runs only once per
    // group and later updates reuse those buttons.
    if (toggleGroup != null && toggleGroup.getChildCount() == 0) {
      int selectedIndex = data.selectedIndex;
      Iterable layouts = data.layouts;

      HorizontalScrollView horizontalScrollView = (HorizontalScrollView) chartView.findViewById(R.id.network_chart_scroll_view);
      MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) chartView.findViewById(R.id.network_toggle_group);
      int i = 0;
      Iterator<Object> iter = layouts.iterator();
      while (iter.hasNext()) {
        Object value = iter.next();
        ChartLayoutJson layout = (ChartLayoutJson) value;

        MaterialButton button = new MaterialButton(
            fragment.requireContext(),
            null,
            R.attr.novid_network_chart_button_style);
        // Each button's id is its position in layouts, so selectedIndex from the data doubles as
        // the view id used by findViewById and check below.
        button.setId(i);
        // -2 is WRAP_CONTENT for both width and height.
        button.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        button.setMinHeight((int)button.getResources().getDimension(R.dimen._24sdp));
        // 4 is View.TEXT_ALIGNMENT_CENTER.
        button.setTextAlignment(4);
        button.setAllCaps(false);
        button.setText(layout.getTitle());
        button.setOnClickListener(new ScrollToCheckedButtonListener(button, horizontalScrollView));
        materialButtonToggleGroup.addView(button, i);

        i++;
      }

      // If selectedIndex matches no built button, findViewById returns null and setChecked fails,
      // so selectedIndex must lie between 0 and the number of layouts minus 1.
      MaterialButton materialButton = (MaterialButton) materialButtonToggleGroup.findViewById(selectedIndex);
      materialButton.setChecked(true);
      // NaN is rejected before Math.round; otherwise the scroll view moves to the selected
      // button's x position, e.g. 312.6 rounds to 313.
      float floatValue = materialButton.getX();
      if (Float.isNaN(floatValue)) {
        throw new IllegalArgumentException("Cannot round NaN value.");
      }
      horizontalScrollView.smoothScrollTo(Math.round(floatValue), 0);
    }

    MaterialButtonToggleGroup checkedGroup = fragment.chartToggleGroup;
    if (checkedGroup != null) {
      // Checked on every update, not only the first, so a changed selectedIndex moves the
      // selection onto an existing button.
      checkedGroup.check(data.selectedIndex);
    }
    ViewGroup firstStateLayout = fragment.firstStateLayout;
    if (firstStateLayout != null) {
      // A fresh HeaderTooltipListener is attached on each update, so the tooltip uses this
      // update's data.
      firstStateLayout.setOnClickListener(new HeaderTooltipListener(fragment, infoButton, data, displayMetrics));
    }
    // The share-invites button is removed from layout unless this update requests it.
    chartVisibilityButton.setVisibility(showShareInvitesButton ? View.VISIBLE : View.GONE);
    dateText.setText(string);
    // Set from isPlayButtonEnabled here; the non-fallback branch below sets it again with an extra
    // condition.
    playButton.setEnabled(data.isPlayButtonEnabled);

    MaterialButtonToggleGroup buttonGroup = fragment.chartToggleGroup;
    if (buttonGroup != null) {
      // The toggle buttons are enabled and disabled together with the play button's flag.
      int childCount = buttonGroup.getChildCount();
      if (childCount > 0) {
        int i = 0;
        do {
          int index = i;
          i = i + 1;

          View childAt = buttonGroup.getChildAt(index);
          childAt.setEnabled(data.isPlayButtonEnabled);
        } while (i < childCount);
      }
    }

    NetworkChart networkChartView = fragment.networkChartView;
    if (networkChartView != null) {
      networkChartView.setData(data);
    }

    ViewGroup networkCardContainer = fragment.networkCardContainer;
    if (networkCardContainer != null) {
      networkCardContainer.setVisibility(View.VISIBLE);
    }

    // The loading shimmer is hidden and stopped once data has arrived and the card is shown.
    ShimmerFrameLayout shimmerContainer = fragment.networkShimmerContainer;
    if (shimmerContainer != null) {
      shimmerContainer.setVisibility(View.GONE);
    }
    ShimmerFrameLayout shimmerContainer2 = fragment.networkShimmerContainer;
    if (shimmerContainer2 != null) {
      shimmerContainer2.stopShimmer();
    }

    playButton.setText(
        // Show "demo" button text when we will be showing the fallback state
        data.showChartFallbackState
            ? (data.isPlayButtonEnabled ? fragment.getString(R.string.network_chart_demo_button_text)
                : fragment.getString(R.string.network_chart_demo_button_pause_text))
            : fragment.getString(R.string.network_chart_play_button_text));

    // Rows from the previous update are removed before rebuilding, so the legend does not
    // accumulate across updates.
    legendContainer.removeAllViews();
    LayoutInflater layoutInflater = fragment.getLayoutInflater();

    View view = layoutInflater.inflate(R.layout.network_chart_legend_row, legendContainer, false);

    // legend items are laid out two per row
    int i = 0;
    Iterator<Integer> iter = data.selectedLayout.getLegendOrder().iterator();
    while (iter.hasNext()) {
      Integer legendIndex = iter.next();

      // Even positions inflate and add a new row, and the following odd position binds into that
      // same row. For example, a legend order of five entries creates rows at positions 0, 2 and
      // 4, and the last row holds one item.
      if (i % 2 == 0) {
        view = fragment.getLayoutInflater().inflate(R.layout.network_chart_legend_row, legendContainer, false);

        fragment.bindLegendItem(i, legendIndex.intValue(), data, view);
        legendContainer.addView(view);
      } else {
        fragment.bindLegendItem(i, legendIndex.intValue(), data, view);
        // A divider follows a completed pair only while data.legend has more than i + 1 entries.
        if (data.legend.size() > i + 1) {
          // The divider is 1 dp converted to pixels in height and spans the full width, since -1
          // is MATCH_PARENT.
          View divider = new View(fragment.requireContext());
          divider.setLayoutParams(new LinearLayoutCompat.LayoutParams(-1, (int) DeviceUtils.dpToPx(1, divider.getContext())));
          divider.setBackgroundColor(fragment.requireContext().getColor(R.color.card_divider));
          legendContainer.addView(divider);
        }
      }

      i++;
    }

    // In the fallback state, the play button and demo icon are removed, and the empty-state texts
    // come from the selected layout.
    if (data.showChartFallbackState) {
      // INVISIBLE, so the chart keeps its layout space while the empty state shows.
      chartContainer.setVisibility(View.INVISIBLE);
      emptyStateContainer.setVisibility(View.VISIBLE);
      emptyStateIcon.setVisibility(View.VISIBLE);

      playButton.setVisibility(View.GONE);
      demoIcon.setVisibility(View.GONE);

      emptyStateHeader.setText(data.selectedLayout.getEmptyStateHeader());
      emptyStateSubheader.setText(data.selectedLayout.getEmptyStateSubheader());
    } else {
      chartContainer.setVisibility(View.VISIBLE);
      emptyStateContainer.setVisibility(View.GONE);
      emptyStateIcon.setVisibility(View.GONE);

      playButton.setVisibility(View.VISIBLE);
      // Here the button is enabled only when hasNavigation is also true; for example, an enabled
      // flag with no navigation leaves it disabled.
      playButton.setEnabled(data.isPlayButtonEnabled && data.hasNavigation);
      demoIcon.setVisibility(View.VISIBLE);

      playButton.setOnClickListener(new LoadDataClickListener(fragment));

      // INVISIBLE keeps each arrow's layout space at the first and last entries; in the fallback
      // branch the arrows are not touched and keep the state left by the previous update.
      if (!data.isFirst) {
        leftScrollButton.setVisibility(View.VISIBLE);
        leftScrollButton.setEnabled(true);
      } else {
        leftScrollButton.setVisibility(View.INVISIBLE);
      }

      if (!data.isLast) {
        rightScrollButton.setVisibility(View.VISIBLE);
        rightScrollButton.setEnabled(true);
      } else {
        rightScrollButton.setVisibility(View.INVISIBLE);
      }
    }

    // A PausePlaybackAction is launched for every state with isLast set, whether or not the
    // fallback state is shown.
    if (data.isLast) {
      // The action runs on the main dispatcher in the view model's scope, so it continues after
      // this call returns and is cancelled together with the view model.
      HomeViewModel viewModel = fragment.getHomeViewModel();
      BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> PausePlaybackActionKt.PausePlaybackAction(viewModel, continuation));
    }
  }
}
