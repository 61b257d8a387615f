package com.galvalio.mytvonline.activities.stalker;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.dialog.PositionDlg;
import com.galvalio.mytvonline.fragment.SeriesStalkerNewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.row;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: a series' Play lists its seasons and a season's episodes; an episode plays the portal's link for its number, the next at its end; the OSD's next/previous; resume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp") // a TV screen
public class SeriesStalkerPlayActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The series list, Northern Lights' info, Play, and the seasons once the portal has answered. */
    private static SeasonActivity seasons(HomeActivity home) {
        SeriesStalkerNewFragment series = AppTestSupport.series(home);
        ((RecyclerView) series.getView().findViewById(R.id.recycler_vod)).getChildAt(1).performClick();
        StalkerSeriesInfoActivity info = (StalkerSeriesInfoActivity) next(home);
        info.findViewById(R.id.btn_play).performClick();
        SeasonActivity season = (SeasonActivity) next(info);
        RecyclerView episodes = season.findViewById(R.id.episode_list);
        waitUntil("the seasons", () -> episodes.getChildCount() > 0);
        return season;
    }

    /** The episode numbers (series=) that the portal was asked links for, with this season's cmd, in order. */
    private List<String> episodesAsked(String cmd) {
        List<String> asked = new ArrayList<>();
        for (String request : server.requests) {
            Matcher m = Pattern.compile("type=vod&action=create_link.*&cmd=" + cmd + "&series=(\\d+)").matcher(request);
            if (m.find()) asked.add(m.group(1));
        }
        return asked;
    }

    @Test
    public void seasonsEpisodesAndTheEpisodesPlaying() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        SeasonActivity season = seasons(home);
        RecyclerView seasons = season.findViewById(R.id.season_list), episodes = season.findViewById(R.id.episode_list);
        assertEquals("2 Seasons", ((TextView) season.findViewById(R.id.txt_season_count)).getText().toString());
        assertEquals(Arrays.asList("Season 1", "Season 2"), texts(seasons, R.id.txt_name));
        assertEquals(6, episodes.getAdapter().getItemCount());
        seasons.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(8, episodes.getAdapter().getItemCount());
        assertEquals("Episode 3", ((TextView) episodes.getChildAt(2).findViewById(R.id.txt_name)).getText().toString());

        row(episodes, R.id.txt_name, "Episode 7").performClick();
        SeriesStalkerPlayActivity play = (SeriesStalkerPlayActivity) next(season);
        waitUntil("episode 7's stream", () -> server.requests.contains("/media/series/3001_2_7.ts"));
        assertEquals("Northern Lights", ((TextView) osd(play).findViewById(R.id.txt_name)).getText().toString());
        waitUntil("the end of the season", () -> { // each episode plays its 45 minutes and the next one starts
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
            return play.isFinishing();
        });
        assertEquals(Arrays.asList("7", "8"), episodesAsked("/media/file_3001_2.mpg"));

        SeriesStalkerNewFragment series = (SeriesStalkerNewFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        series.getView().findViewById(R.id.btn_history).performClick(); // the episode's series went to the history
        assertEquals("History(1)", ((TextView) series.getView().findViewById(R.id.txt_current_category)).getText().toString());
    }

    /** The episode's OSD (ShowEpisodeInfoStalkerDlgFragment), shown by DPAD_DOWN if it is not. */
    private static View osd(SeriesStalkerPlayActivity play) {
        if (play.getSupportFragmentManager().findFragmentByTag("fragment_alert") == null)
            press(play, KeyEvent.KEYCODE_DPAD_DOWN);
        return ((DialogFragment) play.getSupportFragmentManager().findFragmentByTag("fragment_alert")).requireView();
    }

    @Test
    public void theOsdsNextAndPreviousAndAnEpisodeLeftPartWayIsOfferedAndResumed() {
        SeasonActivity season = seasons(home(connect(server.portalUrl("Stand-in TV"))));
        RecyclerView episodes = season.findViewById(R.id.episode_list);
        episodes.getChildAt(2).performClick();
        SeriesStalkerPlayActivity play = (SeriesStalkerPlayActivity) next(season);
        waitUntil("episode 3's stream", () -> server.requests.contains("/media/series/3001_1_3.ts"));
        osd(play).findViewById(R.id.image_next).performClick();
        waitUntil("episode 4's stream", () -> server.requests.contains("/media/series/3001_1_4.ts"));
        osd(play).findViewById(R.id.image_previous).performClick();
        waitUntil("episode 3 again", () -> episodesAsked("/media/file_3001_1.mpg").equals(Arrays.asList("3", "4", "3")));

        waitUntil("the episode's length", () -> play.player != null && play.player.getDuration() == 2700000);
        osd(play).findViewById(R.id.image_forward).performClick(); // ten seconds on, then left
        press(play, KeyEvent.KEYCODE_BACK);
        ((DialogFragment) play.getSupportFragmentManager().findFragmentByTag("fragment_exit")).requireView().findViewById(R.id.btn_ok).performClick();

        episodes.getChildAt(2).performClick();
        SeriesStalkerPlayActivity again = (SeriesStalkerPlayActivity) next(season);
        waitUntil("the resume offer", () -> ShadowDialog.getLatestDialog() instanceof PositionDlg);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.resume_playback_from_last_position) + " (0:10)", ((TextView) resume.findViewById(R.id.txt_position)).getText().toString());
        resume.findViewById(R.id.btn_ok).performClick();
        assertEquals(10, again.player.getCurrentPosition() / 1000);
    }

    @Test
    public void anEpisodePlaysOnALoadPhpPortal() {
        HomeActivity home = home(connect(server.htmlUrl() + "/stalker_portal/c/"));
        SeasonActivity season = seasons(home);
        ((RecyclerView) season.findViewById(R.id.episode_list)).getChildAt(2).performClick();
        next(season);
        waitUntil("episode 3's stream", () -> server.requests.contains("/media/series/3001_1_3.ts"));
        assertEquals("3", episodesAsked("/media/file_3001_1.mpg").get(0));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/stalker_portal/server/load.php?type=vod&action=create_link")));
    }
}
