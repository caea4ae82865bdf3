/*
 * Binds one day's interaction counts and the states of the previous and next day buttons to views
 * that the breakdown fragment passes in at construction. The observer only holds references to a
 * title view, six count views and two buttons. Each onChanged call casts the emitted value and
 * rewrites every one of them from that value alone. The fragment is used only to load the
 * localized word shown for today, so the order and number of emissions do not matter to what ends
 * up on screen.
 */
package app.chart.breakdown;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.daldedex.novid.R;
import com.daldedex.novid.home.views.interactions.barpopup.InteractionsChartBreakdownFragment;
import com.google.android.material.button.MaterialButton;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fills the breakdown popup from each emitted DailyInteractionAndPageButtonInfo. Every view and both
 * buttons are rewritten on each value, so nothing from the previous day stays on screen.
 */
public final class BreakdownObserver implements Observer {
    /**
     * Used only for getString when the date matches the today placeholder, so it must still be
     * attached to a context when a value arrives.
     */
    public final InteractionsChartBreakdownFragment fragment;
    public final TextView titleView;
    public final AppCompatTextView dateView;
    public final AppCompatTextView likeCountView;
    public final AppCompatTextView commentCountView;
    public final AppCompatTextView replyCountView;
    public final AppCompatTextView retweetCountView;
    public final AppCompatTextView quoteCountView;
    /**
     * Driven by isPreviousButtonEnabled in onChanged.
     */
    public final MaterialButton hideButton;
    /**
     * Driven by isNextButtonEnabled in onChanged.
     */
    public final MaterialButton showButton;

    /**
     * The fragment is the second argument, between the title view and the date view. The
     * constructor stores references only and touches no view.
     */
    public BreakdownObserver(TextView titleView, InteractionsChartBreakdownFragment fragment, AppCompatTextView dateView, AppCompatTextView likeCountView, AppCompatTextView commentCountView, AppCompatTextView replyCountView, AppCompatTextView retweetCountView, AppCompatTextView quoteCountView, MaterialButton hideButton, MaterialButton showButton) {
        this.titleView = titleView;
        this.fragment = fragment;
        this.dateView = dateView;
        this.likeCountView = likeCountView;
        this.commentCountView = commentCountView;
        this.replyCountView = replyCountView;
        this.retweetCountView = retweetCountView;
        this.quoteCountView = quoteCountView;
        this.hideButton = hideButton;
        this.showButton = showButton;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        TextView titleView = this.titleView;
        Fragment fragment = this.fragment;
        TextView dateView = this.dateView;
        TextView likeCountView = this.likeCountView;
        TextView commentCountView = this.commentCountView;
        TextView replyCountView = this.replyCountView;
        TextView retweetCountView = this.retweetCountView;
        TextView quoteCountView = this.quoteCountView;
        Button hideButton = this.hideButton;
        Button showButton = this.showButton;
        // The cast comes before any view is written, so a value of another type throws
        // ClassCastException and leaves the whole popup unchanged.
        DailyInteractionAndPageButtonInfo dailyInteractionButtonInfo = (DailyInteractionAndPageButtonInfo) value;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // formatDate() is called once for the comparison and again for display. When it equals the
        // placeholder constant, the title shows R.string.today. Any other string is shown exactly
        // as returned.
        titleView.setText(Intrinsics.areEqual(dailyInteractionButtonInfo.formatDate(), "com.daldedex.novid.home.views.interactions.barpopup.TODAY_DATE_PLACEHOLDER") ? fragment.getString(R.string.today) : dailyInteractionButtonInfo.formatDate());
        // The six count views follow the fragment's order: ultrasound, Bluetooth and Wi-Fi, each
        // prolonged (confirmed) then brief (possible).
        dateView.setText(String.valueOf(dailyInteractionButtonInfo.dailyInteraction.confirmedUltrasound));
        // Each count is turned into text with String.valueOf and no number formatting, so a count
        // of 0 shows as "0" rather than a blank.
        likeCountView.setText(String.valueOf(dailyInteractionButtonInfo.dailyInteraction.possibleUltrasound));
        commentCountView.setText(String.valueOf(dailyInteractionButtonInfo.dailyInteraction.confirmedBluetooth));
        replyCountView.setText(String.valueOf(dailyInteractionButtonInfo.dailyInteraction.possibleBluetooth));
        retweetCountView.setText(String.valueOf(dailyInteractionButtonInfo.dailyInteraction.confirmedWifi));
        quoteCountView.setText(String.valueOf(dailyInteractionButtonInfo.dailyInteraction.possibleWifi));
        // A disabled button is INVISIBLE and keeps its space,
        // so the layout does not shift from day to day.
        if (dailyInteractionButtonInfo.isPreviousButtonEnabled) {
            // Enabled state and visibility are always set as a pair, so an INVISIBLE button also
            // refuses clicks.
            hideButton.setEnabled(true);
            hideButton.setVisibility(View.VISIBLE);
        } else {
            hideButton.setEnabled(false);
            hideButton.setVisibility(View.INVISIBLE);
        }
        if (dailyInteractionButtonInfo.isNextButtonEnabled) {
            showButton.setEnabled(true);
            showButton.setVisibility(View.VISIBLE);
            // Returning here stands in for an else branch, so the disable step below runs only
            // when the next button is off.
            return;
        }
        showButton.setEnabled(false);
        showButton.setVisibility(View.INVISIBLE);
    }
}
