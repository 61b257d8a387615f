/*
 * Shows a portal picker with two horizontal lists of saved entries: MAC/stalker portals and other
 * playlists, both read through GetRealmModels. It also has a side menu whose settings, about and
 * update pages are shown in frame_layout. Clicking an entry opens an editor for a new entry, jumps
 * back to HomeActivity for the last used one, or opens a connect/edit/delete dialog. A numeric key
 * code can be sent to the API client on a background thread, and a returned portal name and URL
 * are stored and shown on the UI thread. The model lists are re-read from storage after every add
 * or delete and handed back to their adapters, and a stalker flag in shared preferences is set on
 * each click and later read by the edit dialog.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.xc.EditXCPlaylistActivity;
import com.galvalio.mytvonline.adapter.MenuRecyclerAdapter;
import com.galvalio.mytvonline.adapter.PortalRecyclerAdapter;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.apps.SideMenu;
import com.galvalio.mytvonline.dialogfragment.DeletePortalDlgFragment;
import com.galvalio.mytvonline.dialogfragment.EditPortalDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ExitDlgFragment;
import com.galvalio.mytvonline.dialogfragment.NumberKeyDlgFragment;
import com.galvalio.mytvonline.fragment.AboutFragment;
import com.galvalio.mytvonline.fragment.LiveFragment;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.fragment.MyFragment;
import com.galvalio.mytvonline.fragment.SettingFragment;
import com.galvalio.mytvonline.fragment.UpdateFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PlayListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class SelectPortalActivity extends AppCompatActivity {

    RecyclerView playlist_recycler;
    public RecyclerView portal_recycler;
    PortalRecyclerAdapter macListAdapter, playListAdapter;
    Intent intent;
    /**
     * Backing lists for the two adapters. Adapter position p maps to index p - 1 here because
     * position 0 is the add-new item. Both lists are replaced after an add or delete and passed to
     * the adapter again.
     */
    List<PlayListModel> macListModels, playListModels;
    /**
     * Read from the intent extra at creation. It enables the shortcut back to HomeActivity for the
     * last used entry and decides whether BACK returns home or asks to exit.
     */
    boolean is_home = false;
    ConstraintLayout btn_import;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Last used entry, read once in onCreate; a clicked entry is compared against it before
     * connect/edit/delete is offered.
     */
    PlayListModel lastModel;

    public FrameLayout frameLayout;
    public ConstraintLayout menu_lay;
    public View transparent_view;
    List<SideMenu> home_lists;
    public LiveVerticalGridView menu_list;
    MenuRecyclerAdapter menuRecyclerAdapter;
    /**
     * Fragments hosted in frame_layout: index 0 settings, 1 about, 2 update. The menu handler
     * writes new instances into these slots and dispatchKeyEvent reads the same slots, so a
     * fragment shown without being stored here would get no key events.
     */
    List<MyFragment> fragmentList;

    TextView txt_mac_address, txt_num;
    EditPortalDlgFragment editPortalDlgFragment;
    DeletePortalDlgFragment deletePortalDlgFragment;
    NumberKeyDlgFragment dlgFragment;
    ExitDlgFragment exitDlgFragment;
    /**
     * Key code typed in the number dialog. The background request reads it, and it is cleared
     * after a portal is added.
     */
    String key = "";
    boolean is_update_available = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_portal);

        // Fullscreen and keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The boolean picks the list: true gives the stalker entries used by macListAdapter, false
        // the entries used by playListAdapter.
        playListModels = GetRealmModels.getIndividualPlaylists(this, false);
        macListModels = GetRealmModels.getIndividualPlaylists(this, true);
        frameLayout = findViewById(R.id.frame_layout);
        menu_lay = findViewById(R.id.menu_lay);
        transparent_view = findViewById(R.id.transparent_view);
        menu_list = findViewById(R.id.menu_list);
        menu_list.setLoop(false);
        txt_mac_address = findViewById(R.id.txt_mac_address);
        txt_num = findViewById(R.id.txt_num);
        // Hidden from the start; AddNewPortalToRealm still resets its text.
        txt_num.setVisibility(View.GONE);

        btn_import = findViewById(R.id.btn_import);
        btn_import.setOnClickListener(v -> showNumberKeyDlgFragment());

        txt_mac_address.setText("ID " + sharedPreferenceHelper.getSharedPreferenceMacAddress());

        playlist_recycler = findViewById(R.id.playlist_recyclerview);
        portal_recycler = findViewById(R.id.portal_recyclerview);

        is_home = getIntent().getBooleanExtra("is_home", false);
        lastModel = GetRealmModels.getLastPlayListModel(this);

        // Position 0 opens EditPortalActivity with pos -1 for a new portal. Any other position p
        // refers to macListModels.get(p - 1), so p = 3 is the third saved portal. The stalker flag
        // is stored first because the edit dialog later reads it to choose the editor activity.
        macListAdapter = new PortalRecyclerAdapter(macListModels, this, true, (model, pos, is_mac) -> {
            sharedPreferenceHelper.setSharedPreferenceIsStalker(true);
            if (pos == 0) {
                Intent intent = new Intent(SelectPortalActivity.this, EditPortalActivity.class);
                intent.putExtra("pos", -1);
                startActivity(intent);
                finish();
            } else {
                // When opened from home and the clicked portal has the same user ID as the last
                // used one, goes straight back to HomeActivity instead of offering
                // connect/edit/delete.
                if (is_home && lastModel.getUserID().equalsIgnoreCase(macListModels.get(pos - 1).getUserID())) {
                    Intent intent2 = new Intent(SelectPortalActivity.this, HomeActivity.class);
                    startActivity(intent2);
                    finish();
                } else
                    showEditPortalDlgFragment(pos - 1, true);
            }
            return null;
        });
        portal_recycler.setAdapter(macListAdapter);
        portal_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Same position scheme as the portal list, but for entries edited in
        // EditXCPlaylistActivity. The stalker flag is cleared so the edit dialog picks that
        // editor.
        playListAdapter = new PortalRecyclerAdapter(playListModels, this, false, (model, pos, is_mac) -> {
            sharedPreferenceHelper.setSharedPreferenceIsStalker(false);
            if (pos == 0) {
                Intent intent = new Intent(SelectPortalActivity.this, EditXCPlaylistActivity.class);
                intent.putExtra("pos", -1);
                startActivity(intent);
                finish();
            } else {
                if (is_home && lastModel.getUserID().equalsIgnoreCase(playListModels.get(pos - 1).getDomain())) {
                    Intent intent2 = new Intent(SelectPortalActivity.this, HomeActivity.class);
                    startActivity(intent2);
                    finish();
                } else
                    showEditPortalDlgFragment(pos - 1, false);
            }
            return null;
        });
        playlist_recycler.setAdapter(playListAdapter);
        playlist_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        NewTVApp.instance.versionCheck();
        NewTVApp.instance.loadVersion();

        // An update is offered only when the stored version, parsed as a double, is greater than
        // the running one; stored "1.5" against running "1.4" sets the flag. The comparison is
        // numeric, so "1.10" reads as 1.1. A stored string that fails to parse leaves new_version
        // at 0, which never exceeds a positive running version.
        double new_version = 0, current_version = 0;
        try {
            new_version = Double.parseDouble(sharedPreferenceHelper.getSharedPreferenceAppVersion());
        } catch (Exception ignored) {}
        current_version = Double.parseDouble(NewTVApp.version_name);
        if (new_version > current_version) {
            is_update_available = true;
        }

        fragmentList = new ArrayList<>();
        fragmentList.add(new SettingFragment());
        fragmentList.add(new AboutFragment());
        fragmentList.add(new UpdateFragment());

        // Menu actions are dispatched on the SideMenu id given in setMenuList, so those ids and
        // these case labels must match. Settings and about get a fresh fragment each time, written
        // back into fragmentList so key routing reaches the instance actually shown. The update
        // fragment is reused.
        menuRecyclerAdapter = new MenuRecyclerAdapter(SelectPortalActivity.this, new ArrayList<>(), is_update_available, 2, (menu, pos, is_visible) -> {
            switch (menu.getId()) {
                case "setting": {
                    frameLayout.setVisibility(View.VISIBLE);
                    fragmentList.set(0, new SettingFragment());
                    menu_lay.setVisibility(View.GONE);
                    changeFragment(fragmentList.get(0));
                    break;
                }
                case "about": {
                    frameLayout.setVisibility(View.VISIBLE);
                    menu_lay.setVisibility(View.GONE);
                    fragmentList.set(1, new AboutFragment());
                    changeFragment(fragmentList.get(1));
                    transparent_view.setVisibility(View.GONE);
                    break;
                }
                case "exit": {
                    showExitDlgFragment();
                    break;
                }
                case "update": {
                    if (is_update_available) {
                        frameLayout.setVisibility(View.VISIBLE);
                        menu_lay.setVisibility(View.GONE);
                        changeFragment(fragmentList.get(2));
                        transparent_view.setVisibility(View.GONE);
                    } else {
                        // Without an update the menu stays open and only a toast is shown.
                        Toast.makeText(this, "Your app is up to date.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
            return null;
        });
        menu_list.setAdapter(menuRecyclerAdapter);
        menu_list.setSelectedPosition(0);
        menu_list.setNumColumns(1);
        menu_list.setPreserveFocusAfterLayout(true);

        // Single-element array so the anonymous listener can reassign the remembered view.
        final View[] previousSelectedView = {null};
        menu_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Moves the selected state from the remembered item view to the new child; this
                // happens only once a view has been remembered.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        // Must run after menuRecyclerAdapter exists, since it hands the items to that adapter.
        setMenuList();
    }

    /**
     * Builds the four side-menu items. The third argument of each is the id that the menu click
     * handler in onCreate switches on.
     */
    public void setMenuList() {
        home_lists = new ArrayList<>();
        home_lists.add(new SideMenu(getString(R.string.settings), R.drawable.setting_icon, "setting"));
        home_lists.add(new SideMenu(getString(R.string.about), R.drawable.about_icon, "about"));
        home_lists.add(new SideMenu(getString(R.string.update), R.drawable.ic_cloud, "update"));
        home_lists.add(new SideMenu(getString(R.string.exit), R.drawable.circle_back, "exit"));

        menuRecyclerAdapter.setMenu_list(home_lists);
    }

    /**
     * Replaces whatever is in frame_layout and pushes the change on the back stack.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved.
     */
    private void changeFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Shares the fragment_alert tag with the edit dialog, so neither opens while the other is on
     * screen.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment already present under this tag makes the method return without showing a
        // second dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        // Create and show the dialog.
        exitDlgFragment = new ExitDlgFragment();
        exitDlgFragment.setSelectButtonListener(id -> {
            if (id == R.id.btn_cancel) {
                exitDlgFragment.dismiss();
            } else if (id == R.id.btn_ok) {
                // A LiveFragment in frame_layout has its media player released before the process
                // is ended.
                if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof LiveFragment) {
                    LiveFragment fragment = (LiveFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                    Objects.requireNonNull(fragment).releaseMediaPlayer();
                }
                System.exit(0);
                Process.killProcess(Process.myPid());
                ActivityManager mActivityManager;
                mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (mActivityManager != null) {
                    List<ActivityManager.AppTask> mAppTaskList = mActivityManager.getAppTasks();
                    if (mAppTaskList != null && mAppTaskList.size() > 0)
                        mAppTaskList.get(0).setExcludeFromRecents(true);
                }
                finishAndRemoveTask();
            }
        });

        exitDlgFragment.show(fm, "fragment_alert");
    }

    /**
     * pos is already the list index, not the adapter position. is_stalker picks which list
     * supplies the entry name for the dialog title.
     */
    private void showEditPortalDlgFragment(int pos, boolean is_stalker) {
        String title;
        if (is_stalker) {
            title = macListModels.get(pos).getName();
        } else
            title = playListModels.get(pos).getName();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        // Create and show the dialog.
        editPortalDlgFragment = EditPortalDlgFragment.newInstance(title);
        editPortalDlgFragment.setSelectListener(id -> {
            // Dialog choices: 0 connects, 1 opens the matching editor for this index, and 2 asks
            // for delete confirmation. The editor is chosen from the stored stalker flag, which
            // the click listener set for the same list just before.
            switch (id) {
                case 0: {
                    editPortalDlgFragment.dismiss();
                    connectPortal(pos, is_stalker);
                    break;
                }
                case 1: {
                    editPortalDlgFragment.dismiss();
                    if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
                        Intent intent = new Intent(SelectPortalActivity.this, EditPortalActivity.class);
                        intent.putExtra("pos", pos);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SelectPortalActivity.this, EditXCPlaylistActivity.class);
                        intent.putExtra("pos", pos);
                        startActivity(intent);
                    }
                    finish();
                    break;
                }
                case 2: {
                    // The edit dialog stays open here; the delete dialog dismisses it only when
                    // deletion is confirmed.
                    showDeleteDlgFragment(pos, is_stalker);
                    break;
                }
            }
        });

        editPortalDlgFragment.show(fm, "fragment_alert");
    }

    /**
     * Uses its own fragment_delete tag so it can open on top of the edit dialog, which still holds
     * fragment_alert.
     */
    private void showDeleteDlgFragment(int pos, boolean is_stalker) {
        String title;
        if (is_stalker) {
            title = macListModels.get(pos).getName();
        } else
            title = playListModels.get(pos).getName();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("fragment_delete");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        // Create and show the dialog.
        deletePortalDlgFragment = DeletePortalDlgFragment.newInstance(title);
        deletePortalDlgFragment.setSelectListener(id -> {
            deletePortalDlgFragment.dismiss();
            // Only choice 0 deletes. Any other choice just closes this dialog and leaves the edit
            // dialog in place.
            if (id == 0) {
                if (editPortalDlgFragment != null && editPortalDlgFragment.isAdded()) editPortalDlgFragment.dismiss();
                deletePortal(pos, is_stalker);
            }
        });

        deletePortalDlgFragment.show(fm, "fragment_delete");
    }

    /**
     * When opened from home and the entry matches the last used one, returns to HomeActivity.
     * Otherwise it hands the entry to GetRealmModels.checkLastModelInRealm and starts
     * ConnectingActivity. Both paths finish this activity.
     */
    private void connectPortal(int pos, boolean is_stalker) {
        if (is_stalker) {
            if (is_home && lastModel.getUserID().equalsIgnoreCase(macListModels.get(pos).getUserID())) {
                Intent intent = new Intent(SelectPortalActivity.this, HomeActivity.class);
                startActivity(intent);
            } else {
                GetRealmModels.checkLastModelInRealm(this, macListModels.get(pos));
                Intent intent2 = new Intent(SelectPortalActivity.this, ConnectingActivity.class);
                startActivity(intent2);
            }
        } else {
            if (is_home && lastModel.getUserID().equalsIgnoreCase(playListModels.get(pos).getUserID())) {
                Intent intent = new Intent(SelectPortalActivity.this, HomeActivity.class);
                startActivity(intent);
            } else {
                GetRealmModels.checkLastModelInRealm(this, playListModels.get(pos));
                Intent intent2 = new Intent(SelectPortalActivity.this, ConnectingActivity.class);
                startActivity(intent2);
            }
        }
        finish();
    }

    /**
     * After deleting, the list is re-read from storage rather than edited in place, so adapter
     * positions keep matching the stored order. saveToFile runs for both list types.
     */
    private void deletePortal(int pos, boolean is_stalker) {
        if (is_stalker) {
            GetRealmModels.deleteModelFromRealm(this, macListModels.get(pos));
            macListModels = GetRealmModels.getIndividualPlaylists(this, true);
            macListAdapter.setData(macListModels);
        } else {
            GetRealmModels.deleteModelFromRealm(this, playListModels.get(pos));
            playListModels = GetRealmModels.getIndividualPlaylists(this, false);
            playListAdapter.setData(playListModels);
        }
        GetRealmModels.saveToFile(this);
    }

    /**
     * Only key-down events are handled here. While frame_layout is visible, each visible fragment
     * in fragmentList gets the event, and the first one to return true consumes it. Otherwise the
     * event falls through to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (frameLayout.getVisibility() == View.VISIBLE) {
                for (MyFragment uiFragment : fragmentList){
                    if (uiFragment.isVisible()){
                        if (uiFragment.myOnKeyDown(event))
                            return true;
                    }
                }
            } else {
                switch (event.getKeyCode()) {
                    // BACK closes the side menu first if it is open. With the menu closed, it
                    // returns home when opened from home, or asks to exit.
                    case KeyEvent.KEYCODE_BACK: {
                        if (menu_lay.getVisibility() == View.VISIBLE) {
                            menu_lay.setVisibility(View.GONE);
                            return true;
                        }
                        if (is_home) {
                            Intent intent = new Intent(SelectPortalActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            return true;
                        } else {
                            showExitDlgFragment();
                            return true;
                        }
                    }
                    // MENU opens the side menu with its first item selected. The event still
                    // reaches the default dispatch, because this case breaks instead of returning.
                    case KeyEvent.KEYCODE_MENU: {
                        menu_lay.setVisibility(View.VISIBLE);
                        menu_lay.requestFocus();
                        transparent_view.setVisibility(View.VISIBLE);
                        menu_list.requestFocus();
                        menu_list.setSelectedPosition(0);
                        break;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void showNumberKeyDlgFragment() {
        // If a dialog with this tag already exists, don't open another one.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("fragment_number");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        // Create and show the dialog.
        dlgFragment = NumberKeyDlgFragment.newInstance("Enter Number KeyCode");
        // When a PIN is entered, the dialog closes, the PIN is kept in key, and the lookup starts
        // off the UI thread.
        dlgFragment.setPinChangedListener(pin -> {
            dlgFragment.dismiss();
            key = pin;
            getPortalUrlFromServer();
        });

        dlgFragment.show(fm, "fragment_number");
    }

    /**
     * The network call runs on a new plain thread; results reach the UI only through runOnUiThread
     * in getInitResponse.
     */
    private void getPortalUrlFromServer() {
        Thread thread = new Thread(this::getInitResponse);
        thread.start();
    }

    /**
     * Expects JSON such as {"status":"success","portal_url":{"name":...,"url":...}}. Any other
     * status, or a missing portal_url, ends without a message. A failed request or malformed JSON
     * shows the key-code toast.
     */
    private void getInitResponse() {
        String result;
        try {
            result = NewTVApp.instance.getApiClient().macPortal(sharedPreferenceHelper.getSharedPreferenceMacAddress(), key);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.toString().isEmpty()) {
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        if (jsonObject.has("portal_url")) {
                            JSONObject portal_url = jsonObject.getJSONObject("portal_url");
                            String name = portal_url.getString("name");
                            String url = portal_url.getString("url");
                            // Storage and adapter updates are posted to the UI thread, because the
                            // adapter must be changed there.
                            runOnUiThread(() -> AddNewPortalToRealm(name, url));
                        }
                    }
                }
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, "Please put correct KeyCode", Toast.LENGTH_SHORT).show());
                e.printStackTrace();
            }
        } catch (Exception e) {
            runOnUiThread(() -> Toast.makeText(this, "Please put correct KeyCode", Toast.LENGTH_SHORT).show());
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. Creates a stalker entry with only name and domain set and not marked
     * as last used, and persists it. It then reloads the portal list so the new entry appears in
     * storage order.
     */
    private void AddNewPortalToRealm(String name, String url) {
        PlayListModel model = new PlayListModel();
        model.setName(name);
        model.setDomain(url);
        model.setIs_stalker(true);
        model.setIs_last(false);
        GetRealmModels.addModelToRealm(this, model);
        GetRealmModels.saveToFile(this);
        macListModels = GetRealmModels.getIndividualPlaylists(this, true);
        macListAdapter.setData(macListModels);
        // Clears the entered key so a later lookup starts from an empty code.
        key = "";
        txt_num.setText(key);
    }
}
