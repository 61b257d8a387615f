package com.galvalio.mytvonline.activities.xc.fragment;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.xc.XCSeasonActivity;
import com.galvalio.mytvonline.activities.xc.XCSeriesInfoActivity;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;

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

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.item;
import static com.galvalio.mytvonline.AppTestSupport.started;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static com.galvalio.mytvonline.activities.xc.fragment.VodXCFragmentTest.click;
import static com.galvalio.mytvonline.activities.xc.fragment.VodXCFragmentTest.pin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12/J14: XC series from the home menu (SeriesXCFragment), the series info screen (XCSeriesInfoActivity), and the Favorite/History/Lock lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class SeriesXCFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    static SeriesXCFragment series(HomeActivity home) {
        return (SeriesXCFragment) AppTestSupport.menu(home, "Series");
    }

    static XCSeriesInfoActivity info(HomeActivity home, SeriesXCFragment series, String name) {
        item(series.requireView().findViewById(R.id.recycler_vod), R.id.txt_name, name).performClick();
        return started(home, XCSeriesInfoActivity.class);
    }

    @Test
    public void seriesShowTheListAndThePanelAndOpenTheInfoScreen() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        SeriesXCFragment series = series(home);
        assertEquals("All(3)", text(series, R.id.txt_current_category));
        assertEquals(Arrays.asList("Robot Pals", "Northern Lights", "Hospital Row"), texts(series.requireView().findViewById(R.id.recycler_vod), R.id.txt_name));
        assertEquals("Robot Pals", text(series, R.id.txt_name));
        assertEquals("Two robots learn something new every day.", text(series, R.id.txt_description));
        assertEquals("2021", text(series, R.id.txt_year));

        XCSeriesInfoActivity info = info(home, series, "Northern Lights");
        assertEquals("Northern Lights", text(info, R.id.txt_name));
        assertEquals("A family hotel in the far north keeps its secrets.", text(info, R.id.txt_description));
        assertEquals("Eva Lind", text(info, R.id.txt_director));
        assertEquals("2020", text(info, R.id.txt_year));
        info.findViewById(R.id.btn_trailer).performClick();
        assertEquals("http://www.youtube.com/watch?v=n0rThErNLts", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.btn_fav).performClick();
        assertTrue(GetRealmModels.getSeriesByName(info, "Northern Lights").isIs_favorite());
        info.findViewById(R.id.btn_lock).performClick();
        assertTrue(GetRealmModels.getSeriesByName(info, "Northern Lights").isIs_lock());
        info.findViewById(R.id.btn_lock).performClick(); // unlocking asks for the PIN
        AppTestSupport.pin(info.getSupportFragmentManager(), "4321", "fragment_lock");
        assertEquals(info.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(GetRealmModels.getSeriesByName(info, "Northern Lights").isIs_lock());

        info.findViewById(R.id.btn_play).performClick();
        Intent seasons = shadowOf(info).getNextStartedActivity();
        assertEquals(XCSeasonActivity.class.getName(), seasons.getComponent().getClassName());
        assertEquals("Northern Lights", seasons.getStringExtra("series_name"));
    }

    @Test
    public void theFavoriteHistoryAndLockListsHoldWhatTheSeriesScreensSet() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        SeriesXCFragment series = series(home);
        RecyclerView list = series.requireView().findViewById(R.id.recycler_vod);
        XCSeriesInfoActivity info = info(home, series, "Hospital Row");
        info.findViewById(R.id.btn_fav).performClick();
        info.findViewById(R.id.btn_lock).performClick();
        info.findViewById(R.id.btn_play).performClick();
        XCSeasonActivity seasons = started(info, XCSeasonActivity.class);
        RecyclerView episodes = seasons.findViewById(R.id.episode_list);
        waitUntil("the episodes", () -> episodes.getChildCount() > 0);
        episodes.getChildAt(0).performClick(); // watching an episode puts the series in History
        assertEquals("XCSeriesPlayActivity", shadowOf(seasons).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));

        click(series, R.id.btn_fav);
        assertEquals("Favorite(1)", text(series, R.id.txt_current_category));
        assertEquals(Arrays.asList("Hospital Row"), texts(list, R.id.txt_name));
        click(series, R.id.btn_history);
        assertEquals("History(1)", text(series, R.id.txt_current_category));
        assertEquals(Arrays.asList("Hospital Row"), texts(list, R.id.txt_name));
        click(series, R.id.btn_search); // on History the search button clears it
        ((DialogFragment) series.getChildFragmentManager().findFragmentByTag("fragment_clear")).requireView().findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("History(0)", text(series, R.id.txt_current_category));
        assertEquals(0, GetRealmModels.getSeriesFromRealm(home, Constants.recent_id, "", "").size());

        click(series, R.id.btn_lock);
        pin(series, "0000");
        assertEquals("Lock (1)", text(series, R.id.txt_current_category));
        assertEquals(Arrays.asList("Hospital Row"), texts(list, R.id.txt_name));
        item(list, R.id.txt_name, "Hospital Row").performClick(); // a locked series asks for the PIN before it opens
        pin(series, "0000");
        assertEquals("Hospital Row", text(started(home, XCSeriesInfoActivity.class), R.id.txt_name));
    }

    @Test
    public void theFocusedSeriesInfoAskedAfterTheAppIsLeftIsDropped() {
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class, connectXC(server.url(), "home", "home-2024")).setup();
        RecyclerView list = series(host.get()).requireView().findViewById(R.id.recycler_vod);
        waitUntil("the series", () -> list.getChildCount() > 0);
        host.pause().stop().destroy(); // left before the focus has rested half a second
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
