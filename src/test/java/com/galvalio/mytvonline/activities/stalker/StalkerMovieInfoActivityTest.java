package com.galvalio.mytvonline.activities.stalker;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.asked;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.movies;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17: a movie's info from the movies list, with its buttons. */
@RunWith(RobolectricTestRunner.class)
public class StalkerMovieInfoActivityTest {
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
    public void aMoviesInfoWithMoreInfoFavouriteAndPlay() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        RecyclerView list = movies(home).getView().findViewById(R.id.recycler_vod);
        list.getChildAt(0).performClick();
        StalkerMovieInfoActivity info = (StalkerMovieInfoActivity) next(home);
        assertEquals("Office Hours", text(info.getWindow().getDecorView(), R.id.txt_name));
        assertEquals("2023", text(info.getWindow().getDecorView(), R.id.txt_year));
        assertEquals("Comedy", text(info.getWindow().getDecorView(), R.id.txt_genre));
        assertEquals("Nina Roy", text(info.getWindow().getDecorView(), R.id.txt_director));
        assertEquals("01h 40m", text(info.getWindow().getDecorView(), R.id.txt_duration));
        assertEquals("Two rivals share a desk and, slowly, more.", text(info.getWindow().getDecorView(), R.id.txt_description));
        assertEquals(3.45f, ((MaterialRatingBar) info.findViewById(R.id.rating_bar)).getRating(), 0.05f);

        info.findViewById(R.id.btn_more).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment more = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("fragment_more");
        assertEquals("Office Hours", text(more.getView(), R.id.txt_name));
        assertEquals("Director: Nina Roy", text(more.getView(), R.id.txt_director));
        more.getView().findViewById(R.id.btn_ok).performClick();

        info.findViewById(R.id.btn_fav).performClick();
        waitUntil("the portal's favourite", () -> asked(server, "type=vod&action=set_fav&video_id=2013"));
        info.findViewById(R.id.btn_play).performClick();
        assertEquals(0, shadowOf(info).getNextStartedActivity().getIntExtra("movie_pos", -1));
    }
}
