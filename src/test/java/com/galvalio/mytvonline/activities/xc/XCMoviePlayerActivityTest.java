package com.galvalio.mytvonline.activities.xc;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.started;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the internal movie player (XCMoviePlayerActivity): its OSD's next, previous and tracks, the position saved on leaving and resumed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class XCMoviePlayerActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    private XCMoviePlayerActivity play(String name) {
        XCMovieInfoActivity info = XCMovieInfoActivityTest.info(xcHome(connectXC(server.url(), "home", "home-2024")), name);
        info.findViewById(R.id.btn_play).performClick();
        return started(info, XCMoviePlayerActivity.class);
    }

    private static String playing(XCMoviePlayerActivity player) {
        return player.player.getCurrentMediaItem().localConfiguration.uri.getPath();
    }

    // a button of the OSD, which a key (DOWN) brings up when it is hidden
    private static void osd(XCMoviePlayerActivity player, int button) {
        shadowOf(getMainLooper()).idle();
        if (player.getSupportFragmentManager().findFragmentByTag("fragment_alert") == null)
            press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_alert")).requireView().findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theOsdPlaysTheNextAndThePreviousMovieAndOffersTheTracks() {
        XCMoviePlayerActivity player = play("Harbour Chase"); // All, newest first: ... Iron Valley, Harbour Chase, Goats in Paris ...
        assertEquals("/movie/home/home-2024/2001.mp4", playing(player));
        osd(player, R.id.image_next);
        assertEquals("/movie/home/home-2024/2012.mp4", playing(player));
        osd(player, R.id.image_previous);
        osd(player, R.id.image_previous);
        assertEquals("/movie/home/home-2024/2002.mp4", playing(player));

        waitUntil("the movie's length", () -> player.player.getDuration() == 7020000);
        osd(player, R.id.image_audio); // the blank file has no audio track: only "None" to choose
        DialogFragment audio = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_audio");
        assertEquals("Audio Track", ((TextView) audio.requireView().findViewById(R.id.txt_name)).getText().toString());
        assertEquals(Arrays.asList("None"), texts(audio.requireView().findViewById(R.id.language_list), R.id.txt_language));
        osd(player, R.id.image_subtitle);
        assertEquals("No Subtitle", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWithHomeAndComingBackPlaysTheMovieAgain() {
        XCMovieInfoActivity info = XCMovieInfoActivityTest.info(xcHome(connectXC(server.url(), "home", "home-2024")), "Harbour Chase");
        info.findViewById(R.id.btn_play).performClick();
        ActivityController<XCMoviePlayerActivity> host = Robolectric.buildActivity(XCMoviePlayerActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        host.userLeaving().pause().stop(); // HOME
        assertNull(host.get().player);
        host.restart().start().resume(); // back to the app
        assertEquals("/movie/home/home-2024/2001.mp4", playing(host.get()));
    }

    @Test
    public void thePositionIsSavedOnLeavingAndOfferedToResumeNextTime() {
        XCMovieInfoActivity info = XCMovieInfoActivityTest.info(xcHome(connectXC(server.url(), "home", "home-2024")), "Office Hours");
        info.findViewById(R.id.btn_play).performClick();
        XCMoviePlayerActivity player = started(info, XCMoviePlayerActivity.class);
        waitUntil("the movie's length", () -> player.player.getDuration() == 6000000);
        osd(player, R.id.image_forward); // ten seconds on
        press(player, KeyEvent.KEYCODE_BACK);
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_exit")).requireView().findViewById(R.id.btn_ok).performClick();
        assertTrue(player.isFinishing());

        info.findViewById(R.id.btn_play).performClick();
        XCMoviePlayerActivity again = started(info, XCMoviePlayerActivity.class);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.resume_playback_from_last_position) + " (0:10)", ((TextView) resume.findViewById(R.id.txt_position)).getText().toString());
        resume.findViewById(R.id.btn_ok).performClick();
        assertEquals(10, again.player.getCurrentPosition() / 1000); // resumed at 0:10 (and playing on)
    }
}
