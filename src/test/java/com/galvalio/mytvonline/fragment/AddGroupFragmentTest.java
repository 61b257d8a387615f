package com.galvalio.mytvonline.fragment;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.dialog;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.live;
import static com.galvalio.mytvonline.AppTestSupport.names;
import static com.galvalio.mytvonline.AppTestSupport.ok;
import static com.galvalio.mytvonline.AppTestSupport.openCategory;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** J11: the user's channel groups, opened from live TV's "Add Group" category row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp") // a TV screen
public class AddGroupFragmentTest {
    private StandInServer server;
    private HomeActivity home;
    private AddGroupFragment groups;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        home = home(connect(server.portalUrl("Stand-in TV")));
        openCategory(home, "Add Group");
        groups = (AddGroupFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aGroupIsMadeFilledRenamedAndDeletedAndLiveTvListsIt() {
        addGroup("Kids Mix");
        assertEquals(Arrays.asList("Add group", "Favourite", "Kids Mix"), groupNames());

        row(groupList(), R.id.txt_category_name, "Kids Mix").requestFocus(); // its channels: none yet
        ok(home, groups.getView().findViewById(R.id.ly_add));
        DialogFragment add = dialog(groups, "fragment_add_channel");
        RecyclerView offered = add.getView().findViewById(R.id.channel_list); // the first category's channels (News)
        row(offered, R.id.channel_name, "World News 24").performClick();
        add.getView().findViewById(R.id.ly_category).performClick();
        row(dialog(add, "fragment_my_group").getView().findViewById(R.id.category_list), R.id.txt_category, "Kids").performClick();
        row(offered, R.id.channel_name, "Cartoon Land").performClick();
        add.getView().findViewById(R.id.ly_search).performClick();
        DialogFragment search = dialog(add, "fragment_search_channel");
        ((EditText) search.getView().findViewById(R.id.et_search)).setText("OCEAN");
        row(search.getView().findViewById(R.id.channel_list), R.id.channel_name, "Ocean Life").performClick();
        search.dismiss();
        add.getView().findViewById(R.id.ly_complete).performClick();
        List<String> channels = Arrays.asList("World News 24", "Cartoon Land", "Ocean Life");
        assertEquals(channels, names(groups.getView().findViewById(R.id.channel_list), R.id.channel_name));

        row(groupList(), R.id.txt_category_name, "Kids Mix").performLongClick(); // rename
        row(dialog(groups, "fragment_rename").getView().findViewById(R.id.recycler_view), R.id.txt_name, "Rename").performClick();
        DialogFragment rename = dialog(groups, "fragment_add_dlg");
        EditText name = rename.getView().findViewById(R.id.txt_name);
        assertEquals("Kids Mix", name.getText().toString());
        name.setText("Family");
        rename.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList("Add group", "Favourite", "Family"), groupNames());

        press(home, KeyEvent.KEYCODE_BACK); // live TV: the group is a category with its channels
        openCategory(home, "Family");
        assertEquals(channels, names(live(home).getView().findViewById(R.id.channel_list), R.id.channel_name));

        press(home, KeyEvent.KEYCODE_DPAD_LEFT); // and once deleted, it is gone
        ok(home, row(live(home).getView().findViewById(R.id.category_list), R.id.txt_category_name, "Add Group"));
        groups = (AddGroupFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        row(groupList(), R.id.txt_category_name, "Family").performLongClick();
        row(dialog(groups, "fragment_rename").getView().findViewById(R.id.recycler_view), R.id.txt_name, "Delete").performClick();
        assertEquals(Arrays.asList("Add group", "Favourite"), groupNames());
        press(home, KeyEvent.KEYCODE_BACK);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(names(live(home).getView().findViewById(R.id.category_list), R.id.txt_category_name).contains("Family"));
    }

    @Test
    public void anEmptyOrTakenGroupNameIsRefused() {
        ok(home, row(groupList(), R.id.txt_category_name, "Add group"));
        DialogFragment dialog = dialog(groups, "fragment_add_dlg");
        dialog.getView().findViewById(R.id.btn_ok).performClick(); // no name
        assertNotNull(dialog(groups, "fragment_add_dlg"));
        assertEquals(Arrays.asList("Add group", "Favourite"), groupNames());

        ((EditText) dialog.getView().findViewById(R.id.txt_name)).setText("Sport");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        addGroup("Sport");
        assertEquals(home.getString(R.string.already_contain), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(groups, "fragment_add_dlg"));
        assertEquals(Arrays.asList("Add group", "Favourite", "Sport"), groupNames());
    }

    // "Add group", a name, OK
    private void addGroup(String name) {
        ok(home, row(groupList(), R.id.txt_category_name, "Add group"));
        DialogFragment dialog = dialog(groups, "fragment_add_dlg");
        ((EditText) dialog.getView().findViewById(R.id.txt_name)).setText(name);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
    }

    private RecyclerView groupList() {
        return groups.getView().findViewById(R.id.category_list);
    }

    private List<String> groupNames() {
        return names(groupList(), R.id.txt_category_name);
    }
}
