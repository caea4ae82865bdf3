/*
 * Finishes setting up the interactions card once asynchronous inflation completes. It attaches the
 * card to the fragment's container, finds the card's views and stores many of them in HomeFragment
 * fields. It wires tooltip listeners and the chart's bar click action. It also subscribes
 * observers to three of the view model's LiveData streams. Those observers use the fragment's view
 * lifecycle owner, so LiveData stops delivering to them once the fragment's view is destroyed.
 */
package app.home;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.daldedex.novid.home.views.interactions.InteractionsChart;
import com.google.android.material.button.MaterialButton;

public final class InteractionsCardBinder implements AsyncLayoutInflater.OnInflateFinishedListener {
    public final HomeFragment homeFragment;
    public final View rootView;

    public InteractionsCardBinder(HomeFragment homeFragment2, View view) {
        this.homeFragment = homeFragment2;
        this.rootView = view;
    }

    @Override
    public final void onInflateFinished(View interactionsCard, int i, ViewGroup viewGroup) {
        HomeFragment homeFragment2 = this.homeFragment;
        View view = this.rootView;
        ViewGroup viewGroup2 = homeFragment2.interactionsCardContainer;
        if (viewGroup2 != null) {
            // Attaching comes first because the lookups below search the stored root view, not the
            // inflated card, so the card's ids can be found there only after it sits in the tree
            // under that root.
            viewGroup2.addView(interactionsCard);
        }
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.graph_layout);
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) view.findViewById(R.id.daily_brief_interaction_info_button);
        AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) view.findViewById(R.id.prolonged_info_button);
        ConstraintLayout constraintLayout2 = (ConstraintLayout) view.findViewById(R.id.interactions_chart_header_layout);
        // Display metrics are read once here and shared by the tooltip listeners, which size
        // tooltips from the screen width.
        DisplayMetrics displayMetrics = homeFragment2.getResources().getDisplayMetrics();
        homeFragment2.interactionsChartView = (InteractionsChart) view.findViewById(R.id.interactions_chart);
        homeFragment2.secondStateLayout = (ConstraintLayout) view.findViewById(R.id.daily_brief_interactions_box);
        homeFragment2.thirdStateLayout = (ConstraintLayout) view.findViewById(R.id.daily_prolonged_interactions_box);
        homeFragment2.firstStateTitle = (AppCompatTextView) view.findViewById(R.id.daily_brief_interaction_count);
        homeFragment2.secondStateTitle = (AppCompatTextView) view.findViewById(R.id.prolonged_interaction_count);
        homeFragment2.thirdStateTitle = (AppCompatTextView) view.findViewById(R.id.daily_brief_interactions_users_text);
        homeFragment2.secondLegendTitle = (AppCompatTextView) view.findViewById(R.id.prolonged_interactions_users_text);
        AppCompatTextView appCompatTextView = (AppCompatTextView) view.findViewById(R.id.daily_brief_interaction_text);
        AppCompatTextView appCompatTextView2 = (AppCompatTextView) view.findViewById(R.id.prolonged_text);
        AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.daily_brief_dot);
        AppCompatImageView appCompatImageView2 = (AppCompatImageView) view.findViewById(R.id.prolonged_dot);
        // This is the button that BluetoothRestartClickListener later relabels and strips of its
        // listener.
        homeFragment2.firstActionButton = (MaterialButton) view.findViewById(R.id.restart_bt_button);
        homeFragment2.dashboardCardContainer = (ConstraintLayout) view.findViewById(R.id.bluetooth_restart_layout);
        homeFragment2.secondaryTitleView = (AppCompatTextView) view.findViewById(R.id.restart_bt_description);
        homeFragment2.thirdCardContainer = (ConstraintLayout) view.findViewById(R.id.enable_novid_layout);
        homeFragment2.thirdActionButton = (MaterialButton) view.findViewById(R.id.enable_novid_button);
        ViewGroup viewGroup3 = homeFragment2.secondStateLayout;
        // findViewById returns null when an id is absent from the tree, so each listener is
        // attached only to a view that was found.
        if (viewGroup3 != null) {
            viewGroup3.setOnClickListener(new DailyTotalTooltipListener(homeFragment2, appCompatImageButton, displayMetrics));
        }
        ViewGroup viewGroup4 = homeFragment2.thirdStateLayout;
        if (viewGroup4 != null) {
            viewGroup4.setOnClickListener(new Over30MinTooltipListener(homeFragment2, appCompatImageButton2, displayMetrics));
        }
        if (constraintLayout2 != null) {
            constraintLayout2.setOnClickListener(new InteractionsTooltipListener(homeFragment2, displayMetrics));
        }
        // The three observers are registered only after the fragment fields above are assigned. A
        // value delivered at once during observe therefore finds those fields already set.
        homeFragment2.getHomeViewModel().getStatusLive().observe(homeFragment2.getViewLifecycleOwner(), new InteractionsObserver(homeFragment2));
        homeFragment2.getHomeViewModel().getFeatureLive().observe(homeFragment2.getViewLifecycleOwner(), new ToggleVisibilityObserver(homeFragment2));
        OpenInfoPopupAction runnable = new OpenInfoPopupAction(homeFragment2);
        InteractionsChart interactionsChart = homeFragment2.interactionsChartView;
        if (interactionsChart != null) {
            // Bar clicks on the chart run OpenInfoPopupAction. It is set only when the chart view
            // was found.
            interactionsChart.setBarClickListener(runnable);
        }
        homeFragment2.getHomeViewModel().getSettingsLive().observe(homeFragment2.getViewLifecycleOwner(), new BluetoothStateObserver(homeFragment2));
    }
}
