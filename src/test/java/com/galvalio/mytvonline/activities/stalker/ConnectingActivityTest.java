package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.dialogfragment.ShowLiveInfoDlgFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.live;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.texts;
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
