package com.galvalio.mytvonline.activities.xc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connectXC;
import static com.galvalio.mytvonline.AppTestSupport.item;
import static com.galvalio.mytvonline.AppTestSupport.started;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static com.galvalio.mytvonline.AppTestSupport.xcHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J11: a movie's info screen (XCMovieInfoActivity) from the Movies list: its details from get_vod_info, trailer, more, and play in the internal or an external player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class XCMovieInfoActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    /** The info screen of a movie chosen in the Movies list (All), once its details arrived. */
    static XCMovieInfoActivity info(HomeActivity home, String name) {
        View movies = AppTestSupport.menu(home, "Movies").requireView().findViewById(R.id.recycler_vod);
        item((androidx.recyclerview.widget.RecyclerView) movies, R.id.txt_name, name).performClick();
        XCMovieInfoActivity info = started(home, XCMovieInfoActivity.class);
        waitUntil("the movie's details", () -> text(info, R.id.txt_description).length() > 0);
        return info;
    }

    @Test
    public void theInfoScreenShowsTheMovieAndPlayOpensTheInternalPlayerOnItsFile() {
        XCMovieInfoActivity info = info(xcHome(connectXC(server.url(), "home", "home-2024")), "Harbour Chase");
        assertEquals("Harbour Chase", text(info, R.id.txt_name));
        assertEquals("A customs officer follows a smuggling ring along the docks.", text(info, R.id.txt_description));
        assertEquals("2019", text(info, R.id.txt_year));
        assertEquals("01:42:00", text(info, R.id.txt_duration));
        assertEquals("Thriller", text(info, R.id.txt_genre));
        assertEquals("Ana Ruiz", text(info, R.id.txt_director));

        info.findViewById(R.id.btn_trailer).performClick();
        Intent trailer = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("http://www.youtube.com/watch?v=hArB0urChAs", trailer.getDataString());

        info.findViewById(R.id.btn_more).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment more = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("fragment_more");
        assertEquals("Harbour Chase", ((TextView) more.requireView().findViewById(R.id.txt_name)).getText().toString());
        more.requireView().findViewById(R.id.btn_ok).performClick();

        info.findViewById(R.id.btn_play).performClick();
        XCMoviePlayerActivity player = started(info, XCMoviePlayerActivity.class);
        assertEquals(server.url() + "/movie/home/home-2024/2001.mp4", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        DialogFragment osd = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals("Harbour Chase", ((TextView) osd.requireView().findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void withVlcChosenPlayHandsTheFileToVlcAndAMissingMxPlayerIsOfferedForInstall() {
        SharedPreferenceHelper settings = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vlc);
        XCMovieInfoActivity info = info(xcHome(connectXC(server.url(), "home", "home-2024")), "Iron Valley");

        settings.setSharedPreferenceExternalPosition(1);
        info.findViewById(R.id.btn_play).performClick();
        Intent external = shadowOf(info).getNextStartedActivity();
        assertEquals("org.videolan.vlc/org.videolan.vlc.gui.video.VideoPlayerActivity", external.getComponent().flattenToString());
        assertEquals(server.url() + "/movie/home/home-2024/2002.mp4", external.getDataString());
        assertEquals("video/*", external.getType());
        assertEquals("Iron Valley", external.getStringExtra("title"));

        settings.setSharedPreferenceExternalPosition(2);
        info.findViewById(R.id.btn_play).performClick();
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.want_istall_player), ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad", shadowOf(info).getNextStartedActivity().getDataString());
    }
}
