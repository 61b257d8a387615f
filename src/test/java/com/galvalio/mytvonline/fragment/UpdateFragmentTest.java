package com.galvalio.mytvonline.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.SelectPortalActivity;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.connections;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J23: Update, from the portal chooser's menu: the panel's version (asked for by HomeActivity) against the installed one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home, once its version check has stored the panel's version, then the chooser from the home menu's Connections. */
    private SelectPortalActivity chooser() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        AppTestSupport.waitUntil("the panel's version", () -> prefs.getSharedPreferenceAppVersion().equals(server.appVersion));
        return connections(home);
    }

    @Test
    public void aNewerVersionOnThePanelIsShownAndItsUpdateOpensTheDownload() {
        assertEquals("2.2", server.appVersion); // the catalogue's; this build is 2.1
        SelectPortalActivity chooser = chooser();
        menu(chooser, "Update");
        UpdateFragment update = (UpdateFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals("Version 2.2 is available (installed: 2.1).", ((TextView) update.getView().findViewById(R.id.txt_update)).getText().toString());
        update.getView().findViewById(R.id.btn_ok).performClick();
        Intent download = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "/media/update.apk", download.getDataString());
    }

    @Test
    public void theSameVersionOnThePanelIsUpToDate() {
        server.appVersion = "2.1";
        SelectPortalActivity chooser = chooser();
        menu(chooser, "Update");
        assertEquals("Your app is up to date.", ShadowToast.getTextOfLatestToast());
        assertNull(chooser.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        assertEquals(View.GONE, chooser.frameLayout.getVisibility());
    }
}
