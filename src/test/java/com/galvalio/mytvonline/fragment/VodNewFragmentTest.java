package com.galvalio.mytvonline.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.StalkerMovieInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.arrow;
import static com.galvalio.mytvonline.AppTestSupport.asked;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.live;
import static com.galvalio.mytvonline.AppTestSupport.movies;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.pin;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J17: movies on a Stalker portal from the home menu's "Movies": categories, pages, filters and sort, favourites, history, lock. */
@RunWith(RobolectricTestRunner.class)
public class VodNewFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the list's answer: the current category's title, then the first movies shown. */
    private static RecyclerView shows(VodNewFragment vod, String category) {
        RecyclerView list = vod.getView().findViewById(R.id.recycler_vod);
        waitUntil(category, () -> text(vod.getView(), R.id.txt_current_category).equals(category));
        return list;
    }

    /** A dialog of the fragment: the row showing this text, clicked. */
    private static void choose(VodNewFragment vod, String tag, String row) {
        shadowOf(getMainLooper()).idle();
        RecyclerView list = ((DialogFragment) vod.getChildFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            View item = list.getLayoutManager().findViewByPosition(i);
            if (text(item, R.id.txt_name).equals(row)) {
                item.performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + row + " in " + tag);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void category(HomeActivity home, VodNewFragment vod, String name) {
        RecyclerView categories = vod.getView().findViewById(R.id.recycler_category);
        categories.getChildAt(texts(categories, R.id.txt_category_name).indexOf(name)).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void browseCategoriesPagesAndTheFocusedMoviesInfo() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        VodNewFragment vod = movies(home);
        RecyclerView list = shows(vod, "All(15)");
        assertEquals("Office Hours", texts(list, R.id.txt_name).get(0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the focused movie's info, from the portal's fields
        assertEquals("Office Hours", text(vod.getView(), R.id.txt_name));
        assertEquals("2023", text(vod.getView(), R.id.txt_year));
        assertEquals("Comedy", text(vod.getView(), R.id.txt_genre));
        assertEquals("01h 40m", text(vod.getView(), R.id.txt_duration));
        assertEquals("Two rivals share a desk and, slowly, more.", text(vod.getView(), R.id.txt_description));

        for (int i = 0; i < 14; i++) arrow(home, KeyEvent.KEYCODE_DPAD_RIGHT); // to the end of the first page: the next one
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 15);
        assertTrue(asked(server, "action=get_ordered_list", "category=*", "p=2"));

        for (int i = 0; i < 15; i++) arrow(home, KeyEvent.KEYCODE_DPAD_LEFT); // back to the first movie, then the categories
        assertEquals(Arrays.asList("All", "Action", "Comedy", "Documentary", "Adult"),
                texts(vod.getView().findViewById(R.id.recycler_category), R.id.txt_category_name));
        category(home, vod, "Comedy");
        shows(vod, "Comedy(5)");
        assertEquals(Arrays.asList("Office Hours", "Goats in Paris"), texts(list, R.id.txt_name).subList(0, 2));
        assertTrue(asked(server, "action=get_ordered_list", "category=11", "p=1"));
    }

    @Test
    public void filtersAndSortChangeTheRequestAndTheList() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        VodNewFragment vod = movies(home);
        RecyclerView list = shows(vod, "All(15)");
        click(vod.getView(), R.id.btn_sort);
        choose(vod, "fragment_sort_key", "Sort By Year");
        choose(vod, "fragment_year", "2019");
        shows(vod, "All(3)");
        assertTrue(asked(server, "action=get_ordered_list", "sortby=added", "years=2019"));
        assertEquals(Arrays.asList("Harbour Chase", "Stone and Steel"), texts(list, R.id.txt_name));

        click(vod.getView(), R.id.btn_sort);
        choose(vod, "fragment_sort_key", "Sort By Time");
        choose(vod, "fragment_sort", "By title");
        waitUntil("sorted by title", () -> asked(server, "sortby=name", "years=2019") && texts(list, R.id.txt_name).get(1).equals("Pizza Wars"));

        click(vod.getView(), R.id.btn_sort);
        choose(vod, "fragment_sort_key", "Sort By Genre");
        choose(vod, "fragment_genre", "History");
        shows(vod, "All(1)");
        assertEquals(Arrays.asList("Stone and Steel"), texts(list, R.id.txt_name));

        click(vod.getView(), R.id.btn_sort);
        choose(vod, "fragment_sort_key", "Sort By First Letter");
        choose(vod, "fragment_title", "H");
        shows(vod, "All(0)");
        assertTrue(asked(server, "sortby=name", "abc=H", "genre=History", "years=2019"));
    }

    @Test
    public void favouritesHistoryAndLockListTheMoviesOfThisUser() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        VodNewFragment vod = movies(home);
        RecyclerView list = shows(vod, "All(15)");
        click(vod.getView(), R.id.btn_fav);
        assertEquals("There is no favorite movies.", ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).performClick(); // Borrowed Time: its info, where it becomes a favourite, is played and locked
        StalkerMovieInfoActivity info = (StalkerMovieInfoActivity) next(home);
        click(info.getWindow().getDecorView(), R.id.btn_fav);
        click(info.getWindow().getDecorView(), R.id.btn_play);
        click(info.getWindow().getDecorView(), R.id.btn_lock);
        info.finish();

        click(vod.getView(), R.id.btn_fav);
        assertEquals("Favorite(1)", text(vod.getView(), R.id.txt_current_category));
        assertEquals(Arrays.asList("Borrowed Time"), texts(list, R.id.txt_name));
        click(vod.getView(), R.id.btn_history);
        assertEquals("History(1)", text(vod.getView(), R.id.txt_current_category));
        assertEquals(Arrays.asList("Borrowed Time"), texts(list, R.id.txt_name));
        click(vod.getView(), R.id.btn_lock);
        pin(vod.getChildFragmentManager(), "0000", "fragment_lock");
        assertEquals("Lock (1)", text(vod.getView(), R.id.txt_current_category));
        assertEquals(Arrays.asList("Borrowed Time"), texts(list, R.id.txt_name));
    }

    @Test
    public void aLockedMovieAndTheAdultCategoryAskForThePinAndRefuseAWrongOne() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        VodNewFragment vod = movies(home);
        shows(vod, "All(15)").getChildAt(0).performClick(); // Office Hours, locked from its info
        StalkerMovieInfoActivity info = (StalkerMovieInfoActivity) next(home);
        click(info.getWindow().getDecorView(), R.id.btn_lock);
        info.finish();

        press(home, KeyEvent.KEYCODE_BACK); // to live TV, and Movies again
        VodNewFragment again = movies(home);
        shows(again, "All(15)").getChildAt(0).performClick();
        pin(again.getChildFragmentManager(), "1234", "fragment_movie_lock");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        pin(again.getChildFragmentManager(), "0000", "fragment_movie_lock");
        assertEquals("Office Hours", ((TextView) ((StalkerMovieInfoActivity) next(home)).findViewById(R.id.txt_name)).getText().toString());

        arrow(home, KeyEvent.KEYCODE_DPAD_LEFT);
        category(home, again, "Adult");
        pin(again.getChildFragmentManager(), "9999", "fragment_lock");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("All(15)", text(again.getView(), R.id.txt_current_category));
        pin(again.getChildFragmentManager(), "0000", "fragment_lock");
        assertEquals(Arrays.asList("Midnight Suite"), texts(shows(again, "Adult(1)"), R.id.txt_name));
    }

    @Test
    public void theFocusedMoviesInfoComingAfterTheAppIsLeftIsDropped() {
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class, connect(server.portalUrl("Stand-in TV"))).setup();
        waitUntil("the first channel", () -> live(host.get()).player != null);
        movies(host.get());
        host.pause().stop().destroy(); // left before the focus has rested half a second
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
