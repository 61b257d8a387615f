package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.dialogfragment.ConnectingErrorDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowLiveInfoDlgFragment;
import com.galvalio.mytvonline.fragment.LiveFragment;
import com.galvalio.mytvonline.models.PlayListModel;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5-J8: connecting to a Stalker portal, the home screen with its menu and live TV, and refreshing from the menu. */
@RunWith(RobolectricTestRunner.class)
public class ConnectingActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The portal as the portal chooser leaves it (added, marked last), then ConnectingActivity until it starts the next screen. */
    private Intent connect(String url) {
        PlayListModel portal = new PlayListModel();
        portal.setName("Home");
        portal.setDomain(url);
        portal.setIs_stalker(true);
        portal.setIs_last(true);
        GetRealmModels.addModelToRealm(RuntimeEnvironment.getApplication(), portal);
        GetRealmModels.checkLastModelInRealm(RuntimeEnvironment.getApplication(), portal);
        ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class).setup().get();
        assertEquals("Connecting to Home", ((TextView) connecting.findViewById(R.id.txt_connecting)).getText().toString());
        AppTestSupport.waitUntil("the end of connecting", () -> connecting.isFinishing()
                || connecting.getSupportFragmentManager().findFragmentByTag("fragment_alert") != null);
        if (!connecting.isFinishing()) { // the error dialog: OK as a user
            ConnectingErrorDlgFragment error = (ConnectingErrorDlgFragment) connecting.getSupportFragmentManager().findFragmentByTag("fragment_alert");
            assertEquals(connecting.getString(R.string.error_msg), ((TextView) error.getView().findViewById(R.id.textView)).getText().toString());
            error.getView().findViewById(R.id.btn_error).performClick();
        }
        return shadowOf(connecting).getNextStartedActivity();
    }

    /** HomeActivity as ConnectingActivity starts it, once its first screen (live TV) plays the first channel. */
    private HomeActivity home(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        StyledPlayerView player = live(home).getView().findViewById(R.id.player_view);
        AppTestSupport.waitUntil("the channel's stream", () -> player.getPlayer() != null);
        return home;
    }

    private static LiveFragment live(HomeActivity home) {
        return (LiveFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static void press(HomeActivity home, int key) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    @Test
    public void connectingOpensHomeWithTheMenuAndLiveTv() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the channel's OSD
        ShowLiveInfoDlgFragment osd = (ShowLiveInfoDlgFragment) live(home).getChildFragmentManager().findFragmentByTag("fragment_info");
        assertEquals("1   World News 24", ((TextView) osd.getView().findViewById(R.id.txt_name)).getText().toString());

        press(home, KeyEvent.KEYCODE_DPAD_CENTER); // out of full screen: the channel list
        assertEquals(Arrays.asList("World News 24", "City News"), texts(live(home).getView().findViewById(R.id.channel_list), R.id.channel_name).subList(0, 2));
        press(home, KeyEvent.KEYCODE_DPAD_LEFT); // the categories
        assertEquals(Arrays.asList("Add Group", "All", "Favorites", "Recently Viewed", "Lock", "News", "Sports"),
                texts(live(home).getView().findViewById(R.id.category_list), R.id.txt_category_name).subList(0, 7));
        press(home, KeyEvent.KEYCODE_MENU);
        assertEquals(Arrays.asList("Live TV", "Movies", "Series", "Refresh", "Record", "Connections", "Settings", "Exit"),
                texts(home.findViewById(R.id.menu_list), R.id.txt_menu));
    }

    @Test
    public void aPortalAnsweringOnlyAtLoadPhpConnects() {
        HomeActivity home = home(connect(server.htmlUrl() + "/stalker_portal/c/"));
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("World News 24", texts(live(home).getView().findViewById(R.id.channel_list), R.id.channel_name).get(0));
    }

    @Test
    public void aPortalThatDoesNotKnowTheMacRefusesIt() throws Exception {
        StandInServer other = StandInServer.start(); // this device is not activated there
        try {
            Intent intent = connect(other.portalUrl("Stand-in TV"));
            assertEquals(SelectPortalActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(GetRealmModels.getLastPlayListModel(RuntimeEnvironment.getApplication()) == null);
        } finally {
            other.stop();
        }
    }

    @Test
    public void refreshFromTheMenu() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        press(home, KeyEvent.KEYCODE_MENU);
        RecyclerView menu = home.findViewById(R.id.menu_list);
        menu.getChildAt(texts(menu, R.id.txt_menu).indexOf("Refresh")).performClick();
        AppTestSupport.waitUntil("the refresh", () -> home.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
