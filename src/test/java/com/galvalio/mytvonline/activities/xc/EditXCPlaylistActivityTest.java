package com.galvalio.mytvonline.activities.xc;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.ConnectingActivity;
import com.galvalio.mytvonline.activities.stalker.SelectPortalActivity;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: adding and editing an XC playlist from the chooser's playlist row (EditXCPlaylistActivity). */
@RunWith(RobolectricTestRunner.class)
public class EditXCPlaylistActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopDeletingPlayLists(server);
    }

    private static SelectPortalActivity chooser() {
        Activity main = AppTestSupport.startScreen();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return Robolectric.buildActivity(SelectPortalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View tile(Activity chooser, int pos) {
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) chooser.findViewById(R.id.playlist_recyclerview)).getLayoutManager().findViewByPosition(pos);
    }

    private static EditXCPlaylistActivity edit(Activity from) {
        return Robolectric.buildActivity(EditXCPlaylistActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void fill(Activity edit, String name, String url, String username, String password) {
        if (name != null) ((EditText) edit.findViewById(R.id.txt_name)).setText(name);
        ((EditText) edit.findViewById(R.id.txt_url)).setText(url);
        ((EditText) edit.findViewById(R.id.txt_username)).setText(username);
        ((EditText) edit.findViewById(R.id.txt_password)).setText(password);
        edit.findViewById(R.id.btn_connect).performClick();
    }

    private static String savedFile() throws Exception {
        return new String(Files.readAllBytes(new File(NewTVApp.getInstance().getExternalFilesDir(null), ".mytvonline").toPath()), "UTF-8");
    }

    @Test
    public void theAddPlaylistTileSavesAPlaylistAndConnects() throws Exception {
        SelectPortalActivity chooser = chooser();
        tile(chooser, 0).performClick();
        EditXCPlaylistActivity edit = edit(chooser);
        assertEquals("Add playlist", ((TextView) edit.findViewById(R.id.txt_add)).getText().toString());
        fill(edit, "My XC", server.url(), "home", "home-2024");
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ConnectingActivity.class.getName(), next.getComponent().getClassName());
        PlayListModel saved = GetRealmModels.getLastPlayListModel(edit);
        assertEquals("My XC", saved.getName());
        assertFalse(saved.isIs_stalker());
        assertEquals(server.url() + "home" + "home-2024", saved.getUserID());
        assertTrue(savedFile().contains("\"name\":\"My XC\""));
    }

    @Test
    public void thePlaylistDialogsEditChangesTheAccount() {
        PlayListModel playlist = new PlayListModel();
        playlist.setName("My XC");
        playlist.setDomain(server.url());
        playlist.setUsername("home");
        playlist.setPassword("old");
        GetRealmModels.addModelToRealm(RuntimeEnvironment.getApplication(), playlist);
        SelectPortalActivity chooser = chooser();
        tile(chooser, 1).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ((RecyclerView) dialog.requireView().findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(1).performClick();
        EditXCPlaylistActivity edit = edit(chooser);
        assertEquals("home", ((EditText) edit.findViewById(R.id.txt_username)).getText().toString());
        assertFalse(edit.findViewById(R.id.txt_name).isEnabled());
        assertEquals("Save", ((TextView) edit.findViewById(R.id.btn_connect)).getText().toString());
        fill(edit, null, server.url(), "home", "home-2024");
        assertEquals(ConnectingActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, GetRealmModels.getPlayListModels(edit).size());
        assertEquals("home-2024", GetRealmModels.getLastPlayListModel(edit).getPassword());
    }

    @Test
    public void anEmptyOrATakenNameIsRefused() {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), EditXCPlaylistActivity.class).putExtra("pos", -1);
        EditXCPlaylistActivity edit = Robolectric.buildActivity(EditXCPlaylistActivity.class, add).setup().get();
        fill(edit, "", server.url(), "home", "home-2024");
        assertEquals("Please enter the playlist name.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GetRealmModels.getPlayListModels(edit).size());
        fill(Robolectric.buildActivity(EditXCPlaylistActivity.class, add).setup().get(), "My XC", server.url(), "home", "home-2024");
        edit = Robolectric.buildActivity(EditXCPlaylistActivity.class, add).setup().get();
        fill(edit, "My XC", "http://other.example", "family", "family-tv");
        assertEquals("This name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(server.url(), GetRealmModels.getLastPlayListModel(edit).getDomain());
    }
}
