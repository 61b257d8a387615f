package com.galvalio.mytvonline.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.deviceMac;
import static com.galvalio.mytvonline.AppTestSupport.dialog;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.live;
import static com.galvalio.mytvonline.AppTestSupport.names;
import static com.galvalio.mytvonline.AppTestSupport.ok;
import static com.galvalio.mytvonline.AppTestSupport.openCategory;
import static com.galvalio.mytvonline.AppTestSupport.pin;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.row;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J10, J16, J22: live TV on a Stalker portal, from HomeActivity as the remote and clicks drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp") // a TV screen
public class LiveFragmentTest {
    private StandInServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        home = home(connect(server.portalUrl("Stand-in TV")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aClickPlaysAChannelAndTheRemoteZaps() {
        press(home, KeyEvent.KEYCODE_DPAD_CENTER); // out of full screen: the channel list
        RecyclerView channels = live(home).getView().findViewById(R.id.channel_list);
        ok(home, channels.getChildAt(1)); // City News
        playing("102");
        ok(home, channels.getChildAt(1)); // the playing channel again: full screen, with its OSD
        idle(500);
        assertEquals("2   City News", osdName());

        press(home, KeyEvent.KEYCODE_CHANNEL_UP);
        idle(1000);
        playing("103");
        press(home, KeyEvent.KEYCODE_CHANNEL_DOWN);
        idle(1000);
        playing("102");

        press(home, KeyEvent.KEYCODE_2);
        press(home, KeyEvent.KEYCODE_5); // channel number 25
        assertEquals("History Plus", ((TextView) live(home).getView().findViewById(R.id.txt_name)).getText().toString());
        idle(2000);
        playing("125");

        press(home, KeyEvent.KEYCODE_LAST_CHANNEL);
        playing("102");
    }

    @Test
    public void leavingAndComingBackPlaysTheChannelAgain() {
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class, connect(server.portalUrl("Stand-in TV"))).setup();
        home = host.get();
        waitUntil("the first channel", () -> live(home).player != null);
        host.pause().stop(); // HOME
        assertNull(live(home).player); // released
        host.restart().start().resume(); // back to the app
        waitUntil("a new player", () -> live(home).player != null);
        playing("101");
    }

    @Test
    public void theSystemRecreatingTheScreenUnderTheOsdStartsLiveTVAgain() {
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class, connect(server.portalUrl("Stand-in TV"))).setup();
        waitUntil("the first channel", () -> live(host.get()).player != null);
        idle(500); // the OSD shown on starting
        assertNotNull(dialog(live(host.get()), "fragment_info"));
        host.recreate(); // a configuration change
        waitUntil("live TV again", () -> live(host.get()).player != null);
    }

    @Test
    public void infoHidesAndShowsTheOsd() { // how long it stays (osd_position) is SettingFragmentTest's
        idle(500); // the OSD shown on starting
        press(home, KeyEvent.KEYCODE_INFO);
        assertNull(dialog(live(home), "fragment_info"));
        press(home, KeyEvent.KEYCODE_INFO);
        assertEquals("1   World News 24", osdName());
    }

    @Test
    public void leftInFullScreenOpensTheChooserWhereAChannelIsPicked() {
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        DialogFragment chooser = dialog(live(home), "fragment_alert");
        row(chooser.getView().findViewById(R.id.category_list), R.id.txt_category_name, "Sports").performClick();
        RecyclerView channels = chooser.getView().findViewById(R.id.channel_list);
        assertEquals(Arrays.asList("Sports One", "Sports Two", "Football TV", "Tennis Channel", "Motor Sport"), names(channels, R.id.channel_name));
        row(channels, R.id.channel_name, "Football TV").performClick();
        playing("108");
        assertNull(dialog(live(home), "fragment_alert"));
    }

    @Test
    public void searchListsTheMatchingChannels() {
        press(home, KeyEvent.KEYCODE_SEARCH);
        EditText search = live(home).getView().findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("news");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idle();
        RecyclerView found = dialog(live(home), "fragment_alert").getView().findViewById(R.id.channel_list);
        assertEquals(Arrays.asList("World News 24", "City News"), names(found, R.id.channel_name));
        row(found, R.id.channel_name, "City News").performClick();
        playing("102");
    }

    @Test
    public void favouritesAndRecentlyViewed() {
        press(home, KeyEvent.KEYCODE_PROG_BLUE); // World News 24 becomes a favourite
        assertEquals(home.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        press(home, KeyEvent.KEYCODE_CHANNEL_UP);
        idle(1000);
        playing("102");
        assertEquals(Arrays.asList("World News 24"), channelsOf("Favorites"));
        assertEquals(new HashSet<>(Arrays.asList("World News 24", "City News")), new HashSet<>(channelsOf("Recently Viewed")));

        home = home(connect(server.portalUrl("Stand-in TV"))); // connecting again keeps the favourite
        assertEquals(Arrays.asList("World News 24"), channelsOf("Favorites"));

        idle(500); // back in full screen: the OSD's "Clear" empties the recent list
        RecyclerView history = dialog(live(home), "fragment_info").getView().findViewById(R.id.recycler_history);
        row(history, R.id.txt_name, home.getString(R.string.clear)).performClick();
        dialog(live(home), "fragment_clear").getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList(), channelsOf("Recently Viewed"));
    }

    @Test
    public void aLockedChannelPlaysOnlyWithThePin() {
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        RecyclerView channels = live(home).getView().findViewById(R.id.channel_list);
        channels.getChildAt(1).requestFocus(); // City News
        press(home, KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals(home.getString(R.string.locked_by_user), ShadowToast.getTextOfLatestToast());
        ok(home, channels.getChildAt(1));
        pin(live(home).getChildFragmentManager(), "1234", "fragment_channel_lock");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(live(home), "fragment_channel_lock"));
        pin(live(home).getChildFragmentManager(), "0000", "fragment_channel_lock");
        playing("102");
        assertNull(dialog(live(home), "fragment_channel_lock"));
    }

    @Test
    public void theLockAndAdultCategoriesAskThePin() {
        press(home, KeyEvent.KEYCODE_PROG_YELLOW); // World News 24 is locked
        openCategory(home, "Lock");
        pin(live(home).getChildFragmentManager(), "9999", "fragment_lock");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        pin(live(home).getChildFragmentManager(), "0000", "fragment_lock");
        assertEquals(Arrays.asList("World News 24"), names(live(home).getView().findViewById(R.id.channel_list), R.id.channel_name));

        ok(home, row(live(home).getView().findViewById(R.id.category_list), R.id.txt_category_name, "XXX"));
        pin(live(home).getChildFragmentManager(), "0000", "fragment_lock");
        assertEquals(Arrays.asList("Night Lounge", "Late Club", "After Dark"), names(live(home).getView().findViewById(R.id.channel_list), R.id.channel_name));
    }

    @Test
    public void theOsdPictureInPictureButtonMinimizes() {
        idle(500);
        dialog(live(home), "fragment_info").getView().findViewById(R.id.image_ptp).performClick();
        assertTrue(home.isInPictureInPictureMode());
    }

    @Test
    public void aPortalMessageShowsAndOkConfirmsIt() {
        server.sendMessage(deviceMac(), "Maintenance tonight from 2 am");
        idle(180000); // the watchdog asks every 3 minutes
        waitUntil("the message", () -> home.getSupportFragmentManager().findFragmentByTag("fragment_message") != null);
        DialogFragment message = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_message");
        assertEquals("Maintenance tonight from 2 am", ((TextView) message.getView().findViewById(R.id.txt_message)).getText().toString());
        message.getView().findViewById(R.id.btn_ok).performClick();
        waitUntil("the portal's confirmation", () -> server.message(deviceMac()) == null);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("fragment_message"));
    }

    // the player plays this channel's stream, and the portal was last told of it (itv set_last_id, stb log)
    private void playing(String id) {
        StyledPlayerView view = live(home).getView().findViewById(R.id.player_view);
        waitUntil("channel " + id, () -> last("set_last_id").contains("&id=" + id + "&") && last("log").contains("&id=" + id + "&")
                && view.getPlayer() != null && view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/media/live/" + id + ".ts"));
    }

    // the last request of the portal's access log with this action
    private String last(String action) {
        List<String> requests = server.requests;
        for (int i = requests.size() - 1; i >= 0; i--)
            if (requests.get(i).contains("&action=" + action + "&"))
                return requests.get(i);
        return "";
    }

    private List<String> channelsOf(String category) {
        openCategory(home, category);
        List<String> names = names(live(home).getView().findViewById(R.id.channel_list), R.id.channel_name);
        press(home, KeyEvent.KEYCODE_BACK); // back to the playing channel
        return names;
    }

    private String osdName() {
        return ((TextView) dialog(live(home), "fragment_info").getView().findViewById(R.id.txt_name)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
