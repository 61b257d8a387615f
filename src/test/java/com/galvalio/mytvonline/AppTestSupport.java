package com.galvalio.mytvonline;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.PanelUrl;
import com.galvalio.mytvonline.activities.stalker.ConnectingActivity;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.SelectPortalActivity;
import com.galvalio.mytvonline.activities.xc.fragment.LiveXCFragment;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.dialogfragment.ConnectingErrorDlgFragment;
import com.galvalio.mytvonline.fragment.LiveFragment;
import com.galvalio.mytvonline.fragment.SeriesStalkerNewFragment;
import com.galvalio.mytvonline.fragment.VodNewFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PlayListModel;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mukesh.OtpView;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in servers with this device activated, and waiting for the app's network answers. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in portal and panel, points the panel setting at it and activates this device's MAC. */
    public static StandInServer startServer() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // a device creates the manifest's providers at start; Robolectric doesn't
        StandInServer server = StandInServer.start();
        PanelUrl._panelUrl = server.panelUrl();
        server.activate(deviceMac());
        return server;
    }

    /** The start screen as the launcher opens it: the manifest's launcher intent. */
    public static MainActivity startScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    public static String deviceMac() {
        return new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).getSharedPreferenceMacAddress();
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive from other threads), at most 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The portal as the portal chooser leaves it (added, marked last), then ConnectingActivity until it starts the next screen. */
    public static Intent connect(String url) {
        PlayListModel portal = new PlayListModel();
        portal.setName("Home");
        portal.setDomain(url);
        portal.setIs_stalker(true);
        portal.setIs_last(true);
        GetRealmModels.addModelToRealm(RuntimeEnvironment.getApplication(), portal);
        GetRealmModels.checkLastModelInRealm(RuntimeEnvironment.getApplication(), portal);
        ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class).setup().get();
        assertEquals("Connecting to Home", ((TextView) connecting.findViewById(R.id.txt_connecting)).getText().toString());
        return connecting(connecting);
    }

    /** HomeActivity as ConnectingActivity starts it, once its first screen (live TV) plays the first channel. */
    public static HomeActivity home(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        StyledPlayerView player = live(home).getView().findViewById(R.id.player_view);
        waitUntil("the channel's stream", () -> player.getPlayer() != null);
        return home;
    }

    public static LiveFragment live(HomeActivity home) {
        return (LiveFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** A key pressed and released on the activity, as the remote sends it. */
    public static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of one view in each shown row of a list. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** The activity that this one started last, created as the system would from its intent. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown row of a list whose view (id) has this text, once the list is laid out. */
    public static View item(RecyclerView list, int id, String text) {
        shadowOf(getMainLooper()).idle();
        return list.getChildAt(texts(list, id).indexOf(text));
    }

    /** The PIN typed into the lock dialog (LockDlgFragment) that is shown under one of these tags. */
    public static void pin(FragmentManager fragments, String pin, String... tags) {
        shadowOf(getMainLooper()).idle();
        boolean shown = false;
        for (String tag : tags)
            if (fragments.findFragmentByTag(tag) != null) {
                ((OtpView) fragments.findFragmentByTag(tag).requireView().findViewById(R.id.et_pass)).setText(pin);
                shown = true;
            }
        if (!shown)
            fail("no PIN dialog under " + String.join(", ", tags));
        shadowOf(getMainLooper()).idle();
    }

    /** The device's part: runs the IntentServices the app has started (Robolectric only records them). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            Robolectric.buildIntentService((Class) Class.forName(intent.getComponent().getClassName()), intent).create().handleIntent();
    }

    /** The home menu's Series, as a user picks it, once the series fragment shows the portal's first page. */
    public static SeriesStalkerNewFragment series(HomeActivity home) {
        menu(home, home.getString(R.string.series));
        SeriesStalkerNewFragment series = (SeriesStalkerNewFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        RecyclerView grid = series.getView().findViewById(R.id.recycler_vod);
        waitUntil("the series of the first category", () -> grid.getChildCount() > 0);
        return series;
    }

    /** The activity that another one started last, created as the system would create it from the intent. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** MENU, then a click on the side menu's entry with this name (HomeActivity, SelectPortalActivity), and the fragment then shown. */
    public static Fragment menu(FragmentActivity activity, String name) {
        press(activity, KeyEvent.KEYCODE_MENU);
        RecyclerView menu = activity.findViewById(R.id.menu_list);
        menu.getChildAt(texts(menu, R.id.txt_menu).indexOf(name)).performClick();
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The home menu's Connections: the portal chooser as HomeActivity starts it. */
    public static SelectPortalActivity connections(HomeActivity home) {
        menu(home, "Connections");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectPortalActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectPortalActivity.class, intent).setup().get();
    }

    /** The home menu's "Movies", once VodNewFragment shows the movies of its first category. */
    public static VodNewFragment movies(HomeActivity home) {
        menu(home, "Movies");
        VodNewFragment vod = (VodNewFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        RecyclerView list = vod.getView().findViewById(R.id.recycler_vod);
        waitUntil("the movies", () -> list.getChildCount() > 0);
        return vod;
    }

    /** Whether the server was asked a request holding all these parts (its access log: path and decoded query). */
    public static boolean asked(StandInServer server, String... parts) {
        return server.requests.stream().anyMatch(r -> java.util.Arrays.stream(parts).allMatch(r::contains));
    }

    /** Runs the main looper until the server has been asked a request holding this part, then half a second more for its answer. */
    public static void answered(StandInServer server, String part) {
        waitUntil("the request " + part, () -> asked(server, part));
        long answered = System.currentTimeMillis() + 500;
        waitUntil("its answer", () -> System.currentTimeMillis() > answered);
    }

    /** An arrow key as Android delivers it: to the activity, and if the activity leaves it, the focus moves that way (the view root's part). */
    public static void arrow(Activity activity, int key) {
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key))) {
            int direction = key == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : key == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : key == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
            View focused = activity.getWindow().getDecorView().findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (next != null)
                next.requestFocus(direction);
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(getMainLooper()).idle();
    }

    /** The D-pad brings the focus to a view, OK clicks it. */
    public static void ok(Activity activity, View view) {
        view.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** The texts of a list's rows, once it is laid out. */
    public static List<String> names(RecyclerView list, int id) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(list, id);
    }

    /** The row of a list showing this text, the list scrolled down (or else up) to it as the D-pad does. */
    public static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < 20 && !names(list, id).contains(text); i++)
            list.scrollBy(0, (i < 10 ? 1 : -1) * list.getHeight() / 2);
        return list.getChildAt(texts(list, id).indexOf(text));
    }

    /** The dialog a fragment shows under this tag, or null. */
    public static DialogFragment dialog(Fragment parent, String tag) {
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Live TV out of full screen, left from the channel list to the categories, OK on one. */
    public static void openCategory(HomeActivity home, String name) {
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        ((RecyclerView) live(home).getView().findViewById(R.id.channel_list)).getChildAt(0).requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        ok(home, row(live(home).getView().findViewById(R.id.category_list), R.id.txt_category_name, name));
    }

    /** An XC playlist "Home XC" as the chooser leaves it (added, marked last), then ConnectingActivity until it starts the next screen. */
    public static Intent connectXC(String url, String username, String password) {
        PlayListModel playlist = new PlayListModel();
        playlist.setName("Home XC");
        playlist.setDomain(url);
        playlist.setUsername(username);
        playlist.setPassword(password);
        playlist.setIs_last(true);
        GetRealmModels.addModelToRealm(RuntimeEnvironment.getApplication(), playlist);
        GetRealmModels.checkLastModelInRealm(RuntimeEnvironment.getApplication(), playlist);
        return connecting(Robolectric.buildActivity(ConnectingActivity.class).setup().get());
    }

    /** Ends a test that added XC playlists: deletes them from Realm and stops the stand-ins. */
    public static void stopDeletingPlayLists(StandInServer server) {
        for (PlayListModel model : GetRealmModels.getPlayListModels(RuntimeEnvironment.getApplication()))
            GetRealmModels.deleteModelFromRealm(RuntimeEnvironment.getApplication(), model);
        server.stop();
    }

    /** ConnectingActivity until it starts the next screen: HomeActivity, or the chooser after OK on its error dialog. */
    public static Intent connecting(ConnectingActivity connecting) {
        waitUntil("the end of connecting", () -> connecting.isFinishing()
                || connecting.getSupportFragmentManager().findFragmentByTag("fragment_alert") != null);
        if (!connecting.isFinishing()) { // the error dialog: OK as a user
            ConnectingErrorDlgFragment error = (ConnectingErrorDlgFragment) connecting.getSupportFragmentManager().findFragmentByTag("fragment_alert");
            assertEquals(connecting.getString(R.string.error_msg), ((TextView) error.getView().findViewById(R.id.textView)).getText().toString());
            error.getView().findViewById(R.id.btn_error).performClick();
        }
        return shadowOf(connecting).getNextStartedActivity();
    }

    /** HomeActivity as ConnectingActivity starts it for an XC playlist, once its live TV (LiveXCFragment) plays the first channel. */
    public static HomeActivity xcHome(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        StyledPlayerView player = xcLive(home).getView().findViewById(R.id.player_view);
        waitUntil("the channel's stream", () -> player.getPlayer() != null);
        return home;
    }

    public static LiveXCFragment xcLive(HomeActivity home) {
        return (LiveXCFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The text a TextView shows, found by id under a view, an activity's content or a fragment's view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Fragment fragment, int id) {
        return text(fragment.requireView(), id);
    }
}
