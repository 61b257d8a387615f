package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.widget.TextView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.dialogfragment.ConnectingErrorDlgFragment;
import com.galvalio.mytvonline.models.PlayListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: connecting to a Stalker portal. */
@RunWith(RobolectricTestRunner.class)
public class ConnectingActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The portal as the portal chooser leaves it (added, marked last), then ConnectingActivity until it starts the next screen. */
    private Intent connect(String url) {
        PlayListModel portal = new PlayListModel();
        portal.setName("Home");
        portal.setDomain(url);
        portal.setIs_stalker(true);
        portal.setIs_last(true);
        GetRealmModels.addModelToRealm(RuntimeEnvironment.getApplication(), portal);
        GetRealmModels.checkLastModelInRealm(RuntimeEnvironment.getApplication(), portal);
        ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class).setup().get();
        assertEquals("Connecting to Home", ((TextView) connecting.findViewById(R.id.txt_connecting)).getText().toString());
        AppTestSupport.waitUntil("the end of connecting", () -> connecting.isFinishing()
                || connecting.getSupportFragmentManager().findFragmentByTag("fragment_alert") != null);
        if (!connecting.isFinishing()) { // the error dialog: OK as a user
            ConnectingErrorDlgFragment error = (ConnectingErrorDlgFragment) connecting.getSupportFragmentManager().findFragmentByTag("fragment_alert");
            assertEquals(connecting.getString(R.string.error_msg), ((TextView) error.getView().findViewById(R.id.textView)).getText().toString());
            error.getView().findViewById(R.id.btn_error).performClick();
        }
        return shadowOf(connecting).getNextStartedActivity();
    }

    @Test
    public void aPortalThatDoesNotKnowTheMacRefusesIt() throws Exception {
        StandInServer other = StandInServer.start(); // this device is not activated there
        try {
            Intent intent = connect(other.portalUrl("Stand-in TV"));
            assertEquals(SelectPortalActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(GetRealmModels.getLastPlayListModel(RuntimeEnvironment.getApplication()) == null);
        } finally {
            other.stop();
        }
    }
}
