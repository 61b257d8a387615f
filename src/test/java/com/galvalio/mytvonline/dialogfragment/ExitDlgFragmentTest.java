package com.galvalio.mytvonline.dialogfragment;

import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.connections;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: Exit from the home menu and from the portal chooser's menu (OK's System.exit is the device's: not pressed here). */
@RunWith(RobolectricTestRunner.class)
public class ExitDlgFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Exit in the activity's menu opens the dialog with Yes / No; No closes it. */
    private static void exitAndCancel(FragmentActivity activity) {
        menu(activity, "Exit");
        ExitDlgFragment exit = (ExitDlgFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        Button ok = exit.getView().findViewById(R.id.btn_ok), cancel = exit.getView().findViewById(R.id.btn_cancel);
        assertEquals("Yes", ok.getText().toString());
        assertTrue(ok.hasOnClickListeners());
        assertEquals("No", cancel.getText().toString());
        cancel.performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_alert"));
    }

    @Test
    public void exitFromBothMenusAsksAndNoCloses() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        exitAndCancel(home);
        exitAndCancel(connections(home));
    }
}
