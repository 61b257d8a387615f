package com.galvalio.mytvonline.activities.stalker;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.models.PlayListModel;
import com.galvalio.mytvonline.services.EpgDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: logging in to an XC playlist and loading it (ConnectingActivity, BaseActivity.goToPlayList), the refusals, Refresh, and the chooser's connect and delete. */
@RunWith(RobolectricTestRunner.class)
public class XCConnectingActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    @Test
    public void theLoginLoadsTheAccountAndOpensLiveTv() {
        Intent intent = connectXC(server.url(), "home", "home-2024");
        HomeActivity home = xcHome(intent);
        assertTrue(GetRealmModels.getLiveChannels(home).stream().anyMatch(c -> c.getName().equals("Radio Loop"))); // an XC-only channel
        assertTrue(GetRealmModels.getMoviesFromRealm(home, Constants.all_id, "", "").stream().anyMatch(m -> m.getName().equals("Harbour Chase")));
        assertTrue(GetRealmModels.getSeriesFromRealm(home, Constants.all_id, "", "").stream().anyMatch(m -> m.getName().equals("Northern Lights")));
        assertEquals(EpgDownloadService.class.getName(), shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
        press(home, KeyEvent.KEYCODE_MENU);
        assertEquals(Arrays.asList("Live TV", "Movies", "Series", "Refresh", "Record", "Connections", "Settings", "Exit"),
                texts(home.findViewById(R.id.menu_list), R.id.txt_menu));
    }
    @Test
    public void aWrongPasswordOrAnAccountNotActiveIsRefused() {
        for (String[] account : new String[][]{{"home", "wrong"}, {"lapsed", "lapsed-tv"}, {"barred", "barred-tv"}}) {
            Intent intent = connectXC(server.url(), account[0], account[1]);
            assertEquals(SelectPortalActivity.class.getName(), intent.getComponent().getClassName());
            assertNull(GetRealmModels.getLastPlayListModel(RuntimeEnvironment.getApplication()));
            if (!account[0].equals("home"))
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
            GetRealmModels.deleteModelFromRealm(RuntimeEnvironment.getApplication(), GetRealmModels.getPlayListModels(RuntimeEnvironment.getApplication()).get(0));
        }
    }

    @Test
    public void refreshFromTheMenuRunsTheChainAgain() {
        HomeActivity home = xcHome(connectXC(server.url(), "family", "family-tv"));
        assertEquals("unlimited", GetRealmModels.getLastPlayListModel(home).getExpire_date());
        press(home, KeyEvent.KEYCODE_MENU);
        RecyclerView menu = home.findViewById(R.id.menu_list);
        menu.getChildAt(texts(menu, R.id.txt_menu).indexOf("Refresh")).performClick();
        AppTestSupport.waitUntil("the refresh", () -> home.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static SelectPortalActivity chooser() {
        Activity main = AppTestSupport.startScreen();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return Robolectric.buildActivity(SelectPortalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View tile(Activity chooser) {
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) chooser.findViewById(R.id.playlist_recyclerview)).getLayoutManager().findViewByPosition(1);
    }

    private static void choose(SelectPortalActivity chooser, String tag, int option) {
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) chooser.getSupportFragmentManager().findFragmentByTag(tag);
        ((RecyclerView) dialog.requireView().findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(option).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void thePlaylistTileConnectsShowsTheExpiryAndIsDeleted() {
        PlayListModel playlist = new PlayListModel();
        playlist.setName("My XC");
        playlist.setDomain(server.url());
        playlist.setUsername("home");
        playlist.setPassword("home-2024");
        GetRealmModels.addModelToRealm(RuntimeEnvironment.getApplication(), playlist);
        SelectPortalActivity chooser = chooser();
        tile(chooser).performClick();
        choose(chooser, "fragment_alert", 0);
        Intent connecting = shadowOf(chooser).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), AppTestSupport.connecting(Robolectric.buildActivity(ConnectingActivity.class, connecting).setup().get()).getComponent().getClassName());

        chooser = chooser();
        View tile = tile(chooser);
        assertEquals("My XC", ((TextView) tile.findViewById(R.id.txt_name)).getText().toString());
        assertTrue(((TextView) tile.findViewById(R.id.txt_expired)).getText().toString().startsWith("Expire: 06.30.2027"));
        tile.performClick();
        choose(chooser, "fragment_alert", 2);
        choose(chooser, "fragment_delete", 0);
        assertEquals(1, ((RecyclerView) chooser.findViewById(R.id.playlist_recyclerview)).getAdapter().getItemCount());
        assertTrue(GetRealmModels.getPlayListModels(chooser).isEmpty());
    }
}
