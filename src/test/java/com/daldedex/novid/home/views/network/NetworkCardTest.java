/*
 * Exercises the home screen's network card against the fixed charts of the backend replacement.
 * Each test gets a new NetworkCardScreen in setUp, which starts the backend, points the app at it,
 * clears the chart repository singleton and grants permissions; tearDown destroys the activity and
 * stops the backend. Tests register and launch, which waits until the newest frame shows and play
 * is enabled again. They then page, play, toggle charts or open tooltips, running the main
 * looper's clock in steps so that held-back actions and bar animations finish before values are
 * read. The last test calls NetworkChart.setData directly, without the backend.
 */
package com.daldedex.novid.home.views.network;

import static com.daldedex.novid.home.views.network.NetworkCardScreen.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.daldedex.novid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.network.chart.InteractionNetwork;
import com.daldedex.novid.network.data.ChartLayoutJson;
import com.daldedex.novid.network.data.ChartLegendJson;


/**
 * The home screen's network card with the backend replacement's charts of four frames
 * (content.json: the first chart stacks data rows 0 and 1 in bars 0-3, the second shows row 2 in
 * bars 0-2, the third's row 3 holds only zeros).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCardTest {

    /**
     * Expected header texts, each formatted the way the card formats a frame's day in the local
     * zone, so the checks hold in any zone or locale.
     */
    private static final String SEP_1 = day("2021-09-01T12:00:00Z");
    private static final String SEP_2 = day("2021-09-02T12:00:00Z");
    private static final String SEP_3 = day("2021-09-03T12:00:00Z");
    private static final String SEP_4 = day("2021-09-04T12:00:00Z");

    private NetworkCardScreen screen;

    @Before
    public void setUp() throws Exception {
        // A new screen for each test, so each test gets its own backend and its own chart
        // repository.
        screen = new NetworkCardScreen();
    }

    @After
    public void tearDown() {
        // Stops the activity before the backend, so no backend outlives its test.
        screen.stop();
    }

    @Test
    public void cardShowsTheFirstChartsNewestFrame() throws Exception {
        screen.registered().launch();

        // Launch shows the newest of the four frames.
        assertEquals(SEP_4, screen.date());
        // A bar above the chart's maxHeight (100) shows the cap with a plus.
        assertEquals(Arrays.asList("11", "29", "100+", "18"), screen.barValues());
        // One legend entry per data row of the first chart, each with its total.
        assertEquals(Arrays.asList("137 Met directly", "31 Met through others"), screen.legendLabels());
        assertEquals(View.VISIBLE, screen.view(R.id.network_chart_container_layout).getVisibility());
        assertEquals(View.GONE, screen.view(R.id.network_chart_fallback_text_container).getVisibility());
        assertTrue(screen.view(R.id.network_chart_play_button).isEnabled());
    }

    @Test
    public void backAndNextPageThroughTheDates() throws Exception {
        screen.registered().launch();
        // The newest frame shows first: there is no next one.
        assertEquals(View.INVISIBLE, screen.view(R.id.network_chart_date_next_button).getVisibility());

        // clickUntilDate waits for the new date and then one second for the bars to animate, so
        // these are the values of the settled frame.
        screen.clickUntilDate(R.id.network_chart_date_back_button, SEP_3);
        assertEquals(Arrays.asList("4", "15", "35", "6"), screen.barValues());
        assertEquals(View.VISIBLE, screen.view(R.id.network_chart_date_next_button).getVisibility());

        screen.clickUntilDate(R.id.network_chart_date_back_button, SEP_2);
        screen.clickUntilDate(R.id.network_chart_date_back_button, SEP_1);
        // At the oldest frame, back is hidden.
        assertEquals(View.INVISIBLE, screen.view(R.id.network_chart_date_back_button).getVisibility());

        // Paging forward from the oldest frame shows the second frame's bars.
        screen.clickUntilDate(R.id.network_chart_date_next_button, SEP_2);
        assertEquals(Arrays.asList("8", "21", "52", "13"), screen.barValues());
    }

    @Test
    public void playStepsThroughEveryFrameToTheLast() throws Exception {
        screen.registered().launch();
        View play = screen.view(R.id.network_chart_play_button);

        screen.click(R.id.network_chart_play_button);
        List<String> shown = new ArrayList<>();
        // The dates shown while playing (play disabled), collected as the clock runs.
        screen.onClockUntil(() -> {
            // The clock advances 100 ms at a time and a frame stays up for several steps, so a
            // date is added only when it differs from the last one recorded; dates shown while
            // play is enabled are ignored.
            if (!play.isEnabled() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(screen.date()))) shown.add(screen.date());
            return !play.isEnabled() && SEP_4.equals(screen.date());
        });
        // Play starts at the oldest frame and shows each frame once, in order.
        assertEquals(Arrays.asList(SEP_1, SEP_2, SEP_3, SEP_4), shown);
        // One second lets the last frame's bars finish animating; they match what launch showed.
        screen.pass(1000);
        assertEquals(Arrays.asList("11", "29", "100+", "18"), screen.barValues());
        // At the last frame the card pauses, held back once like the manual actions, which enables play again.
        screen.pass(600);
        // Together the 1000 ms and 600 ms passed exceed the 1.5 s by which NetworkCardScreen's
        // notes say actions are held back.
        assertTrue(play.isEnabled());
    }

    @Test
    public void toggleShowsTheSecondChartAtTheShownDate() throws Exception {
        screen.registered().launch();
        screen.clickUntilDate(R.id.network_chart_date_back_button, SEP_3);

        // The toggle group's child with id 1 selects the second chart; the assertions below show
        // which one it is.
        screen.view(R.id.network_toggle_group).findViewById(1).performClick();
        screen.pass(1000);
        // Switching charts keeps the shown day.
        assertEquals(SEP_3, screen.date());
        // The second chart leaves out the first bar's value (showYou false).
        assertEquals(Arrays.asList("", "2", "1"), screen.barValues());
        // The second chart has a single legend row.
        assertEquals(Arrays.asList("8 Campus"), screen.legendLabels());
    }

    @Test
    public void aChartWithoutValuesShowsTheFallbackText() throws Exception {
        screen.registered().launch();

        // The third chart's data row holds only zeros.
        screen.view(R.id.network_toggle_group).findViewById(2).performClick();
        // A fallback card has no bars to animate, so 100 ms is enough before checking.
        screen.pass(100);
        assertEquals(View.VISIBLE, screen.view(R.id.network_chart_fallback_text_container).getVisibility());
        assertEquals("No office interactions yet", screen.text(R.id.network_chart_fallback_header));
        assertEquals("Nobody of your office was near you.", screen.text(R.id.network_chart_fallback_details));
        assertEquals(View.INVISIBLE, screen.view(R.id.network_chart_container_layout).getVisibility());
        // Without values there is nothing to play, so play is gone while share stays visible.
        assertEquals(View.GONE, screen.view(R.id.network_chart_play_button).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.network_chart_share_button).getVisibility());
    }

    @Test
    public void headerAndLegendOpenTheirTooltips() throws Exception {
        screen.registered().launch();

        screen.click(R.id.network_chart_header_layout);
        // The click idles the looper, so the header's tooltip window is already on top.
        assertEquals("People you met and people they met, by day.", screen.topWindowText());

        screen.view(R.id.network_chart_legend_container).findViewById(R.id.second_cell).performClick();
        // The legend cell's tooltip needs the clock to run briefly before its window is on top.
        screen.pass(100);
        assertEquals("People they met", screen.topWindowText());
    }

    @Test
    public void barsComeBackAfterAnEmptyFrameAndOneBarIsDrawn() throws Exception {
        screen.registered().launch();
        NetworkChart chart = screen.view(R.id.network_chart);

        chart.setData(network("other", 2));
        chart.setData(network("other", 0));
        // A frame with zero bars removes every bar.
        assertEquals(Collections.emptyList(), screen.barValues());
        chart.setData(network("other", 2));
        // After the empty frame, the bars are drawn again with the new values.
        assertEquals(Arrays.asList("5", "5"), screen.barValues());

        chart.setData(network("single", 1));
        // A frame with one bar for a new chart id draws exactly one.
        assertEquals(Arrays.asList("5"), screen.barValues());
    }

    /** A frame of the given chart whose bars each hold the value 5. */
    private static InteractionNetwork network(String chartId, int bars) {
        ChartLayoutJson layout = new ChartLayoutJson(chartId, chartId, true, false, "", "", "",
                Collections.emptyList(), Collections.emptyList(), null,
                Collections.singletonList(new ChartLegendJson(0, "#FFFFFF", "#000000", "row", "")));
        // The data is one single-value row per bar, each holding 5, so bars set the bar count and
        // 0 gives an empty list.
        return new InteractionNetwork(0, Collections.singletonList(layout), "day",
                Collections.nCopies(bars, Collections.singletonList(5)), true, true, true, false, false, false);
    }
}
