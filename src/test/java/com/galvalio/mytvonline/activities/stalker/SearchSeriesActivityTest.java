package com.galvalio.mytvonline.activities.stalker;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.fragment.SeriesStalkerNewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the series list's search button: typed text asks the portal in the current category, a result opens the series' info. */
@RunWith(RobolectricTestRunner.class)
public class SearchSeriesActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedTextFindsASeriesOfTheCategoryThatOpensItsInfo() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        SeriesStalkerNewFragment series = AppTestSupport.series(home);
        ((RecyclerView) series.getView().findViewById(R.id.recycler_category)).getChildAt(1).performClick(); // Drama, after All
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        series.getView().findViewById(R.id.btn_search).performClick();
        SearchSeriesActivity search = (SearchSeriesActivity) next(home);
        ((EditText) search.findViewById(R.id.et_search)).setText("lights");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the search starts once typing pauses
        RecyclerView results = search.findViewById(R.id.search_grid);
        waitUntil("the results", () -> results.getChildCount() > 0);
        assertTrue(AppTestSupport.asked(server, "action=get_ordered_list", "category=30", "search=lights"));
        assertEquals(Collections.singletonList("Northern Lights"), texts(results, R.id.txt_name));
        results.getChildAt(0).performClick();
        assertEquals("Northern Lights", ((TextView) next(search).findViewById(R.id.txt_name)).getText().toString());
    }
}
