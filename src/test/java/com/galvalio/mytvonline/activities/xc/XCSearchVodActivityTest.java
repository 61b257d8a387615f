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
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J13: searching the movies of a category (XCSearchVodActivity, from the Movies list's search button). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class XCSearchVodActivityTest {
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
        AppTestSupport.menu(home, "Movies").requireView().findViewById(R.id.btn_search).performClick();
        XCSearchVodActivity search = started(home, XCSearchVodActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("CHASE");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the search waits for typing to pause
        RecyclerView results = search.findViewById(R.id.search_grid);
        assertEquals(Arrays.asList("Harbour Chase"), texts(results, R.id.txt_name));

        item(results, R.id.txt_name, "Harbour Chase").performClick();
        XCMovieInfoActivity info = started(search, XCMovieInfoActivity.class);
        waitUntil("the movie's details", () -> text(info, R.id.txt_description).length() > 0);
        assertEquals("Harbour Chase", text(info, R.id.txt_name));
        assertEquals("Ana Ruiz", text(info, R.id.txt_director));
    }
}
