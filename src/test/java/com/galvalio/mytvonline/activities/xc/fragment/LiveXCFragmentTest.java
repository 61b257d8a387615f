package com.galvalio.mytvonline.activities.xc.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.MultiViewNewActivity;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.RecordingInfoDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.pin;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static com.galvalio.mytvonline.AppTestSupport.xcLive;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4/J5/J8: live TV on an XC playlist (LiveXCFragment): the /live/ stream, zapping, the OSD, favourites, recent, the user's groups, PiP, the full-screen chooser, search, the PIN lock, recording and multi-view. */
@RunWith(RobolectricTestRunner.class)
public class LiveXCFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        NewTVApp.download_id = -1; // the app keeps it in a static field
        AppTestSupport.stopDeletingPlayLists(server);
    }

    /** The stream the live player plays now. */
    private static String playing(HomeActivity home) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // zapping waits a moment before it plays
        Player player = ((StyledPlayerView) xcLive(home).getView().findViewById(R.id.player_view)).getPlayer();
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static String osd(HomeActivity home) {
        DialogFragment osd = (DialogFragment) xcLive(home).getChildFragmentManager().findFragmentByTag("fragment_info");
        return ((TextView) osd.requireView().findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void theChannelPlaysItsLiveStreamAndZaps() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        String live = server.url() + "/live/home/home-2024/";
        assertEquals(live + "101.ts", playing(home));
        assertEquals("1   World News 24", osd(home));

        press(home, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(live + "102.ts", playing(home));
        press(home, KeyEvent.KEYCODE_1);
        press(home, KeyEvent.KEYCODE_2);
        assertEquals(live + "112.ts", playing(home)); // channel number 12
        press(home, KeyEvent.KEYCODE_LAST_CHANNEL);
        assertEquals(live + "102.ts", playing(home));
        press(home, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals(live + "101.ts", playing(home));
    }
    private static List<String> category(HomeActivity home, int pos) {
        RecyclerView categories = xcLive(home).getView().findViewById(R.id.category_list);
        ((LiveVerticalGridView) categories).setSelectedPosition(pos);
        shadowOf(getMainLooper()).idle();
        categories.getLayoutManager().findViewByPosition(pos).performClick();
        shadowOf(getMainLooper()).idle();
        return texts(xcLive(home).getView().findViewById(R.id.channel_list), R.id.channel_name);
    }

    @Test
    public void favouritesRecentAndPictureInPicture() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        press(home, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(home.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        playing(home); // the OSD
        xcLive(home).getChildFragmentManager().findFragmentByTag("fragment_info").requireView().findViewById(R.id.image_ptp).performClick();
        assertTrue(home.isInPictureInPictureMode());

        press(home, KeyEvent.KEYCODE_DPAD_CENTER); // out of full screen
        press(home, KeyEvent.KEYCODE_DPAD_LEFT); // the categories
        assertEquals(Arrays.asList("World News 24"), category(home, 2)); // Favorites
        assertEquals(Arrays.asList("World News 24"), category(home, 3)); // Recently Viewed
        assertEquals("Sports One", category(home, 6).get(0));
    }
    @Test
    public void theRecordKeyRecordsTheLiveStreamUntilStop() throws Exception {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        LiveXCFragment live = xcLive(home);
        press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertEquals(1, NewTVApp.download_id);
        String name = new SharedPreferenceHelper(home).getSharedPreferenceRecordedFiles().get(0).getFileName();
        assertEquals("World News 24.ts", name); // no programme guide loaded: the channel's name
        File file = new File(Function.getDeviceStoragePath() + "/pvr/" + name);
        AppTestSupport.waitUntil("the recorded stream", () -> file.length() >= 6016);

        press(home, KeyEvent.KEYCODE_CHANNEL_UP); // no zapping while recording
        assertTrue(live.getChildFragmentManager().findFragmentByTag("fragment_warning") != null);
        press(home, KeyEvent.KEYCODE_MEDIA_RECORD); // the recording's info, with Stop
        RecordingInfoDlgFragment info = (RecordingInfoDlgFragment) live.getChildFragmentManager().findFragmentByTag("fragment_recording");
        info.requireView().findViewById(R.id.ly_stop).performClick();
        assertEquals(-1, NewTVApp.download_id);

        byte[] served = new byte[6016];
        try (InputStream in = new URL(server.url() + "/live/home/home-2024/101.ts").openStream()) {
            new DataInputStream(in).readFully(served);
        }
        byte[] recorded = Files.readAllBytes(file.toPath());
        assertArrayEquals(served, Arrays.copyOf(recorded, served.length));
    }
    @Test
    public void aLockedChannelPlaysOnlyWithThePin() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        LiveXCFragment live = xcLive(home);
        String stream = server.url() + "/live/home/home-2024/";
        press(home, KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals(home.getString(R.string.locked_by_user), ShadowToast.getTextOfLatestToast());
        press(home, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(stream + "102.ts", playing(home));
        press(home, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals(stream + "102.ts", playing(home)); // World News 24 waits for the PIN
        pin(live.getChildFragmentManager(), "1234", "fragment_channel_lock");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        pin(live.getChildFragmentManager(), "0000", "fragment_channel_lock");
        assertEquals(stream + "101.ts", playing(home));

        press(home, KeyEvent.KEYCODE_PROG_YELLOW); // unlocking asks for the PIN too
        pin(live.getChildFragmentManager(), "0000", "fragment_channel_lock");
        assertEquals(home.getString(R.string.unlocked_by_user), ShadowToast.getTextOfLatestToast());
    }
    /** The rows of the full-screen chooser (ShowNormalDlgFragment), the one at pos clicked. */
    private static List<String> chooseChannel(LiveXCFragment live, int pos) {
        shadowOf(getMainLooper()).idle();
        RecyclerView channels = live.getChildFragmentManager().findFragmentByTag("fragment_alert").requireView().findViewById(R.id.channel_list);
        List<String> names = texts(channels, R.id.channel_name);
        channels.getLayoutManager().findViewByPosition(pos).performClick();
        return names;
    }

    @Test
    public void theFullScreenChooserAndSearchPlayTheChosenChannel() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        LiveXCFragment live = xcLive(home);
        String stream = server.url() + "/live/home/home-2024/";
        playing(home);
        press(home, KeyEvent.KEYCODE_DPAD_LEFT); // the chooser over the full-screen channel
        assertEquals("Business Channel", chooseChannel(live, 2).get(2));
        assertEquals(stream + "103.ts", playing(home));

        press(home, KeyEvent.KEYCODE_PROG_GREEN); // search
        EditText search = live.requireView().findViewById(R.id.et_search);
        search.setText("sport");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("Sports One", "Sports Two", "Motor Sport"), chooseChannel(live, 1));
        assertEquals(stream + "107.ts", playing(home));
    }
    private static String playing(Fragment player) {
        StyledPlayerView view = player.requireView().findViewById(R.id.player_view);
        return view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void multiViewPlaysTheChannelAndASecondOne() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        String stream = server.url() + "/live/home/home-2024/";
        press(home, 294); // the remote's multi-view key
        MultiViewNewActivity multi = (MultiViewNewActivity) AppTestSupport.next(home);
        shadowOf(getMainLooper()).idle();
        assertEquals(stream + "101.ts", playing(multi.getSupportFragmentManager().findFragmentById(R.id.exo_fragment1)));

        press(multi, KeyEvent.KEYCODE_MENU);
        ListView menu = multi.getSupportFragmentManager().findFragmentByTag("fragment_alert").requireView().findViewById(R.id.add_list);
        menu.performItemClick(menu.getChildAt(0), 0, 0); // Add screen, then its channel
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView channels = multi.getSupportFragmentManager().findFragmentByTag("fragment_channel").requireView().findViewById(R.id.channel_list);
        channels.getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(stream + "102.ts", playing(multi.getSupportFragmentManager().findFragmentById(R.id.exo_fragment2)));
    }
    @Test
    public void aGroupOfTheUsersOwnListsAndPlaysItsChannels() {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setSharedPreferenceUserId(server.url() + "home" + "home-2024"); // a group made in an earlier session (AddGroupFragment)
        prefs.setSharedPreferenceMyGroupCategory(Arrays.asList("Evening"));
        prefs.setSharedPreferenceMyGroupChannels("Evening", Arrays.asList("Sports Two", "Cinema Classics"));
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        press(home, KeyEvent.KEYCODE_DPAD_CENTER); // out of full screen
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Evening", texts(xcLive(home).requireView().findViewById(R.id.category_list), R.id.txt_category_name).get(5));
        assertEquals(Arrays.asList("Sports Two", "Cinema Classics"), category(home, 5));
        ((RecyclerView) xcLive(home).requireView().findViewById(R.id.channel_list)).getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(server.url() + "/live/home/home-2024/111.ts", playing(home));
    }
}
