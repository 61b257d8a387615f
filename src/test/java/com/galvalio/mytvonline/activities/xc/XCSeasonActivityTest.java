package com.galvalio.mytvonline.activities.xc;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.xc.fragment.SeriesXCFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandInServer;

import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.item;
import static com.galvalio.mytvonline.AppTestSupport.started;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static org.junit.Assert.assertEquals;

/** J12: a series' seasons and episodes (XCSeasonActivity, from get_series_info) and playing an episode (XCSeriesPlayActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class XCSeasonActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    /** The seasons screen of a series, opened from the Series list and its info screen's play button. */
    static XCSeasonActivity seasons(HomeActivity home, String name) {
        SeriesXCFragment series = (SeriesXCFragment) AppTestSupport.menu(home, "Series");
        item(series.requireView().findViewById(R.id.recycler_vod), R.id.txt_name, name).performClick();
        XCSeriesInfoActivity info = started(home, XCSeriesInfoActivity.class);
        info.findViewById(R.id.btn_play).performClick();
        XCSeasonActivity seasons = started(info, XCSeasonActivity.class);
        RecyclerView episodes = seasons.findViewById(R.id.episode_list);
        waitUntil("the episodes", () -> episodes.getChildCount() > 0);
        return seasons;
    }

    @Test
    public void theSeasonsListTheirEpisodesAndAnEpisodePlaysItsFile() {
        XCSeasonActivity seasons = seasons(xcHome(connectXC(server.url(), "home", "home-2024")), "Northern Lights");
        RecyclerView seasonList = seasons.findViewById(R.id.season_list), episodes = seasons.findViewById(R.id.episode_list);
        assertEquals("2 Seasons", text(seasons, R.id.txt_season_count));
        assertEquals(Arrays.asList("Season 1", "Season 2"), texts(seasonList, R.id.txt_name));
        assertEquals(6, episodes.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Northern Lights - S01E01", "Northern Lights - S01E02"), texts(episodes, R.id.txt_name).subList(0, 2));

        item(seasonList, R.id.txt_name, "Season 2").performClick();
        assertEquals(8, episodes.getAdapter().getItemCount());
        item(episodes, R.id.txt_name, "Northern Lights - S02E02").performClick();
        XCSeriesPlayActivity player = started(seasons, XCSeriesPlayActivity.class);
        assertEquals(server.url() + "/series/home/home-2024/30010202.mp4", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        DialogFragment osd = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals("Northern Lights", ((TextView) osd.requireView().findViewById(R.id.txt_name)).getText().toString());
        assertEquals("A family hotel in the far north keeps its secrets.", ((TextView) osd.requireView().findViewById(R.id.txt_description)).getText().toString());
    }
}
