package com.galvalio.mytvonline.activities.stalker;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.fragment.VodNewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.asked;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.movies;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J18: searching the movies of the current category from the movies list's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The search screen from the movies list's category at this position (its portal id given), with this text typed (the search starts two seconds after typing). */
    private SearchActivity search(int category, String id, String typed) {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        VodNewFragment movies = movies(home);
        ((RecyclerView) movies.getView().findViewById(R.id.recycler_category)).getChildAt(category).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        movies.getView().findViewById(R.id.btn_search).performClick();
        SearchActivity search = (SearchActivity) next(home);
        ((EditText) search.findViewById(R.id.et_search)).setText(typed);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the portal's answer", () -> asked(server, "action=get_ordered_list", "category=" + id, "search=" + typed)
                && !search.findViewById(R.id.progress_bar).isShown());
        return search;
    }

    @Test
    public void aResultFromACategoryOpensTheMoviesInfo() {
        SearchActivity search = search(1, "10", "harbour"); // Action: the portal's second category, after All
        RecyclerView grid = search.findViewById(R.id.search_grid);
        assertEquals(Arrays.asList("Harbour Chase"), texts(grid, R.id.txt_name));
        grid.getChildAt(0).performClick();
        assertEquals("Harbour Chase", ((TextView) ((StalkerMovieInfoActivity) next(search)).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void aNewSearchWithNoResultClearsTheLastResults() {
        SearchActivity search = search(1, "10", "harbour");
        ((EditText) search.findViewById(R.id.et_search)).setText("zebra");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the portal's answer", () -> asked(server, "action=get_ordered_list", "search=zebra") && !search.findViewById(R.id.progress_bar).isShown());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.search_grid)).getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithNoResultShowsNoMovie() {
        SearchActivity search = search(0, "*", "zebra");
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.search_grid)).getAdapter().getItemCount());
    }
}
