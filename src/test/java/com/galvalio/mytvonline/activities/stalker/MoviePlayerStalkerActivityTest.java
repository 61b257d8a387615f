package com.galvalio.mytvonline.activities.stalker;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.fragment.VodNewFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PositionModel;
import com.galvalio.mytvonline.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.arrow;
import static com.galvalio.mytvonline.AppTestSupport.asked;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.movies;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: playing a movie from its info: the portal's link, the stand-in's stream in ExoPlayer, the OSD, resuming, errors. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerStalkerActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Play on the info of the list's focused movie, and the player it starts. */
    private static MoviePlayerStalkerActivity play(HomeActivity home) {
        home.getWindow().getDecorView().findFocus().performClick();
        StalkerMovieInfoActivity info = (StalkerMovieInfoActivity) next(home);
        info.findViewById(R.id.btn_play).performClick();
        return (MoviePlayerStalkerActivity) next(info);
    }

    private static String playing(MoviePlayerStalkerActivity player) {
        waitUntil("a stream", () -> player.player != null && player.player.getCurrentMediaItem() != null);
        return player.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static DialogFragment dialog(MoviePlayerStalkerActivity player, String tag) {
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Lets the stand-in's stream play for this long (the device's clock). */
    private static void idleUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        waitUntil(what, condition);
    }

    @Test
    public void playAsksThePortalForTheLinkAndPlaysItsStream() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        movies(home);
        MoviePlayerStalkerActivity player = play(home);
        assertEquals(server.url() + "/media/vod/2013.ts", playing(player));
        assertTrue(asked(server, "/portal.php?type=vod&action=create_link&cmd=/media/file_2013.mpg"));
        waitUntil("set_played and the log", () -> asked(server, "type=vod&action=set_played&video_id=2013") && asked(server, "type=stb&action=log", "id=2013"));
        idleUntil("the movie playing", () -> player.player.isPlaying());
        assertEquals("Office Hours", text(dialog(player, "fragment_alert").getView(), R.id.txt_name));
    }

    @Test
    public void onALoadPhpPortalTheMoviesFileIsAskedFirst() {
        HomeActivity home = home(connect(server.htmlUrl() + "/stalker_portal/c/"));
        movies(home);
        MoviePlayerStalkerActivity player = play(home);
        assertEquals(server.htmlUrl() + "/media/vod/2013.ts", playing(player));
        assertTrue(asked(server, "/stalker_portal/server/load.php?type=vod&action=get_ordered_list", "movie_id=2013"));
        assertTrue(asked(server, "/stalker_portal/server/load.php?type=vod&action=create_link", "cmd=/media/file_2013.mpg"));
    }

    @Test
    public void theOsdGoesToTheNextAndPreviousMovieAndOffersTheTracks() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        movies(home);
        MoviePlayerStalkerActivity player = play(home);
        playing(player);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        dialog(player, "fragment_alert").getView().findViewById(R.id.image_next).performClick();
        waitUntil("the next movie", () -> playing(player).endsWith("/media/vod/2004.ts"));
        assertEquals("Borrowed Time", text(dialog(player, "fragment_alert").getView(), R.id.txt_name));
        dialog(player, "fragment_alert").getView().findViewById(R.id.image_previous).performClick();
        waitUntil("the previous movie", () -> playing(player).endsWith("/media/vod/2013.ts"));

        idleUntil("the stream's tracks", () -> player.player.isPlaying());
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        dialog(player, "fragment_alert").getView().findViewById(R.id.image_audio).performClick();
        RecyclerView languages = dialog(player, "fragment_audio").getView().findViewById(R.id.language_list);
        assertEquals("None", texts(languages, R.id.txt_language).get(0)); // the blank stream has no audio track
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        dialog(player, "fragment_alert").getView().findViewById(R.id.image_subtitle).performClick();
        assertEquals("No Subtitle", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingSavesThePositionAndTheNextStartOffersToResume() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        movies(home);
        MoviePlayerStalkerActivity player = play(home);
        playing(player);
        idleUntil("a minute of the movie", () -> player.player.getCurrentPosition() >= 60000);
        press(player, KeyEvent.KEYCODE_BACK);
        dialog(player, "fragment_exit").getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(player.isFinishing());
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(player);
        PositionModel saved = prefs.getSharedPreferencePositionModel(prefs.getSharedPreferenceUserId() + "media_position").get(0);
        assertEquals("Office Hours", saved.getName());
        assertTrue(saved.getTime() >= 60000);

        MoviePlayerStalkerActivity again = play(home);
        playing(again);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.resume_playback_from_last_position) + " (" + Utils.milliSecondsToTimer(saved.getTime()) + ")", text(resume.getWindow().getDecorView(), R.id.txt_position));
        resume.findViewById(R.id.btn_ok).performClick();
        idleUntil("the saved position", () -> again.player.getCurrentPosition() >= saved.getTime());
    }

    @Test
    public void aStreamThatFailsShowsTheErrorDialog() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        VodNewFragment vod = movies(home);
        arrow(home, KeyEvent.KEYCODE_DPAD_LEFT);
        RecyclerView categories = vod.getView().findViewById(R.id.recycler_category);
        categories.getChildAt(texts(categories, R.id.txt_category_name).indexOf("Documentary")).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("the documentaries", () -> ((TextView) vod.getView().findViewById(R.id.txt_current_category)).getText().toString().equals("Documentary(4)"));
        for (int i = 0; i < 4; i++) arrow(home, KeyEvent.KEYCODE_DPAD_RIGHT); // back to the list, then to Lost Reel, whose file the storage lacks
        MoviePlayerStalkerActivity player = play(home);
        idleUntil("the error dialog", () -> player.getSupportFragmentManager().findFragmentByTag("fragment_error") != null);
        assertTrue(asked(server, "/media/vod/2024.ts"));
        dialog(player, "fragment_error").getView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(player.isFinishing());
    }
}
