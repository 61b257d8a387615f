package com.galvalio.mytvonline.services;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.dialogfragment.ShowLiveInfoDlgFragment;
import com.galvalio.mytvonline.models.EPGModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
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

/** J24/J8: the connect chain downloads the programmes; the OSD and the channel list show each channel's current one. */
@RunWith(RobolectricTestRunner.class)
public class StalkerEpgDownloadServiceTest {
    private static final List<String> NEWS = Arrays.asList("Morning Headlines", "World Report", "Business Today", "Weather Watch", "Evening News");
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
    public void connectingDownloadsTheProgrammesThatLiveTvShows() throws Exception {
        Intent intent = connect(server.portalUrl("Stand-in TV"));
        AppTestSupport.runStartedServices();
        AppTestSupport.waitUntil("the programmes", () -> Realm.getInstance(new RealmConfiguration.Builder().name("NewTV.realm").build()).where(EPGModel.class).findAll().size() == 30 * 5);
        HomeActivity home = home(intent);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the channel's OSD
        ShowLiveInfoDlgFragment osd = (ShowLiveInfoDlgFragment) live(home).getChildFragmentManager().findFragmentByTag("fragment_info");
        String now = ((TextView) osd.getView().findViewById(R.id.txt_program)).getText().toString();
        assertTrue(now, NEWS.contains(now));

        press(home, KeyEvent.KEYCODE_DPAD_CENTER); // the channel list
        assertEquals(now, texts(live(home).getView().findViewById(R.id.channel_list), R.id.txt_program).get(0));
    }
}
