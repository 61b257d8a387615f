package com.galvalio.mytvonline.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.LivePlayerActivity;
import com.galvalio.mytvonline.dialogfragment.ShowStalkerCatchInfoDlgFragment;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: DPAD_RIGHT on the channel list opens the channel's catch-up days and programmes; an archived one plays. */
@RunWith(RobolectricTestRunner.class)
public class StalkerEpgFragmentTest {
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
    public void anArchivedProgrammePlaysWithNextAndPrevious() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        StalkerEpgFragment catchUp = catchUp(home);
        assertEquals("1 World News 24", ((TextView) catchUp.getView().findViewById(R.id.channel_name)).getText().toString());
        RecyclerView days = catchUp.getView().findViewById(R.id.date_list);
        assertEquals(15, days.getAdapter().getItemCount());

        days.findViewHolderForAdapterPosition(6).itemView.performClick(); // yesterday: every programme is in the archive
        RecyclerView programmes = programmes(catchUp);
        String name = ((TextView) programmes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_program)).getText().toString();
        programmes.findViewHolderForAdapterPosition(0).itemView.performClick();

        ActivityController<LivePlayerActivity> host = Robolectric.buildActivity(LivePlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        LivePlayerActivity player = host.get();
        long hour = Long.parseLong(stream(player, "/media/archive/101_(\\d+)\\.ts").group(1));
        ShowStalkerCatchInfoDlgFragment osd = (ShowStalkerCatchInfoDlgFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals(name, ((TextView) osd.getView().findViewById(R.id.txt_program)).getText().toString());

        osd.getView().findViewById(R.id.image_next).performClick();
        stream(player, "/media/archive/101_" + (hour + 1) + "\\.ts");
        press(player, KeyEvent.KEYCODE_DPAD_CENTER); // the OSD again, on the next programme
        osd = (ShowStalkerCatchInfoDlgFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals(((TextView) programmes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_program)).getText().toString(),
                ((TextView) osd.getView().findViewById(R.id.txt_program)).getText().toString());
        osd.getView().findViewById(R.id.image_previous).performClick();
        stream(player, "/media/archive/101_" + hour + "\\.ts");

        press(player, KeyEvent.KEYCODE_DPAD_CENTER); // the OSD up, then a configuration change: it closes, OK shows it again
        host.recreate();
        shadowOf(getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("fragment_alert"));
        press(host.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        osd = (ShowStalkerCatchInfoDlgFragment) host.get().getSupportFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals(name, ((TextView) osd.getView().findViewById(R.id.txt_program)).getText().toString());
    }

    @Test
    public void aProgrammeWithoutArchiveCannotPlay() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        StalkerEpgFragment catchUp = catchUp(home);
        RecyclerView programmes = catchUp.getView().findViewById(R.id.epg_list);
        int last = programmes.getAdapter().getItemCount() - 1; // the day's last programme has not ended yet
        programmes.scrollToPosition(last);
        shadowOf(getMainLooper()).idle();
        programmes.findViewHolderForAdapterPosition(last).itemView.performClick();
        assertEquals(home.getString(R.string.program_cant_play), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theHtmlPortalAsksForTheMpgArchive() {
        HomeActivity home = home(connect(server.htmlUrl() + "/stalker_portal/c/"));
        StalkerEpgFragment catchUp = catchUp(home);
        ((RecyclerView) catchUp.getView().findViewById(R.id.date_list)).findViewHolderForAdapterPosition(6).itemView.performClick();
        programmes(catchUp).findViewHolderForAdapterPosition(0).itemView.performClick();
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        stream(player, "/media/archive/101_\\d+\\.ts");
        assertTrue(AppTestSupport.asked(server, "/stalker_portal/server/load.php", "type=tv_archive", "action=create_link", "cmd=auto /media/", ".mpg"));
    }

    /** DPAD_CENTER leaves full screen for the channel list, DPAD_RIGHT opens the first channel's catch-up (today's programmes). */
    private static StalkerEpgFragment catchUp(HomeActivity home) {
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        StalkerEpgFragment catchUp = (StalkerEpgFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        programmes(catchUp);
        return catchUp;
    }

    /** The programme list once all pages of the chosen day have arrived (a day has 23 to 25 hourly programmes). */
    private static RecyclerView programmes(StalkerEpgFragment catchUp) {
        RecyclerView programmes = catchUp.getView().findViewById(R.id.epg_list);
        AppTestSupport.waitUntil("the day's programmes", () -> catchUp.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && programmes.getAdapter().getItemCount() >= 23 && programmes.getChildCount() > 0);
        return programmes;
    }

    /** Waits until the player plays a stream whose path matches. */
    private static Matcher stream(LivePlayerActivity activity, String path) {
        StyledPlayerView view = activity.findViewById(R.id.player_view);
        Matcher[] m = new Matcher[1];
        AppTestSupport.waitUntil("the stream " + path, () -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null
                && (m[0] = Pattern.compile(path + "$").matcher(view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString())).find());
        return m[0];
    }
}
