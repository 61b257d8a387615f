package com.galvalio.mytvonline.activities.xc;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.item;
import static com.galvalio.mytvonline.AppTestSupport.started;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J13: searching the series of a category (XCSearchSeriesActivity, from the Series list's search button). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class XCSearchSeriesActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    @Test
    public void typedTextFiltersTheCategoryAndAResultOpensItsInfoScreen() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        AppTestSupport.menu(home, "Series").requireView().findViewById(R.id.btn_search).performClick();
        XCSearchSeriesActivity search = started(home, XCSearchSeriesActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("lights");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the search waits for typing to pause
        RecyclerView results = search.findViewById(R.id.search_grid);
        assertEquals(Arrays.asList("Northern Lights"), texts(results, R.id.txt_name));

        item(results, R.id.txt_name, "Northern Lights").performClick();
        XCSeriesInfoActivity info = started(search, XCSeriesInfoActivity.class);
        assertEquals("Northern Lights", text(info, R.id.txt_name));
        assertEquals("Eva Lind", text(info, R.id.txt_director));
    }
}
