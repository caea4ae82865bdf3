package com.daldedex.novid.home.views.network;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.NovidApplication;
import com.daldedex.novid.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.analytics.NovidApi;
import app.chart.network.NetworkChartRepository;
import app.network.chart.NetworkBarView;
import backend.Backend;

/**
 * The home screen of a registered user (onboarding finished, permissions granted) against the
 * backend replacement, with readers for its network chart card.
 */
final class NetworkCardScreen {

    final Backend backend;
    final Application app;
    final SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    MainActivity activity;

    NetworkCardScreen() throws Exception {
        backend = new Backend(0);
        backend.start();
        NovidApi.Companion.setBaseUrl(backend.getBaseUrl());
        // The chart repository is a process-wide singleton; each test's app gets a new one.
        NetworkChartRepository.Companion.setInstance(null);
        app = RuntimeEnvironment.getApplication();
        prefs = ((NovidApplication) app).getEncryptedPrefs();
        prefs.edit().putBoolean("finishedOnboarding", true).apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECORD_AUDIO);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /** Registers the app's user with the backend, as onboarding does. */
    NetworkCardScreen registered() {
        NovidApi.Companion.getInstance().registerUser(prefs);
        return this;
    }

    /**
     * Starts MainActivity and waits until the network card shows a date. The card then pauses at
     * the shown frame, an action held back like the manual ones: the clock runs until nothing is
     * left pending on the main looper and play is enabled.
     */
    NetworkCardScreen launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.network_chart_date_header) != null && date().length() > 0);
        onClockUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()
                && view(R.id.network_chart_play_button).isEnabled());
        return this;
    }

    void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds, for at most 20 s of real time. */
    void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Lets the given time pass on the main looper's clock. */
    void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main looper's clock run, 100 ms a step, until the condition holds, for at most 6 s.
     * Manual actions are held back 1.5 s by HomeViewModel; a bar animation takes 1 s.
     */
    void onClockUntil(Condition condition) {
        for (int waited = 0; !condition.holds(); waited += 100) {
            if (waited > 6000) throw new AssertionError("not reached on the clock");
            pass(100);
        }
    }

    /** Clicks a view and lets the clock run until the card shows the given date, and the bars settle. */
    void clickUntilDate(int id, String date) {
        click(id);
        onClockUntil(() -> date.equals(date()));
        pass(1000);
    }

    /** The card's text for the day of a frame's time. */
    static String day(String frameTime) {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                .format(OffsetDateTime.parse(frameTime).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String date() {
        return text(R.id.network_chart_date_header);
    }

    /** The value shown over each bar of the chart, left to right. */
    List<String> barValues() {
        ViewGroup wrapper = view(R.id.network_chart).findViewById(R.id.constraint_chart_wrapper);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            View child = wrapper.getChildAt(i);
            if (child instanceof NetworkBarView) {
                values.add(((NetworkBarView) child).getValueText().getText().toString());
            }
        }
        return values;
    }

    /** The legend entries shown under the chart, each as its total and its label. */
    List<String> legendLabels() {
        ViewGroup legend = view(R.id.network_chart_legend_container);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++) {
            View row = legend.getChildAt(i);
            for (int cell : new int[] {R.id.first_cell, R.id.second_cell}) {
                View entry = row.findViewById(cell);
                if (entry != null && entry.getVisibility() == View.VISIBLE) {
                    labels.add(((TextView) entry.findViewById(R.id.count)).getText() + " "
                            + ((TextView) entry.findViewById(R.id.info_text)).getText());
                }
            }
        }
        return labels;
    }

    /** The text of the window on top (a tooltip's), or null when it holds no text. */
    String topWindowText() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return firstText(windows.get(windows.size() - 1));
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
