package com.galvalio.mytvonline.activities.xc.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.xc.XCMovieInfoActivity;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.item;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.started;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J10/J14: XC movies from the home menu (VodXCFragment): categories, sort, the focused movie's panel, the Favorite/History/Lock lists and the PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class VodXCFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    static VodXCFragment movies(HomeActivity home) {
        return (VodXCFragment) AppTestSupport.menu(home, "Movies");
    }

    static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // a category chosen in the category list (it loads after the list's half-second rest)
    static void category(VodXCFragment vod, String name) {
        item(vod.requireView().findViewById(R.id.recycler_category), R.id.txt_category_name, name).performClick();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    // the movies the XC server served at login, the adult ones aside
    static int served(HomeActivity home) {
        return GetRealmModels.getMoviesFromRealm(home, Constants.all_id, "", "").size();
    }

    static void pin(Fragment host, String pin) {
        AppTestSupport.pin(host.getChildFragmentManager(), pin, "fragment_lock", "fragment_movie_lock");
    }

    @Test
    public void moviesShowTheCategoriesTheSortAndTheFocusedMoviesInfo() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        VodXCFragment vod = movies(home);
        RecyclerView movies = vod.requireView().findViewById(R.id.recycler_vod);
        assertEquals("All(" + served(home) + ")", text(vod, R.id.txt_current_category));
        assertEquals("Action", text(vod, R.id.txt_next_category));
        assertEquals(Arrays.asList("Office Hours", "Borrowed Time", "Iron Valley", "Harbour Chase"), texts(movies, R.id.txt_name).subList(0, 4)); // newest first
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the focus rests half a second before the info is asked
        waitUntil("the focused movie's info", () -> !text(vod, R.id.txt_description).isEmpty());
        assertEquals("Two rivals share a desk and, slowly, more.", text(vod, R.id.txt_description));
        assertEquals("01:40:00", text(vod, R.id.txt_duration));
        assertEquals("2023", text(vod, R.id.txt_year));

        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Arrays.asList("All", "Action", "Comedy", "Documentary", "Adult"),
                texts(vod.requireView().findViewById(R.id.recycler_category), R.id.txt_category_name));
        category(vod, "Action");
        List<String> action = texts(movies, R.id.txt_name);
        assertEquals("Action(" + movies.getAdapter().getItemCount() + ")", text(vod, R.id.txt_current_category));
        assertEquals(Arrays.asList("Borrowed Time", "Iron Valley", "Harbour Chase"), action.subList(0, 3));
        assertFalse(action.contains("Office Hours"));

        click(vod, R.id.btn_sort);
        DialogFragment sort = (DialogFragment) vod.getChildFragmentManager().findFragmentByTag("fragment_sort_key");
        RecyclerView options = sort.requireView().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Sort By Added", "Sort By Number", "Sort By A-Z", "Sort By Z-A"), texts(options, R.id.txt_name));
        item(options, R.id.txt_name, "Sort By A-Z").performClick();
        shadowOf(getMainLooper()).idle();
        Collections.sort(action);
        assertEquals(action, texts(movies, R.id.txt_name));
    }

    @Test
    public void theFavoriteHistoryAndLockListsHoldWhatTheInfoScreenSet() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        VodXCFragment vod = movies(home);
        RecyclerView movies = vod.requireView().findViewById(R.id.recycler_vod);
        item(movies, R.id.txt_name, "Iron Valley").performClick();
        XCMovieInfoActivity info = started(home, XCMovieInfoActivity.class);
        for (int button : new int[]{R.id.btn_play, R.id.btn_fav, R.id.btn_lock})
            info.findViewById(button).performClick();
        info.finish();

        click(vod, R.id.btn_fav);
        assertEquals("Favorite(1)", text(vod, R.id.txt_current_category));
        assertEquals(Arrays.asList("Iron Valley"), texts(movies, R.id.txt_name));
        click(vod, R.id.btn_history);
        assertEquals("History(1)", text(vod, R.id.txt_current_category));
        assertEquals(Arrays.asList("Iron Valley"), texts(movies, R.id.txt_name));
        click(vod, R.id.btn_search); // on History the search button clears it
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) vod.getChildFragmentManager().findFragmentByTag("fragment_clear")).requireView().findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("History(0)", text(vod, R.id.txt_current_category));
        assertEquals(0, GetRealmModels.getMoviesFromRealm(home, Constants.recent_id, "", "").size());

        click(vod, R.id.btn_lock);
        pin(vod, "0000");
        assertEquals("Lock (1)", text(vod, R.id.txt_current_category));
        assertEquals(Arrays.asList("Iron Valley"), texts(movies, R.id.txt_name));
    }

    @Test
    public void theAdultCategoryALockedMovieAndTheLockListAskForThePinAndAWrongOneIsRefused() {
        HomeActivity home = xcHome(connectXC(server.url(), "home", "home-2024"));
        VodXCFragment vod = movies(home);
        RecyclerView movies = vod.requireView().findViewById(R.id.recycler_vod);
        item(movies, R.id.txt_name, "Iron Valley").performClick();
        started(home, XCMovieInfoActivity.class).findViewById(R.id.btn_lock).performClick();

        item(movies, R.id.txt_name, "Iron Valley").performClick();
        pin(vod, "1234");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        pin(vod, "0000");
        assertEquals("Iron Valley", text(started(home, XCMovieInfoActivity.class), R.id.txt_name));

        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        category(vod, "Adult");
        pin(vod, "1111");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("All(" + served(home) + ")", text(vod, R.id.txt_current_category));
        pin(vod, "0000");
        assertEquals("Adult(1)", text(vod, R.id.txt_current_category));
        assertEquals(Arrays.asList("Midnight Suite"), texts(movies, R.id.txt_name));

        click(vod, R.id.btn_lock);
        pin(vod, "9999");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("Adult(1)", text(vod, R.id.txt_current_category));
    }

    @Test
    public void theFocusedMoviesInfoComingAfterTheAppIsLeftIsDropped() {
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class, connectXC(server.url(), "home", "home-2024")).setup();
        RecyclerView movies = movies(host.get()).requireView().findViewById(R.id.recycler_vod);
        waitUntil("the movies", () -> movies.getChildCount() > 0);
        host.pause().stop().destroy(); // left before the focus has rested half a second
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppTestSupport.answered(server, "action=get_vod_info");
    }
}
