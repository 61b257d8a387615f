package com.galvalio.mytvonline.activities.stalker;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.models.PlayListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPortalActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    /** The launcher's start screen, ENTER, and the activity it opens (the chooser, or the last portal's edit screen). */
    private static Activity chooser() {
        Activity main = AppTestSupport.startScreen();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return next(main);
    }

    private static View item(View root, int recycler, int pos) {
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) root.findViewById(recycler)).getLayoutManager().findViewByPosition(pos);
    }

    /** Clicks option pos of the dialog shown under tag. */
    private static void choose(Activity activity, String tag, int pos) {
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        item(dialog.requireView(), R.id.recycler_view, pos).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Activity fillAndConnect(Activity edit, String name, String url) {
        ((EditText) edit.findViewById(R.id.txt_name)).setText(name);
        ((EditText) edit.findViewById(R.id.txt_url)).setText(url);
        edit.findViewById(R.id.btn_connect).performClick();
        return edit;
    }

    private static String savedFile() throws Exception {
        return new String(Files.readAllBytes(new File(NewTVApp.getInstance().getExternalFilesDir(null), ".mytvonline").toPath()), "UTF-8");
    }

    @Test
    public void enterOnTheStartScreenOpensTheChooserWithBothRowsAndTheDeviceId() {
        Activity chooser = chooser();
        assertTrue(chooser instanceof SelectPortalActivity);
        View root = chooser.getWindow().getDecorView();
        assertEquals("Add portal", text(item(root, R.id.portal_recyclerview, 0), R.id.txt_name));
        assertEquals("Add playlist", text(item(root, R.id.playlist_recyclerview, 0), R.id.txt_name));
        assertEquals("ID " + AppTestSupport.deviceMac(), ((TextView) chooser.findViewById(R.id.txt_mac_address)).getText().toString());
    }

    @Test
    public void aPortalIsAddedAndEditedThroughTheChooser() throws Exception {
        Activity chooser = chooser();
        item(chooser.getWindow().getDecorView(), R.id.portal_recyclerview, 0).performClick();
        String url = server.portalUrl("Stand-in TV");
        Activity edit = fillAndConnect(next(chooser), "Home TV", url);
        assertEquals(ConnectingActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(savedFile().contains("\"name\":\"Home TV\""));

        // the start screen now opens the last portal's edit screen; BACK from there is the chooser, with the portal in its row
        edit = chooser();
        assertFalse(edit.findViewById(R.id.txt_name).isEnabled());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chooser = next(edit);
        View tile = item(chooser.getWindow().getDecorView(), R.id.portal_recyclerview, 1);
        assertEquals("Home TV", text(tile, R.id.txt_name));
        assertEquals(url, text(tile, R.id.txt_url));
        tile.performClick();
        choose(chooser, "fragment_alert", 1);
        edit = next(chooser);
        fillAndConnect(edit, "Home TV", server.htmlUrl() + "/stalker_portal/c/");
        PlayListModel saved = GetRealmModels.getLastPlayListModel(edit);
        assertEquals("Home TV", saved.getName());
        assertEquals(server.htmlUrl() + "/stalker_portal/c/", saved.getDomain());
        assertTrue(savedFile().contains(server.htmlUrl()));
    }

    @Test
    public void anEmptyFieldOrATakenNameIsRefused() {
        Activity chooser = chooser();
        item(chooser.getWindow().getDecorView(), R.id.portal_recyclerview, 0).performClick();
        Intent add = shadowOf(chooser).getNextStartedActivity();
        assertFalse(fillAndConnect(Robolectric.buildActivity(EditPortalActivity.class, add).setup().get(), "", "http://portal.example/c/").isFinishing());
        assertEquals("Please enter a portal name", ShadowToast.getTextOfLatestToast());
        fillAndConnect(Robolectric.buildActivity(EditPortalActivity.class, add).setup().get(), "Home TV", "");
        assertEquals("Please enter the portal URL", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GetRealmModels.getPlayListModels(chooser).size());
        fillAndConnect(Robolectric.buildActivity(EditPortalActivity.class, add).setup().get(), "Home TV", "http://one.example/c/");
        assertFalse(fillAndConnect(Robolectric.buildActivity(EditPortalActivity.class, add).setup().get(), "Home TV", "http://two.example/c/").isFinishing());
        assertEquals("This name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("http://one.example/c/", GetRealmModels.getLastPlayListModel(chooser).getDomain());
    }

    @Test
    public void aPortalIsDeletedThroughItsDialog() throws Exception {
        PlayListModel portal = new PlayListModel();
        portal.setName("Old TV");
        portal.setDomain("http://old.example/c/");
        portal.setIs_stalker(true);
        GetRealmModels.addModelToRealm(RuntimeEnvironment.getApplication(), portal);
        Activity chooser = chooser();
        item(chooser.getWindow().getDecorView(), R.id.portal_recyclerview, 1).performClick();
        choose(chooser, "fragment_alert", 2);
        choose(chooser, "fragment_delete", 0);
        assertEquals(1, ((SelectPortalActivity) chooser).portal_recycler.getAdapter().getItemCount());
        assertFalse(savedFile().contains("Old TV"));
    }

    @Test
    public void aKeyCodeAddsThePortalItNames() {
        Activity chooser = chooser();
        RecyclerView row = ((SelectPortalActivity) chooser).portal_recycler;
        for (String code : new String[]{"9999", "1234"}) {
            chooser.findViewById(R.id.btn_import).performClick();
            shadowOf(getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) ((FragmentActivity) chooser).getSupportFragmentManager().findFragmentByTag("fragment_number");
            ((EditText) dialog.requireView().findViewById(R.id.et_pass)).setText(code);
            if (code.equals("9999"))
                AppTestSupport.waitUntil("the refusal", () -> "Please put correct KeyCode".equals(ShadowToast.getTextOfLatestToast()));
        }
        AppTestSupport.waitUntil("the new portal", () -> row.getAdapter().getItemCount() == 2);
        View tile = item(chooser.getWindow().getDecorView(), R.id.portal_recyclerview, 1);
        assertEquals("Stand-in TV", text(tile, R.id.txt_name));
        assertEquals(server.portalUrl("Stand-in TV"), text(tile, R.id.txt_url));
    }
}
