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
import com.galvalio.mytvonline.MainActivity;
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
        for (PlayListModel model : GetRealmModels.getPlayListModels(RuntimeEnvironment.getApplication()))
            GetRealmModels.deleteModelFromRealm(RuntimeEnvironment.getApplication(), model);
        server.stop();
    }

    /** The launcher's start screen, ENTER, and the activity it opens (the chooser, or the last portal's edit screen). */
    private static Activity chooser() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return next(main);
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View item(View root, int recycler, int pos) {
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) root.findViewById(recycler)).getLayoutManager().findViewByPosition(pos);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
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
}
