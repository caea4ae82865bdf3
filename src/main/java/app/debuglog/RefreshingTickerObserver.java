/*
 * Updates a ticker view whenever an observed Integer count changes. The count is shown formatted
 * with the supplied DecimalFormat.
 */
package app.debuglog;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;
import com.robinhood.ticker.TickerView;

import java.text.DecimalFormat;

public final class RefreshingTickerObserver implements Observer {
    public final TickerView tickerView;
    public final SettingsFragment fragment;
    public final DecimalFormat decimalFormat;

    public RefreshingTickerObserver(TickerView tickerView, SettingsFragment settingsFragment, DecimalFormat decimalFormat) {
        this.tickerView = tickerView;
        this.fragment = settingsFragment;
        this.decimalFormat = decimalFormat;
    }

    @Override
    public final void onChanged(Object obj) {
        TickerView tickerView = this.tickerView;
        Fragment fragment = this.fragment;
        DecimalFormat decimalFormat = this.decimalFormat;
        // The emitted value is cast to Integer, so a non-Integer value throws ClassCastException.
        // For example, 1234 with a grouping pattern such as #,### shows as 1,234.
        Integer count = (Integer) obj;
        // A null count means the value is still being refreshed
        tickerView.setText(count == null ? fragment.getString(R.string.toolbar_description_refreshing) : decimalFormat.format(count));
    }
}
