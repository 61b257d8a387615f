package com.galvalio.mytvonline.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.LivePlayerActivity;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.ClearDlgFragment;
import com.galvalio.mytvonline.dialogfragment.GenreDlgFragment;
import com.galvalio.mytvonline.dialogfragment.RecordingInfoDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowRecordInfoDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.utils.Function;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.live;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the recordings list (RecordFragment) from the home menu, sorting it, playing a recording and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private StandInServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        home = home(connect(server.portalUrl("Stand-in TV")));
    }

    @After
    public void tearDown() {
        NewTVApp.download_id = -1;
        server.stop();
    }

    @Test
    public void theHomeMenuListsTheRecordings() {
        File file = record();
        RecordFragment records = openRecords();
        assertEquals(Collections.singletonList("Today"), texts(records.record_menu_list, R.id.txt_menu));
        assertEquals(Collections.singletonList(file.getName()), texts(records.recycler_record, R.id.txt_name));
        assertEquals(file.getAbsolutePath(), records.currentModels.get(0).getPath());
        assertEquals("World News 24", records.currentModels.get(0).getChannelName());
    }

    @Test
    public void sortingGroupsTheRecordingsByChannelAndName() {
        record();
        press(home, KeyEvent.KEYCODE_CHANNEL_UP);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the zap waits half a second for more keys
        waitUntil("the next channel", () -> live(home).content_url.endsWith("/102.ts"));
        record();
        RecordFragment records = openRecords();
        sortBy(records, "Channel");
        assertEquals(Arrays.asList("City News", "World News 24"), texts(records.record_menu_list, R.id.txt_menu));
        sortBy(records, "Z-A");
        assertEquals(Arrays.asList("W", "C"), texts(records.record_menu_list, R.id.txt_menu));
    }

    @Test
    public void aRecordingPlaysInLivePlayerActivity() {
        File file = record();
        File next = record();
        assertEquals("World News 24_1.ts", next.getName());
        RecordFragment records = openRecords();
        records.recycler_record.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("is_catch", false));
        ActivityController<LivePlayerActivity> host = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
        LivePlayerActivity player = host.get();
        Player played = ((StyledPlayerView) player.findViewById(R.id.player_view)).getPlayer(); // released once the file ends
        assertEquals(Uri.fromFile(file), played.getCurrentMediaItem().localConfiguration.uri);
        ShowRecordInfoDlgFragment osd = (ShowRecordInfoDlgFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_record");
        assertEquals(file.getName(), ((TextView) osd.getView().findViewById(R.id.txt_program)).getText().toString());
        assertEquals(next.getName(), ((TextView) osd.getView().findViewById(R.id.txt_next_program)).getText().toString());

        host.recreate(); // a configuration change under the OSD: it closes, OK shows it again
        shadowOf(getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("fragment_record"));
        press(host.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        osd = (ShowRecordInfoDlgFragment) host.get().getSupportFragmentManager().findFragmentByTag("fragment_record");
        assertEquals(file.getName(), ((TextView) osd.getView().findViewById(R.id.txt_program)).getText().toString());
    }

    @Test
    public void deleteRemovesTheFileAndTheEntry() {
        File file = record();
        press(home, 293); // the recordings from live TV's key
        shadowOf(getMainLooper()).idle();
        RecordFragment records = (RecordFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        waitUntil("the recordings", () -> records.recycler_record.getChildCount() > 0);
        View item = records.recycler_record.getChildAt(0);
        item.performLongClick(); // the options: select, delete
        assertEquals(View.VISIBLE, records.getView().findViewById(R.id.ly_buttons).getVisibility());
        records.recycler_record.getChildAt(0).performClick(); // checks it
        records.getView().findViewById(R.id.btn_delete).performClick();
        shadowOf(getMainLooper()).idle();
        ClearDlgFragment confirm = (ClearDlgFragment) records.getChildFragmentManager().findFragmentByTag("fragment_delete");
        assertEquals(home.getString(R.string.delete_checked_files), ((TextView) confirm.getView().findViewById(R.id.txt_want_exit)).getText().toString());
        confirm.getView().findViewById(R.id.btn_ok).performClick();
        assertFalse(file.exists());
        assertTrue(new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).getSharedPreferenceRecordedFiles().isEmpty());
        assertEquals(0, records.recycler_record.getAdapter().getItemCount());
    }

    /** Records the playing channel with the record key until some bytes are on disk, then Stop in the recording's info. */
    private File record() {
        LiveFragment live = live(home);
        press(home, KeyEvent.KEYCODE_E);
        File file = new File(Function.getDeviceStoragePath() + "/pvr/" + live.fileName);
        waitUntil("the recorded stream", () -> file.length() > 0);
        press(home, KeyEvent.KEYCODE_E);
        RecordingInfoDlgFragment info = (RecordingInfoDlgFragment) live.getChildFragmentManager().findFragmentByTag("fragment_recording");
        info.getView().findViewById(R.id.ly_stop).performClick();
        return file;
    }

    private RecordFragment openRecords() {
        press(home, KeyEvent.KEYCODE_MENU);
        RecyclerView menu = home.findViewById(R.id.menu_list);
        menu.getChildAt(texts(menu, R.id.txt_menu).indexOf("Record")).performClick();
        shadowOf(getMainLooper()).idle();
        RecordFragment records = (RecordFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        waitUntil("the recordings", () -> records.recycler_record.getChildCount() > 0);
        return records;
    }

    private void sortBy(RecordFragment records, String sort) {
        records.getView().findViewById(R.id.btn_sort).performClick();
        shadowOf(getMainLooper()).idle();
        GenreDlgFragment dialog = (GenreDlgFragment) records.getChildFragmentManager().findFragmentByTag("fragment_sort");
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        list.getChildAt(texts(list, R.id.txt_name).indexOf(sort)).performClick();
        AppTestSupport.waitUntil("the sorted list", () -> records.record_menu_list.getChildCount() > 0);
    }
}
