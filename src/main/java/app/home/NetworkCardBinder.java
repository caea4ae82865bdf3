/*
 * Completes the network chart card after asynchronous inflation. It attaches the card, finds its
 * views and stores the toggle group, chart and header layout on HomeFragment. It wires listeners
 * for the header tooltip, explore, share, date back, date next and play buttons. Most of the other
 * views found here go to one NetworkChartObserver subscribed to the view model's network chart
 * data. The play button goes through RetryClickListener, which starts a new PlayPlaybackAction
 * coroutine in the view model's scope on every click.
 */
package app.home;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.daldedex.novid.home.views.network.NetworkChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class NetworkCardBinder implements AsyncLayoutInflater.OnInflateFinishedListener {
    public final HomeFragment homeFragment;
    public final View rootView;

    public NetworkCardBinder(HomeFragment homeFragment2, View view) {
        this.homeFragment = homeFragment2;
        this.rootView = view;
    }

    @Override
    public final void onInflateFinished(View networkCard, int i, ViewGroup viewGroup) {
        HomeFragment homeFragment2 = this.homeFragment;
        View view = this.rootView;
        ViewGroup viewGroup2 = homeFragment2.networkCardContainer;
        if (viewGroup2 != null) {
            // Attached before the lookups because the views below are searched from the stored
            // root view rather than from the inflated card.
            viewGroup2.addView(networkCard);
        }
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) view.findViewById(R.id.network_chart_header_tooltip);
        MaterialButton materialButton = (MaterialButton) view.findViewById(R.id.network_chart_explore_button);
        MaterialButton materialButton2 = (MaterialButton) view.findViewById(R.id.network_chart_date_back_button);
        MaterialButton materialButton3 = (MaterialButton) view.findViewById(R.id.network_chart_date_next_button);
        MaterialButton materialButton4 = (MaterialButton) view.findViewById(R.id.network_chart_share_button);
        AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.network_chart_share_button_horizontal_divider);
        AppCompatImageView appCompatImageView2 = (AppCompatImageView) view.findViewById(R.id.network_chart_play_button_horizontal_divider);
        AppCompatTextView appCompatTextView = (AppCompatTextView) view.findViewById(R.id.network_chart_date_header);
        MaterialButton materialButton5 = (MaterialButton) view.findViewById(R.id.network_chart_play_button);
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.network_chart_container_layout);
        ConstraintLayout constraintLayout2 = (ConstraintLayout) view.findViewById(R.id.network_chart_fallback_text_container);
        AppCompatTextView appCompatTextView2 = (AppCompatTextView) view.findViewById(R.id.network_chart_fallback_header);
        AppCompatTextView appCompatTextView3 = (AppCompatTextView) view.findViewById(R.id.network_chart_fallback_details);
        LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) view.findViewById(R.id.network_chart_legend_container);
        DisplayMetrics displayMetrics = homeFragment2.getResources().getDisplayMetrics();
        // The toggle group, chart and header layout are the only views from this card kept in
        // fragment fields; the rest live in local variables and the objects built below.
        homeFragment2.chartToggleGroup = (MaterialButtonToggleGroup) view.findViewById(R.id.network_toggle_group);
        homeFragment2.networkChartView = (NetworkChart) view.findViewById(R.id.network_chart);
        homeFragment2.firstStateLayout = (ConstraintLayout) view.findViewById(R.id.network_chart_header_layout);
        MaterialButtonToggleGroup materialButtonToggleGroup = homeFragment2.chartToggleGroup;
        if (materialButtonToggleGroup != null) {
            ToggleGroupSelectionListener selectionListener = new ToggleGroupSelectionListener(homeFragment2);
            // Registers the listener with the toggle group's listener set
            materialButtonToggleGroup.addOnButtonCheckedListener(selectionListener);
        }
        ViewGroup viewGroup3 = homeFragment2.firstStateLayout;
        if (viewGroup3 != null) {
            // The whole header layout opens the tooltip, and NetworkTooltipListener anchors it to
            // that layout.
            viewGroup3.setOnClickListener(new NetworkTooltipListener(homeFragment2, displayMetrics));
        }
        if (materialButton != null) {
            // The explore and share listeners are attached only when their buttons were found,
            // since findViewById yields null for ids that are missing.
            materialButton.setOnClickListener(new ExploreClickListener(homeFragment2));
        }
        if (materialButton4 != null) {
            materialButton4.setOnClickListener(new InviteShareClickListener(homeFragment2));
        }
        // Observing with the view lifecycle owner ties this subscription to the fragment's view,
        // so it ends when that view is destroyed. The observer receives the share, play and date
        // buttons along with the fallback, legend and divider views.
        homeFragment2.getHomeViewModel().getNetworkChartData().observe(homeFragment2.getViewLifecycleOwner(), new NetworkChartObserver(homeFragment2, view, materialButton4, appCompatTextView, materialButton5, linearLayoutCompat, constraintLayout, constraintLayout2, appCompatImageView, appCompatImageView2, appCompatTextView2, appCompatTextView3, materialButton2, materialButton3, appCompatImageButton, displayMetrics));
        // Unlike the calls above, these three have no null check and assume the back, next and
        // play buttons exist in the inflated layout.
        materialButton2.setOnClickListener(new ViewModelActionClickListener(homeFragment2));
        materialButton3.setOnClickListener(new RefreshDataClickListener(homeFragment2));
        // The play button reuses RetryClickListener, so each press launches a fresh
        // PlayPlaybackAction and does not cancel one already running.
        materialButton5.setOnClickListener(new RetryClickListener(homeFragment2));
    }
}
