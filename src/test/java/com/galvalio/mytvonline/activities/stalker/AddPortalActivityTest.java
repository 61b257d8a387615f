package com.galvalio.mytvonline.activities.stalker;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.xc.EditXCPlaylistActivity;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The add-connection screen that the start screen opens once an XC account was used: Stalker, XC or a key code. */
@RunWith(RobolectricTestRunner.class)
public class AddPortalActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    /** The start screen's ENTER with an XC username kept and no server, then RIGHT past the six description pictures. */
    private static AddPortalActivity addScreen() {
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setSharedPreferenceUsername("home");
        Activity main = AppTestSupport.startScreen();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPortalActivity.class.getName(), intent.getComponent().getClassName());
        AddPortalActivity add = Robolectric.buildActivity(AddPortalActivity.class, intent).setup().get();
        for (int i = 0; i < 6; i++)
            AppTestSupport.press(add, KeyEvent.KEYCODE_DPAD_RIGHT);
        return add;
    }

    private static View option(Activity add, int pos) {
        RecyclerView list = add.findViewById(R.id.add_recyclerview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Stalker portal", "Xtream Codes playlist", "Key code"), texts(list, R.id.txt_name));
        return list.getLayoutManager().findViewByPosition(pos);
    }

    @Test
    public void itsThreeOptionsOpenTheirScreens() {
        AddPortalActivity add = addScreen();
        option(add, 0).performClick();
        assertEquals(EditPortalActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        add = addScreen();
        option(add, 1).performClick();
        Intent xc = shadowOf(add).getNextStartedActivity();
        assertEquals(EditXCPlaylistActivity.class.getName(), xc.getComponent().getClassName());
        assertEquals(-1, xc.getIntExtra("pos", 0));

        AddPortalActivity keyed = addScreen();
        option(keyed, 2).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) keyed.getSupportFragmentManager().findFragmentByTag("fragment_number");
        ((EditText) dialog.requireView().findViewById(R.id.et_pass)).setText("1234");
        AppTestSupport.waitUntil("the key code's portal", keyed::isFinishing);
        assertEquals(SelectPortalActivity.class.getName(), shadowOf(keyed).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.portalUrl("Stand-in TV"), GetRealmModels.getIndividualPlaylists(keyed, true).get(0).getDomain());
    }
}
