package com.galvalio.mytvonline.fragment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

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

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: GUIDE on live TV opens the TV guide grid; clicking a programme plays its channel in the preview. */
@RunWith(RobolectricTestRunner.class)
public class LiveEpgFragmentTest {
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
    public void theGuideShowsTheProgrammesAndPlaysAClickedOne() throws Exception {
        Intent intent = connect(server.portalUrl("Stand-in TV"));
        AppTestSupport.runStartedServices();
        HomeActivity home = home(intent);
        press(home, KeyEvent.KEYCODE_GUIDE);
        LiveEpgFragment guide = (LiveEpgFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals("All", ((TextView) guide.getView().findViewById(R.id.epg_group_name1)).getText().toString());
        RecyclerView grid = guide.getView().findViewById(R.id.live_vertical_grid);
        AppTestSupport.waitUntil("the programmes of the guide", () -> grid.getChildCount() > 1
                && !home.getString(R.string.no_infomation).equals(cell(grid, 1).getText().toString()));
        assertEquals("City News", ((TextView) grid.getChildAt(1).findViewById(R.id.text_channel_name)).getText().toString());

        String programme = cell(grid, 1).getText().toString();
        ((ViewGroup) cell(grid, 1).getParent()).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("2.City News", ((TextView) guide.getView().findViewById(R.id.channel_name)).getText().toString());
        assertEquals(programme, ((TextView) guide.getView().findViewById(R.id.epg_current_programme_name)).getText().toString());
        ExoPlayerFragment1 preview = (ExoPlayerFragment1) guide.getChildFragmentManager().findFragmentById(R.id.player_view);
        StyledPlayerView player = preview.getView().findViewById(R.id.player_view);
        AppTestSupport.waitUntil("the preview's stream", () -> player.getPlayer() != null);
        String uri = player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(uri, uri.endsWith("/media/live/102.ts"));
    }

    /** The first programme cell shown in a channel row of the guide. */
    private static TextView cell(RecyclerView grid, int row) {
        ViewGroup programmes = grid.getChildAt(row).findViewById(R.id.horizontal_relative_view);
        for (int i = 0; i < programmes.getChildCount(); i++) {
            TextView text = programmes.getChildAt(i).findViewById(R.id.text);
            if (!text.getText().toString().equals(grid.getContext().getString(R.string.no_infomation))) return text;
        }
        return programmes.getChildAt(0).findViewById(R.id.text);
    }
}
