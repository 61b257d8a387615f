package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.dialogfragment.ShowNormalDlgFragment;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: key 294 on live TV opens multi-view with the channel; a second screen plays another; focus moves the sound. */
@RunWith(RobolectricTestRunner.class)
public class MultiViewNewActivityTest {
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
    public void aSecondScreenPlaysAnotherChannel() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        press(home, 294);
        assertTrue(home.isFinishing());
        MultiViewNewActivity multi = Robolectric.buildActivity(MultiViewNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        player(multi, R.id.exo_fragment1, "/media/live/101.ts");

        press(multi, KeyEvent.KEYCODE_MENU);
        ListView menu = multi.getSupportFragmentManager().findFragmentByTag("fragment_alert").getView().findViewById(R.id.add_list);
        menu.performItemClick(menu.getChildAt(0), 0, 0); // add a screen, then choose its channel
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        ShowNormalDlgFragment chooser = (ShowNormalDlgFragment) multi.getSupportFragmentManager().findFragmentByTag("fragment_channel");
        ((RecyclerView) chooser.getView().findViewById(R.id.channel_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        player(multi, R.id.exo_fragment2, "/media/live/102.ts");

        multi.findViewById(R.id.first_frame).requestFocus(); // the focused screen has the sound, the other is muted
        AppTestSupport.waitUntil("the first screen's sound", () -> volume(multi, R.id.exo_fragment1) == 1f && volume(multi, R.id.exo_fragment2) == 0f);
        multi.findViewById(R.id.second_frame).requestFocus();
        AppTestSupport.waitUntil("the second screen's sound", () -> volume(multi, R.id.exo_fragment1) == 0f && volume(multi, R.id.exo_fragment2) == 1f);

        press(multi, KeyEvent.KEYCODE_BACK);
        Intent back = shadowOf(multi).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(multi.isFinishing());
    }

    /** Waits until one screen plays the stream. */
    private static void player(MultiViewNewActivity multi, int frame, String stream) {
        AppTestSupport.waitUntil("the stream " + stream, () -> {
            Player player = player(multi, frame);
            return player != null && player.getCurrentMediaItem() != null && player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith(stream);
        });
    }

    private static Player player(MultiViewNewActivity multi, int frame) {
        StyledPlayerView view = multi.findViewById(frame).findViewById(R.id.player_view);
        return view == null ? null : view.getPlayer();
    }

    private static float volume(MultiViewNewActivity multi, int frame) {
        Player player = player(multi, frame);
        return player == null ? -1 : player.getVolume();
    }
}
