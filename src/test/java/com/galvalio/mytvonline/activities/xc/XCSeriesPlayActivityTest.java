package com.galvalio.mytvonline.activities.xc;

import android.app.Dialog;
import android.view.KeyEvent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.item;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.started;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J12: the episode player (XCSeriesPlayActivity): the next episode at the end (the last one closes it), and the position kept per series, season and episode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class XCSeriesPlayActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    private static String playing(XCSeriesPlayActivity player) {
        return player.player.getCurrentMediaItem().localConfiguration.uri.getPath();
    }

    @Test
    public void theNextEpisodePlaysAtTheEndAndALeftEpisodeResumesWhereItWasLeft() {
        XCSeasonActivity seasons = XCSeasonActivityTest.seasons(xcHome(connectXC(server.url(), "home", "home-2024")), "Robot Pals");
        RecyclerView episodes = seasons.findViewById(R.id.episode_list);
        item(episodes, R.id.txt_name, "Robot Pals - S01E01").performClick();
        XCSeriesPlayActivity player = started(seasons, XCSeriesPlayActivity.class);
        waitUntil("the episode's length", () -> player.player.getDuration() == 660000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(661)); // the episode plays to its end
        waitUntil("the next episode", () -> playing(player).equals("/series/home/home-2024/30110102.mp4"));

        waitUntil("the episode's length", () -> player.player.getDuration() == 660000);
        press(player, KeyEvent.KEYCODE_DPAD_DOWN); // the OSD, then ten seconds on into episode 2
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_alert")).requireView().findViewById(R.id.image_forward).performClick();
        press(player, KeyEvent.KEYCODE_BACK);
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_exit")).requireView().findViewById(R.id.btn_ok).performClick();

        item(episodes, R.id.txt_name, "Robot Pals - S01E02").performClick();
        XCSeriesPlayActivity again = started(seasons, XCSeriesPlayActivity.class);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.resume_playback_from_last_position) + " (0:10)", ((TextView) resume.findViewById(R.id.txt_position)).getText().toString());
        resume.findViewById(R.id.btn_ok).performClick();
        assertEquals(10, again.player.getCurrentPosition() / 1000);
    }

    @Test
    public void theSeasonsLastEpisodeClosesThePlayerAtItsEnd() {
        XCSeasonActivity seasons = XCSeasonActivityTest.seasons(xcHome(connectXC(server.url(), "home", "home-2024")), "Robot Pals");
        AppTestSupport.row(seasons.findViewById(R.id.episode_list), R.id.txt_name, "Robot Pals - S01E12").performClick();
        XCSeriesPlayActivity player = started(seasons, XCSeriesPlayActivity.class);
        waitUntil("the episode's length", () -> player.player.getDuration() == 660000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(661)); // it plays to its end
        waitUntil("the player to close", player::isFinishing);
    }
}
