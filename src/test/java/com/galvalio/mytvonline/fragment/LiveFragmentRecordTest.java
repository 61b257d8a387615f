package com.galvalio.mytvonline.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.ErrorDlgFragment;
import com.galvalio.mytvonline.dialogfragment.RecordingInfoDlgFragment;
import com.galvalio.mytvonline.dialogfragment.WarningDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.RecordedFileModels;
import com.galvalio.mytvonline.utils.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.live;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: recording the playing channel from full-screen live TV with the zalnomex Downloader, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentRecordTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        NewTVApp.download_id = -1; // the app keeps it in a static field
        server.stop();
    }

    @Test
    public void theRecordKeyRecordsTheStreamIntoPvrUntilStop() throws Exception {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        LiveFragment live = live(home);
        String name = (live.current_event != null ? live.current_event.getProgramme_title() : "World News 24") + ".ts";
        press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertEquals(1, NewTVApp.download_id);
        assertEquals(View.VISIBLE, live.getView().findViewById(R.id.ly_rec).getVisibility());
        List<RecordedFileModels> recorded = new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).getSharedPreferenceRecordedFiles();
        assertEquals(name, recorded.get(0).getFileName());
        assertEquals("World News 24", recorded.get(0).getChannelName());
        File file = new File(Function.getDeviceStoragePath() + "/pvr/" + name);
        waitUntil("the recorded stream", () -> file.length() > 0);

        press(home, KeyEvent.KEYCODE_CHANNEL_UP); // no zapping while recording
        WarningDlgFragment warning = (WarningDlgFragment) live.getChildFragmentManager().findFragmentByTag("fragment_warning");
        assertEquals("Now Recording", ((TextView) warning.getView().findViewById(R.id.textView)).getText().toString());
        warning.getView().findViewById(R.id.btn_error).performClick();

        press(home, KeyEvent.KEYCODE_E); // while recording: the recording's info, with Stop
        RecordingInfoDlgFragment info = (RecordingInfoDlgFragment) live.getChildFragmentManager().findFragmentByTag("fragment_recording");
        assertEquals("Recording - World News 24", ((TextView) info.getView().findViewById(R.id.txt_recording_name)).getText().toString());
        assertEquals(name, ((TextView) info.getView().findViewById(R.id.txt_name)).getText().toString());
        info.getView().findViewById(R.id.ly_stop).performClick();
        assertEquals(-1, NewTVApp.download_id);
        assertEquals(View.GONE, live.getView().findViewById(R.id.ly_rec).getVisibility());

        byte[] served = served(live.content_url);
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(bytes.length > 0);
        for (int i = 0; i < bytes.length; i++) // the live stream, reconnected each time it ends
            assertEquals("byte " + i, served[i % served.length], bytes[i]);
    }

    @Test
    public void theRecordingEndsAfterItsLength() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        press(home, KeyEvent.KEYCODE_E);
        assertEquals(1, NewTVApp.download_id);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1790)); // the countdown: 1800 s, a second a tick
        assertEquals(1, NewTVApp.download_id);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(-1, NewTVApp.download_id);
        assertEquals(View.GONE, live(home).getView().findViewById(R.id.ly_rec).getVisibility());
    }

    @Test
    public void noRecordingOnALoadPhpPortalNorOutsideFullScreen() {
        HomeActivity home = home(connect(server.htmlUrl() + "/stalker_portal/c/"));
        LiveFragment live = live(home);
        press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        ErrorDlgFragment error = (ErrorDlgFragment) live.getChildFragmentManager().findFragmentByTag("fragment_record_error");
        assertEquals(home.getString(R.string.stalker_record_error), ((TextView) error.getView().findViewById(R.id.textView)).getText().toString());
        assertEquals(-1, NewTVApp.download_id);

        home = home(connect(server.portalUrl("Stand-in TV")));
        press(home, KeyEvent.KEYCODE_DPAD_CENTER); // out of full screen: the channel list
        press(home, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertEquals(-1, NewTVApp.download_id);
        assertTrue(new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).getSharedPreferenceRecordedFiles().isEmpty());
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
