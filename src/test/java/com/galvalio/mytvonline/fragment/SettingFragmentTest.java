package com.galvalio.mytvonline.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.MainActivity;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.SelectPortalActivity;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.utils.Utils;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.live;
import static com.galvalio.mytvonline.AppTestSupport.menu;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the settings list from the home menu, each setting's dialog, and where the app reads the stored choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferenceHelper prefs = new SharedPreferenceHelper(app);

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SettingFragment settings(HomeActivity home) {
        menu(home, "Settings");
        return (SettingFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The rows of the settings list, each scrolled into view in turn. */
    private static List<View> rows(SettingFragment setting) {
        RecyclerView list = setting.getView().findViewById(R.id.setting_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            rows.add(list.getLayoutManager().findViewByPosition(i));
        }
        return rows;
    }

    /** Each setting as the list shows it: "name=value". */
    private static List<String> shown(SettingFragment setting) {
        List<String> shown = new ArrayList<>();
        for (View row : rows(setting))
            shown.add(text(row, R.id.txt_menu) + "=" + text(row, R.id.txt_sub));
        return shown;
    }

    private static View row(SettingFragment setting, String name) {
        for (View row : rows(setting))
            if (text(row, R.id.txt_menu).equals(name))
                return row;
        throw new AssertionError("no setting " + name);
    }

    private static String value(SettingFragment setting, String name) {
        return text(row(setting, name), R.id.txt_sub);
    }

    /** Clicks the setting, then the dialog's list entry with this text (the dialog's list of the given id). */
    private static void choose(SettingFragment setting, String name, String tag, int list, int text, String choice) {
        row(setting, name).performClick();
        shadowOf(getMainLooper()).idle();
        View dialog = tag != null ? ((DialogFragment) setting.getChildFragmentManager().findFragmentByTag(tag)).getView()
                : ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        RecyclerView items = dialog.findViewById(list);
        items.getChildAt(texts(items, text).indexOf(choice)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The parental PIN dialog: each PIN typed and OK pressed, in turn. */
    private static void changePin(SettingFragment setting, String... pins) {
        row(setting, "Parental control").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String pin : pins) {
            ((EditText) dialog.findViewById(R.id.et_pass)).setText(pin);
            dialog.findViewById(R.id.btn_ok).performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theListShowsEachSettingWithItsValueAndEachChoiceIsStored() {
        SettingFragment setting = settings(home(connect(server.portalUrl("Stand-in TV"))));
        assertEquals(Arrays.asList("Language=System language", "OSD time=10 seconds", "External player=Disable", "Hide live categories=",
                "Hide VOD categories=", "Hide series categories=", "Parental control=", "Auto start=Off", "Clear cache data="), shown(setting));

        choose(setting, "Language", "fragment_language", R.id.language_list, R.id.txt_language, "French");
        assertEquals("French", value(setting, "Language"));
        assertEquals("fr", Utils.getLanguageCode(app)); // the language the app asks TMDB for
        choose(setting, "External player", "fragment_external_player", R.id.external_player_list, R.id.txt_language, "VLC player");
        assertEquals("VLC player", value(setting, "External player"));
        assertEquals(1, prefs.getSharedPreferenceExternalPosition());
    }

    /** What the device does at boot: BOOT_COMPLETED to the manifest's receivers, and the activity they start, if any. */
    private Intent boot() {
        shadowOf((Application) app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        return shadowOf((Application) app).getNextStartedActivity();
    }

    @Test
    public void autoStartOnOpensTheAppAtBootAndOffDoesNot() {
        SettingFragment setting = settings(home(connect(server.portalUrl("Stand-in TV"))));
        choose(setting, "Auto start", null, R.id.auto_list, R.id.txt_language, "On");
        assertEquals("On", value(setting, "Auto start"));
        Intent started = boot();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        choose(setting, "Auto start", null, R.id.auto_list, R.id.txt_language, "Off");
        assertEquals("Off", value(setting, "Auto start"));
        assertNull(boot());
    }

    @Test
    public void theChoosersMenuOpensSettingsWithoutTheConnectedPortalsCategories() {
        MainActivity start = AppTestSupport.startScreen();
        press(start, KeyEvent.KEYCODE_ENTER);
        SelectPortalActivity chooser = Robolectric.buildActivity(SelectPortalActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        menu(chooser, "Settings");
        SettingFragment setting = (SettingFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals(Arrays.asList("Language=System language", "OSD time=10 seconds", "External player=Disable", "Parental control=",
                "Auto start=Off", "Clear cache data="), shown(setting));
        press(chooser, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, chooser.frameLayout.getVisibility());
    }

    @Test
    public void theOsdTimeChosenFromTheChannelOsdIsHowLongTheOsdStays() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment osd = (DialogFragment) live(home).getChildFragmentManager().findFragmentByTag("fragment_info");
        osd.getView().findViewById(R.id.image_setting).performClick(); // the OSD's settings button
        shadowOf(getMainLooper()).idle();
        SettingFragment setting = (SettingFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        choose(setting, "OSD time", "fragment_osd_time", R.id.osd_list, R.id.txt_language, "3 seconds");
        assertEquals("3 seconds", value(setting, "OSD time"));

        press(home, KeyEvent.KEYCODE_BACK); // back to live TV: the channel plays with its OSD
        StyledPlayerView player = live(home).getView().findViewById(R.id.player_view);
        AppTestSupport.waitUntil("the channel's stream", () -> player.getPlayer() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(live(home).getChildFragmentManager().findFragmentByTag("fragment_info"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4)); // 10 s by default
        assertNull(live(home).getChildFragmentManager().findFragmentByTag("fragment_info"));
    }

    @Test
    public void hiddenCategoriesAreGoneFromTheirListsAfterTheNextConnect() {
        SettingFragment setting = settings(home(connect(server.portalUrl("Stand-in TV"))));
        choose(setting, "Hide live categories", null, R.id.category_list, R.id.txt_category, "Sports");
        back(ShadowDialog.getLatestDialog());
        choose(setting, "Hide VOD categories", "fragment_hide_vod", R.id.category_list, R.id.txt_category, "Action");
        DialogFragment vod = (DialogFragment) setting.getChildFragmentManager().findFragmentByTag("fragment_hide_vod");
        assertEquals(Arrays.asList("Action", "Comedy", "Documentary", "Adult"), texts(vod.getView().findViewById(R.id.category_list), R.id.txt_category));
        back(vod.getDialog());
        choose(setting, "Hide series categories", null, R.id.category_list, R.id.txt_category, "Kids");
        assertEquals(Arrays.asList("Drama", "Kids"), texts(ShadowDialog.getLatestDialog().findViewById(R.id.category_list), R.id.txt_category));
        back(ShadowDialog.getLatestDialog());

        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Arrays.asList("Add Group", "All", "Favorites", "Recently Viewed", "Lock", "News", "Movies"),
                texts(live(home).getView().findViewById(R.id.category_list), R.id.txt_category_name).subList(0, 7));
        assertEquals(Arrays.asList("All", "Comedy", "Documentary", "Adult"), names(NewTVApp.vod_categories_filter));
        assertEquals(Arrays.asList("All", "Drama"), names(NewTVApp.series_categories_filter));
    }

    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static List<String> names(List<CategoryModel> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryModel category : categories)
            names.add(category.getName());
        return names;
    }

    @Test
    public void aNewParentalPinOpensTheLockedCategory() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        changePin(settings(home), "0000", "1234", "1234");
        assertEquals(app.getString(R.string.pin_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getSharedPreferencePinCode());

        press(home, KeyEvent.KEYCODE_BACK); // live TV, its channel list and the categories
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        RecyclerView categories = live(home).getView().findViewById(R.id.category_list);
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            categories.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            View row = categories.getLayoutManager().findViewByPosition(i);
            if (((TextView) row.findViewById(R.id.txt_category_name)).getText().toString().equals("XXX"))
                row.performClick();
        }
        shadowOf(getMainLooper()).idle();
        DialogFragment lock = (DialogFragment) live(home).getChildFragmentManager().findFragmentByTag("fragment_lock");
        ((EditText) lock.getView().findViewById(R.id.et_pass)).setText("0000"); // the old PIN no longer opens it
        assertEquals(app.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        ((EditText) lock.getView().findViewById(R.id.et_pass)).setText("1234");
        shadowOf(getMainLooper()).idle();
        assertNull(live(home).getChildFragmentManager().findFragmentByTag("fragment_lock"));
        assertEquals(Arrays.asList("Night Lounge", "Late Club", "After Dark"), texts(live(home).getView().findViewById(R.id.channel_list), R.id.channel_name));
    }

    @Test
    public void theParentalPinIsRefusedWhenTheOldOneIsWrongOrTheNewOnesDiffer() {
        SettingFragment setting = settings(home(connect(server.portalUrl("Stand-in TV"))));
        changePin(setting, "1111");
        assertEquals(app.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        changePin(setting, "0000", "12");
        assertEquals(app.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        changePin(setting, "0000", "1234", "4321");
        assertEquals(app.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("0000", prefs.getSharedPreferencePinCode());
    }

    @Test
    public void clearingTheCacheDeletesTheAppsCachedFiles() throws Exception {
        SettingFragment setting = settings(home(connect(server.portalUrl("Stand-in TV"))));
        File cached = new File(app.getCacheDir(), "images/logo.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        row(setting, "Clear cache data").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(cached.getParentFile().exists());
        assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());
    }
}
