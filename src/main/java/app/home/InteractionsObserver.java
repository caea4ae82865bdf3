/*
 * Renders the list of daily interaction counts on the home screen. The last list element is taken
 * as the current day and fills the summary titles. Every element then becomes one labelled chart
 * bar carrying its critical and total counts. Finally the real card replaces the loading shimmer.
 */
package app.home;

import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.os.LocaleListCompat;
import androidx.lifecycle.Observer;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.daldedex.novid.home.views.interactions.InteractionsChart;

import app.interactions.model.DailyInteraction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.format.TextStyle;

public final class InteractionsObserver implements Observer {
    public final HomeFragment fragment;

    public InteractionsObserver(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        HomeFragment homeFragment = this.fragment;
        List list = (List) obj;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(list, "dailyInteractions");
        // last throws NoSuchElementException on an empty list, so each emission needs at least one
        // day.
        DailyInteraction dailyInteraction = (DailyInteraction) CollectionsKt.last(list);
        TextView textView = homeFragment.thirdStateTitle;
        if (textView != null) {
            // The total count selects the plural form of the label, such as the singular form for
            // exactly one user.
            textView.setText(homeFragment.getResources().getQuantityString(R.plurals.home_interactions_graph_users_plural_label, dailyInteraction.totalInteractions));
        }
        TextView textView2 = homeFragment.firstStateTitle;
        if (textView2 != null) {
            // This shows the non-critical count: with 12 total and 3 critical it shows 9, while
            // the second title shows 3.
            textView2.setText(String.valueOf(dailyInteraction.totalInteractions - dailyInteraction.criticalInteractions));
        }
        TextView textView3 = homeFragment.toolbarSubtitleView;
        if (textView3 != null) {
            textView3.setText(homeFragment.getResources().getQuantityString(R.plurals.home_interactions_graph_users_plural_label, dailyInteraction.criticalInteractions));
        }
        TextView textView4 = homeFragment.secondStateTitle;
        if (textView4 != null) {
            textView4.setText(String.valueOf(dailyInteraction.criticalInteractions));
        }
        // Pre-sized to the list's length, because a List is a Collection and the default of 10 is
        // not used.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int i2 = i + 1;
            // A negative index means the counter wrapped, which is reported as an overflow instead
            // of being used.
            if (i >= 0) {
                DailyInteraction dailyInteraction2 = (DailyInteraction) next;
                // Short weekday name in the user's primary locale
                String displayName = dailyInteraction2.date.getDayOfWeek().getDisplayName(TextStyle.SHORT,
                        (Build.VERSION.SDK_INT >= 24 ? LocaleListCompat.wrap(LocaleList.getDefault()) : LocaleListCompat.create(Locale.getDefault()))
                        .get(0));
                // Only the final element is flagged. In a seven-day list, index 6 gets true and
                // indexes 0 to 5 get false.
                boolean isLast = true;
                if (i != CollectionsKt.getLastIndex(list)) {
                    isLast = false;
                }
                Intrinsics.stringPlus("interaction: ", dailyInteraction2);
                int criticalCount = dailyInteraction2.criticalInteractions;
                int totalCount = dailyInteraction2.totalInteractions;
                Intrinsics.checkNotNullExpressionValue(displayName, "dayOfWeekString");
                // Each bar keeps the original DailyInteraction alongside its counts and weekday
                // label.
                arrayList.add(new InteractionsChart.ValueWithLabel(criticalCount, totalCount, displayName, isLast, dailyInteraction2));
                i = i2;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        InteractionsChart interactionsChart = homeFragment.interactionsChartView;
        if (interactionsChart != null) {
            interactionsChart.setData(arrayList);
        }
        ViewGroup viewGroup = homeFragment.interactionsCardContainer;
        // Shown only after the chart has its data, replacing the shimmer placeholder.
        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        FrameLayout frameLayout = homeFragment.interactionsShimmerContainer;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
    }
}
