package com.galvalio.mytvonline.activities.xc.fragment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.LivePlayerActivity;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static com.galvalio.mytvonline.AppTestSupport.xcLive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: a channel's programmes by day and catch-up (XCEpgFragment, get_simple_data_table), played from /timeshift/ in LivePlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class XCEpgFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    /** RIGHT on the full-screen channel: its programmes, once they arrive. */
    private static RecyclerView programmes(HomeActivity home) {
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        XCEpgFragment epg = (XCEpgFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        RecyclerView list = epg.requireView().findViewById(R.id.epg_list);
        AppTestSupport.waitUntil("the programmes", () -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void anArchivedProgrammePlaysFromTheTimeshiftAndAComingOneIsRefused() throws Exception {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        RecyclerView list = programmes(home);
        int now = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.txt_live).getVisibility() == View.VISIBLE)
                now = list.getChildAdapterPosition(list.getChildAt(i));
        assertTrue("the programme on now is marked", now > 0);
        View coming = list.getLayoutManager().findViewByPosition(now + 1), past = list.getLayoutManager().findViewByPosition(now - 1);
        assertEquals(View.GONE, coming.findViewById(R.id.catch_image).getVisibility());
        coming.performClick();
        assertEquals(home.getString(R.string.program_cant_play), ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, past.findViewById(R.id.catch_image).getVisibility());
        String title = ((TextView) past.findViewById(R.id.txt_program)).getText().toString();
        past.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LivePlayerActivity> host = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
        LivePlayerActivity player = host.get();
        String url = ((StyledPlayerView) player.findViewById(R.id.player_view)).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.url()) + "/timeshift/home/home-2024/60/\\d{4}-\\d{2}-\\d{2}:\\d{2}-00/101\\.ts"));
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode()); // within the channel's archive
        shadowOf(getMainLooper()).idle();
        TextView osdTitle = player.getSupportFragmentManager().findFragmentByTag("fragment_alert").requireView().findViewById(R.id.txt_program);
        assertEquals(title, osdTitle.getText().toString());

        host.recreate(); // a configuration change under the OSD: it closes, OK shows it again
        shadowOf(getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("fragment_alert"));
        press(host.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(title, ((TextView) host.get().getSupportFragmentManager().findFragmentByTag("fragment_alert").requireView().findViewById(R.id.txt_program)).getText().toString());
    }

    @Test
    public void aChannelWithoutProgrammesShowsNoEpg() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        playRadioLoop(home);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppTestSupport.waitUntil("the answer", () -> "No Epg Available".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAnswerComingAfterTheAppIsLeftIsDropped() {
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class, connectXC(server.url(), "home", "home-2024")).setup();
        StyledPlayerView view = xcLive(host.get()).requireView().findViewById(R.id.player_view);
        AppTestSupport.waitUntil("the channel's stream", () -> view.getPlayer() != null);
        playRadioLoop(host.get());
        host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)); // the guide asks for its programmes
        host.get().getSupportFragmentManager().executePendingTransactions();
        host.pause().stop().destroy(); // and the user leaves before they come
        AppTestSupport.answered(server, "action=get_simple_data_table");
    }

    /** Out of full screen, the Music category, Radio Loop (no EPG id) played and full screen again. */
    private static void playRadioLoop(HomeActivity home) {
        press(home, KeyEvent.KEYCODE_DPAD_CENTER); // out of full screen
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        LiveVerticalGridView categories = xcLive(home).requireView().findViewById(R.id.category_list);
        categories.setSelectedPosition(9);
        shadowOf(getMainLooper()).idle();
        categories.getLayoutManager().findViewByPosition(9).performClick(); // Music
        shadowOf(getMainLooper()).idle();
        RecyclerView channels = xcLive(home).requireView().findViewById(R.id.channel_list);
        View radioLoop = channels.getLayoutManager().findViewByPosition(4);
        assertEquals("Radio Loop", ((TextView) radioLoop.findViewById(R.id.channel_name)).getText().toString()); // it has no EPG id
        radioLoop.performClick(); // plays it
        radioLoop.performClick(); // full screen
    }
}
