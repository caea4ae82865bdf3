/*
 * Forwards a click on one chart bar to the chart's bar-click callback, passing the raw value of
 * the ValueWithLabel this listener was created for. Each bar gets its own instance holding that
 * value and the chart.
 */
package app.home.chart;

import android.view.View;

import com.daldedex.novid.home.views.interactions.InteractionsChart;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BarClickListener implements View.OnClickListener {
    public final InteractionsChart.ValueWithLabel value;
    public final InteractionsChart chart;

    public BarClickListener(InteractionsChart interactionsChart, InteractionsChart.ValueWithLabel valueWithLabel) {
        this.chart = interactionsChart;
        this.value = valueWithLabel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        InteractionsChart interactionsChart = this.chart;
        InteractionsChart.ValueWithLabel valueWithLabel = this.value;
        Intrinsics.checkNotNullParameter(interactionsChart, "this$0");
        Intrinsics.checkNotNullParameter(valueWithLabel, "$value");
        // The callback is read at click time, so one set after this listener was created is still
        // used.
        Function1 barClickListener = interactionsChart.getBarClickListener();
        if (barClickListener != null) {
            // When no callback is set, the click is ignored.
            barClickListener.invoke(valueWithLabel.getRawValue());
        }
    }
}
