package com.galvalio.mytvonline.fragment;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.StalkerSeriesInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the home menu's Series on a Stalker portal: the portal's series by category, filtered and sorted, the focused one's info; the Lock list. */
@RunWith(RobolectricTestRunner.class)
public class SeriesStalkerNewFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks the row titled so in a list dialog (sort, first letter, genre, year) that the fragment shows under this tag. */
    private static void choose(SeriesStalkerNewFragment series, String tag, String title) {
        shadowOf(getMainLooper()).idle();
        RecyclerView list = ((DialogFragment) series.getChildFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.recycler_view);
        list.getChildAt(texts(list, R.id.txt_name).indexOf(title)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(SeriesStalkerNewFragment series, String category) {
        waitUntil(category, () -> text(series, R.id.txt_current_category).equals(category));
    }

    @Test
    public void browseFilterAndSortTheSeries() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        SeriesStalkerNewFragment series = AppTestSupport.series(home);
        RecyclerView grid = series.getView().findViewById(R.id.recycler_vod);
        assertEquals("All(3)", text(series, R.id.txt_current_category));
        assertEquals(Arrays.asList("Robot Pals", "Northern Lights"), texts(grid, R.id.txt_name).subList(0, 2)); // the latest added first
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the focused series' info
        assertEquals(Arrays.asList("Robot Pals", "2021", "Kids", "Two robots learn something new every day."),
                Arrays.asList(text(series, R.id.txt_name), text(series, R.id.txt_year), text(series, R.id.txt_genre), text(series, R.id.txt_description)));

        series.getView().findViewById(R.id.btn_sort).performClick();
        choose(series, "fragment_sort_key", "Sort By Time");
        choose(series, "fragment_sort", "By title");
        waitUntil("by title", () -> texts(grid, R.id.txt_name).get(0).equals("Hospital Row"));
        series.getView().findViewById(R.id.btn_sort).performClick();
        choose(series, "fragment_sort_key", "Sort By First Letter");
        choose(series, "fragment_title", "R");
        waitFor(series, "All(1)");
        assertEquals(Collections.singletonList("Robot Pals"), texts(grid, R.id.txt_name));

        RecyclerView categories = series.getView().findViewById(R.id.recycler_category); // another category drops the filters
        assertEquals(Arrays.asList("All", "Drama", "Kids"), texts(categories, R.id.txt_category_name));
        categories.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(series, "Drama(2)");
        assertEquals(Arrays.asList("Northern Lights", "Hospital Row"), texts(grid, R.id.txt_name));
        series.getView().findViewById(R.id.btn_sort).performClick();
        choose(series, "fragment_sort_key", "Sort By Genre");
        choose(series, "fragment_genre", "Medical");
        waitFor(series, "Drama(1)");
        assertEquals(Collections.singletonList("Hospital Row"), texts(grid, R.id.txt_name));
        series.getView().findViewById(R.id.btn_sort).performClick();
        choose(series, "fragment_sort_key", "Sort By Year");
        choose(series, "fragment_year", "2020");
        waitFor(series, "Drama(0)");
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void theLockListAndALockedSeriesAskForThePin() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        press(home, 292); // the remote's series key, from live TV
        SeriesStalkerNewFragment series = (SeriesStalkerNewFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        RecyclerView grid = series.getView().findViewById(R.id.recycler_vod);
        waitUntil("the series", () -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        StalkerSeriesInfoActivity info = (StalkerSeriesInfoActivity) next(home);
        info.findViewById(R.id.btn_lock).performClick(); // Northern Lights locked
        info.finish();

        series.getView().findViewById(R.id.btn_lock).performClick();
        EditText pin = pin(series, "fragment_lock");
        pin.setText("1234");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("All(3)", text(series, R.id.txt_current_category));
        pin.setText("0000");
        shadowOf(getMainLooper()).idle();
        assertEquals("Lock(1)", text(series, R.id.txt_current_category));
        assertEquals(Collections.singletonList("Northern Lights"), texts(grid, R.id.txt_name));

        grid.getChildAt(0).performClick(); // a locked series asks again before its info opens
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
        pin(series, "fragment_series_lock").setText("0000");
        assertEquals("Northern Lights", ((TextView) next(home).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void theFocusedSeriesInfoComingAfterTheAppIsLeftIsDropped() {
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class, connect(server.portalUrl("Stand-in TV"))).setup();
        waitUntil("the first channel", () -> AppTestSupport.live(host.get()).player != null);
        AppTestSupport.series(host.get());
        host.pause().stop().destroy(); // left before the focus has rested half a second
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static EditText pin(SeriesStalkerNewFragment series, String tag) {
        shadowOf(getMainLooper()).idle();
        return ((DialogFragment) series.getChildFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.et_pass);
    }
}
