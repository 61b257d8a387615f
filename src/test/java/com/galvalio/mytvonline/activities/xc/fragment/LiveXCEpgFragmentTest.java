package com.galvalio.mytvonline.activities.xc.fragment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.player.ExoPlayerFragment1;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static com.galvalio.mytvonline.AppTestSupport.xcLive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the XMLTV download that the login starts (EpgDownloadService, POST /xmltv.php), and the TV guide (LiveXCEpgFragment). */
@RunWith(RobolectricTestRunner.class)
public class LiveXCEpgFragmentTest {
    private static final List<String> NEWS = Arrays.asList("Morning Headlines", "World Report", "Business Today", "Weather Watch", "Evening News");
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
    public void theGuideShowsTheDownloadedProgrammesShiftsByAnHourAndPlaysAChannel() throws Exception {
        Intent intent = connectXC(server.url(), "home", "home-2024");
        AppTestSupport.runStartedServices(); // the XMLTV download
        HomeActivity home = xcHome(intent);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the OSD
        DialogFragment osd = (DialogFragment) xcLive(home).getChildFragmentManager().findFragmentByTag("fragment_info");
        assertTrue(NEWS.contains(text(osd.requireView(), R.id.txt_program))); // the programme on now

        press(home, KeyEvent.KEYCODE_GUIDE);
        LiveXCEpgFragment guide = (LiveXCEpgFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        View view = guide.requireView();
        RecyclerView rows = view.findViewById(R.id.live_vertical_grid);
        shadowOf(getMainLooper()).idle();
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("World News 24", text(row, R.id.text_channel_name));
        ViewGroup events = row.findViewById(R.id.horizontal_relative_view);
        assertTrue(NEWS.contains(text(events.getChildAt(0), R.id.text)));

        String first = text(view, R.id.text1), third = text(view, R.id.text3);
        events.getChildAt(events.getChildCount() - 1).requestFocus(); // the programme at the window's end
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(third, text(view, R.id.text1));
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(first, text(view, R.id.text1));

        ViewGroup cityNews = rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.horizontal_relative_view);
        cityNews.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        ExoPlayerFragment1 player = (ExoPlayerFragment1) guide.getChildFragmentManager().findFragmentById(R.id.player_view);
        StyledPlayerView playerView = player.requireView().findViewById(R.id.player_view);
        assertEquals(server.url() + "/live/home/home-2024/102.ts", playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("2.City News", text(view, R.id.channel_name));
    }
}
