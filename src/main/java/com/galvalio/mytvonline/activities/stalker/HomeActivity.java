/*
 * Runs the home screen of a TV client that can serve either a Stalker portal or an XC-style
 * playlist. A side menu and a set of content screens share one frame. In onCreate, setHomeList
 * builds the menu entries from the category filters and setFragmentList builds a fixed,
 * index-addressed list of fragments, then the first screen is opened. The menu callback, the start
 * helpers and the key handler all reach fragments by fixed index and toggle menu_lay. A playlist
 * refresh is started here and finishes in doNextTask.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.app.ActivityManager;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.xc.fragment.LiveXCEpgFragment;
import com.galvalio.mytvonline.activities.xc.fragment.LiveXCFragment;
import com.galvalio.mytvonline.activities.xc.fragment.SeriesXCFragment;
import com.galvalio.mytvonline.activities.xc.fragment.VodXCFragment;
import com.galvalio.mytvonline.activities.xc.fragment.XCEpgFragment;
import com.galvalio.mytvonline.adapter.MenuRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.apps.SideMenu;
import com.galvalio.mytvonline.dialogfragment.ErrorDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ExitDlgFragment;
import com.galvalio.mytvonline.fragment.AboutFragment;
import com.galvalio.mytvonline.fragment.AddGroupFragment;
import com.galvalio.mytvonline.fragment.LiveEpgFragment;
import com.galvalio.mytvonline.fragment.LiveFragment;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.fragment.MyFragment;
import com.galvalio.mytvonline.fragment.RecordFragment;
import com.galvalio.mytvonline.fragment.SeriesStalkerNewFragment;
import com.galvalio.mytvonline.fragment.SettingFragment;
import com.galvalio.mytvonline.fragment.StalkerEpgFragment;
import com.galvalio.mytvonline.fragment.UpdateFragment;
import com.galvalio.mytvonline.fragment.VodNewFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.PlayListModel;
import com.galvalio.mytvonline.services.DirectoryHelper;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeActivity extends TokenBaseActivity {
    /**
     * Shown while the side menu is open. dispatchKeyEvent uses its visibility to decide whether
     * keys go to the menu or to the visible fragment.
     */
    public ConstraintLayout menu_lay;
    public LiveVerticalGridView menu_list;
    public View transparent_view;
    /**
     * Menu entries in display order. Live, VOD and series appear only when their filtered category
     * lists are non-empty, so index 0 may be any of them or the refresh entry.
     */
    List<SideMenu> home_lists;
    List<CategoryModel> categoryModels;
    /**
     * Positional list: 0 live, 1 vod, 2 series, 3 epg, 4 record, 5 setting, 6 about, 7 update, 8
     * add group, 9 live epg. The menu callback and the start helpers depend on these indexes, so
     * the order in setFragmentList must not change.
     */
    public List<MyFragment> fragmentList;
    String username, user_id, password, real_portal, redirected_url;
    PlayListModel current_model;
    /**
     * is_update_available is computed once in onCreate. is_about, when true, makes Back from the
     * menu return to fragment 0.
     */
    boolean is_about = false, is_update_available = false, is_from_menu = false;
    MenuRecyclerAdapter menuRecyclerAdapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    ProgressBar progress_bar;
    /**
     * Created only on Android O and later, matching the version check in pictureInPictureMode that
     * uses it.
     */
    private PictureInPictureParams.Builder pictureInPictureParams;
    ErrorDlgFragment usbErrorDlgFragment, noRecordingDlgFragment;
    ExitDlgFragment exitDlgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Leaked closeable objects are only logged, never fatal. The thread policy below permits
        // everything, so disk and network work on the main thread is not flagged.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        sharedPreferenceHelper = new SharedPreferenceHelper(HomeActivity.this);
        menu_lay = findViewById(R.id.menu_lay);
        menu_list = findViewById(R.id.menu_list);
        transparent_view = findViewById(R.id.transparent_view);
        menu_list.setLoop(false);
        progress_bar = findViewById(R.id.progress_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pictureInPictureParams = new PictureInPictureParams.Builder();
        }

        NewTVApp.instance.versionCheck();
        NewTVApp.instance.loadVersion();

        // If the stored version is missing or not a number, it stays 0 and no update is offered.
        // For example, a stored "2.1" against a running "2.0" gives 2.1 > 2.0, so the update entry
        // becomes active.
        double current_version = 0;
        try {
            current_version = Double.parseDouble(sharedPreferenceHelper.getSharedPreferenceAppVersion());
        } catch (Exception e) {

        }
        if (current_version > Double.parseDouble(NewTVApp.version_name))
            is_update_available = true;

        // This count is handed to the adapter unchanged and drops to 6 when the Stalker HTML
        // preference is set.
        int menu_count = 7;

        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml())
            menu_count = 6;

        // The adapter starts with an empty list, and setHomeList fills it later. It must be
        // created before setHomeList runs, because that method calls setMenu_list on it.
        menuRecyclerAdapter = new MenuRecyclerAdapter(HomeActivity.this, new ArrayList(),
                is_update_available, menu_count,
                (menu, position, what) -> {

                    // Switches on the menu id string, not on the position, because the entries
                    // shift when live, vod or series are left out.
                    switch (menu.getId()) {
                        case "setting":
                            // Settings always gets a new instance, so it opens fresh each time
                            // rather than restoring a previous fragment.
                            fragmentList.set(5, new SettingFragment());
                            menu_lay.setVisibility(View.GONE);
                            changeFragment(fragmentList.get(5));
                            break;

                        case "live":
                            changeFragment(fragmentList.get(0));
                            menu_lay.setVisibility(View.GONE);
                            break;

                        case "about":
                            menu_lay.setVisibility(View.GONE);
                            changeFragment(fragmentList.get(6));
                            transparent_view.setVisibility(View.GONE);
                            break;

                        case "series":
                            // For Stalker portals, series and VOD are replaced with new instances
                            // on every visit. For XC playlists, the instances built in
                            // setFragmentList are reused.
                            if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
                                fragmentList.set(2, new SeriesStalkerNewFragment());
                            }
                            changeFragment(fragmentList.get(2));
                            menu_lay.setVisibility(View.GONE);
                            break;

                        case "update":
                            if (is_update_available) {
                                is_about = false;
                                menu_lay.setVisibility(View.GONE);
                                changeFragment(fragmentList.get(7));
                                transparent_view.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(HomeActivity.this, "Your app is up to date.", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case "exit":
                            showExitDlgFragment();
                            break;

                        case "vod":
                            if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
                                fragmentList.set(1, new VodNewFragment());
                            }
                            changeFragment(fragmentList.get(1));
                            menu_lay.setVisibility(View.GONE);
                            break;

                        case "refresh":
                            refresh();
                            break;

                        case "connection":
                            // Goes back to portal selection with is_home set, and finishes this
                            // activity so Back does not return to the old playlist.
                            Intent intent = new Intent(HomeActivity.this, SelectPortalActivity.class);
                            intent.putExtra("is_home", true);
                            startActivity(intent);
                            finish();
                            break;

                        case "record":
                            // Below Android R, recording needs a USB path from Function.getUSB. An
                            // empty result shows the USB error dialog instead of the record
                            // screen.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Function.getUSB().isEmpty()) {
                                showUsbErrorDlgFragment();
                            } else {
                                menu_lay.setVisibility(View.GONE);
                                fragmentList.set(4, new RecordFragment());
                                changeFragment(fragmentList.get(4));
                            }
                            break;
                    }
                    // The listener returns a value, and null is returned for every id, including
                    // ids not handled here.
                    return null;
                });

        menu_list.setAdapter(menuRecyclerAdapter);
        menu_list.setSelectedPosition(0);
        menu_list.setNumColumns(1);
        menu_list.setPreserveFocusAfterLayout(true);
        // Keeps only the currently selected menu item marked as selected
        View[] pre_view0 = {null};
        menu_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (pre_view0[0] != null) {
                    pre_view0[0].setSelected(false);
                }
                if (child != null) {
                    pre_view0[0] = child.itemView;
                    pre_view0[0].setSelected(true);
                }
            }
        });

        // The menu is built before the fragments, and both exist before a first screen is chosen,
        // because the start helpers read home_lists and fragmentList.
        setHomeList();
        setFragmentList();

        menu_lay.setVisibility(View.GONE);
        // When another screen opens this activity with is_from_menu, the id extra picks about,
        // update or setting directly. Otherwise the first menu entry decides.
        is_from_menu = getIntent().getBooleanExtra("is_from_menu", false);
        if (is_from_menu) {
            startFirstMenuFragment(getIntent().getStringExtra("id"));
        } else {
            startFirstFragment();
        }

        FullScreenCall();

        DirectoryHelper.createDirectory(HomeActivity.this);
    }

    /**
     * Reloads the last saved playlist and logs in again. The Stalker flag is written from the
     * model before it is read, so the branch follows the freshly loaded playlist. For non-Stalker
     * playlists, the host URL derived by Utils.getRealPortal is overwritten with the raw domain.
     * The result arrives in doNextTask.
     */
    private void refresh() {
        progress_bar.setVisibility(View.VISIBLE);
        current_model = GetRealmModels.getLastPlayListModel(HomeActivity.this);
        redirected_url = current_model.getDomain();
        real_portal = Utils.getRealPortal(redirected_url);
        sharedPreferenceHelper.setSharedPreferenceHostUrl(real_portal);
        user_id = current_model.getUserID();
        sharedPreferenceHelper.setSharedPreferenceIsStalker(current_model.isIs_stalker());
        sharedPreferenceHelper.setSharedPreferenceLastChannel(null);

        if (!sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            stopEpgService();
            sharedPreferenceHelper.setSharedPreferenceHostUrl(current_model.getDomain());
            username = current_model.getUsername();
            password = current_model.getPassword();
            goToPlayList(user_id, username, password);
        } else {
            stopStalkerEpgService();
            mac_login(user_id, sharedPreferenceHelper.getSharedPreferenceMacAddress());
        }
    }

    @Override
    protected void doNextTask(boolean successful) {
        super.doNextTask(successful);
        if (successful) {
            menu_lay.setVisibility(View.GONE);
            progress_bar.setVisibility(View.GONE);
            GetRealmModels.checkLastModelInRealm(HomeActivity.this, current_model);
            GetRealmModels.saveToFile(HomeActivity.this);
            Toast.makeText(HomeActivity.this, getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the content screen for the first menu entry. If live has no categories but VOD does,
     * home_lists starts with "vod" and fragment 1 opens. If none of the three exist, the first
     * entry is "refresh", and the default branch shows the menu instead.
     */
    private void startFirstFragment() {
        switch (home_lists.get(0).getId()) {
            case "live":
                menu_lay.setVisibility(View.GONE);
                changeFragment(fragmentList.get(0));
                break;

            case "vod":
                menu_lay.setVisibility(View.GONE);
                changeFragment(fragmentList.get(1));
                break;

            case "series":
                menu_lay.setVisibility(View.GONE);
                changeFragment(fragmentList.get(2));
                break;

            default:
                menu_lay.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handles only the about, update and setting ids. Any other id opens no fragment and leaves
     * the menu hidden.
     */
    private void startFirstMenuFragment(String id) {
        switch (id) {
            case "about":
                menu_lay.setVisibility(View.GONE);
                changeFragment(fragmentList.get(6));
                transparent_view.setVisibility(View.GONE);
                break;

            case "update":
                if (is_update_available) {
                    is_about = false;
                    menu_lay.setVisibility(View.GONE);
                    changeFragment(fragmentList.get(7));
                    transparent_view.setVisibility(View.GONE);
                } else {
                    Toast.makeText(HomeActivity.this, "Your app is up to date.", Toast.LENGTH_SHORT).show();
                }
                break;

            case "setting":
                menu_lay.setVisibility(View.GONE);
                changeFragment(fragmentList.get(5));
                break;
        }
    }

    /**
     * Each Constants filter call is made with the matching invisible-category preference before
     * the corresponding NewTVApp filtered list is read. Refresh, record, connections, settings and
     * exit are always added, so the list is never empty. About and update are not added here,
     * though the callback handles them.
     */
    public void setHomeList() {
        home_lists = new ArrayList<>();

        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        categoryModels = NewTVApp.live_categories_filter;
        if (categoryModels.size() > 0)
            home_lists.add(new SideMenu(getString(R.string.live_tv), R.drawable.live_icon, "live"));

        Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
        categoryModels = NewTVApp.vod_categories_filter;
        if (categoryModels.size() > 0)
            home_lists.add(new SideMenu(getString(R.string.vod), R.drawable.vod_icon, "vod"));

        Constants.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());
        categoryModels = NewTVApp.series_categories_filter;
        if (categoryModels.size() > 0)
            home_lists.add(new SideMenu(getString(R.string.series), R.drawable.series_icon, "series"));

        home_lists.add(new SideMenu(getString(R.string.refresh), R.drawable.refresh_icon, "refresh"));
        home_lists.add(new SideMenu(getString(R.string.record), R.drawable.recording_icon, "record"));
        home_lists.add(new SideMenu(getString(R.string.connections), R.drawable.connection_icon, "connection"));
        home_lists.add(new SideMenu(getString(R.string.settings), R.drawable.setting_icon, "setting"));
        home_lists.add(new SideMenu(getString(R.string.exit), R.drawable.circle_back, "exit"));

        menuRecyclerAdapter.setMenu_list(home_lists);
    }

    /**
     * Every slot is chosen by the Stalker preference as it stands when this runs, picking the
     * Stalker or XC variant. Slots 4 to 8 are shared by both kinds.
     */
    private void setFragmentList() {
        fragmentList = new ArrayList<>();
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker())
            fragmentList.add(new LiveFragment());
        else
            fragmentList.add(new LiveXCFragment());

        if (sharedPreferenceHelper.getSharedPreferenceIsStalker())
            fragmentList.add(new VodNewFragment());
        else
            fragmentList.add(new VodXCFragment());

        if (sharedPreferenceHelper.getSharedPreferenceIsStalker())
            fragmentList.add(new SeriesStalkerNewFragment());
        else
            fragmentList.add(new SeriesXCFragment());

        if (sharedPreferenceHelper.getSharedPreferenceIsStalker())
            fragmentList.add(new StalkerEpgFragment());
        else
            fragmentList.add(new XCEpgFragment());

        fragmentList.add(new RecordFragment());
        fragmentList.add(new SettingFragment());
        fragmentList.add(new AboutFragment());
        fragmentList.add(new UpdateFragment());
        fragmentList.add(new AddGroupFragment());
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker())
            fragmentList.add(new LiveEpgFragment());
        else
            fragmentList.add(new LiveXCEpgFragment());
    }

    /**
     * Each switch replaces the single frame content and is pushed on the back stack.
     * commitAllowingStateLoss avoids an exception if the activity state has already been saved.
     */
    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void showUsbErrorDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new dialog is created and shown only when no fragment already carries this tag, so
        // repeated presses do not stack copies.
        Fragment prev = fm.findFragmentByTag("fragment_usb_error");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            usbErrorDlgFragment = ErrorDlgFragment.newInstance(getString(R.string.connect_usb));
            usbErrorDlgFragment.setSelectListener(() -> usbErrorDlgFragment.dismiss());
            usbErrorDlgFragment.show(fm, "fragment_usb_error");
        }
    }

    private void showNoRecordingFileFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_no_recording");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            noRecordingDlgFragment = ErrorDlgFragment.newInstance(getString(R.string.no_recording_files));
            noRecordingDlgFragment.setSelectListener(() -> noRecordingDlgFragment.dismiss());
            noRecordingDlgFragment.show(fm, "fragment_no_recording");
        }
    }

    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The exit dialog is shown only when no fragment with the "fragment_alert" tag exists.
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            exitDlgFragment = new ExitDlgFragment();
            exitDlgFragment.setSelectButtonListener(what -> {
                switch (what) {
                    case R.id.btn_ok:
                        // The player is released only when the fragment currently in frame_layout
                        // is a LiveFragment, before the process exits.
                        if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof LiveFragment) {
                            LiveFragment fragment = (LiveFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                            Objects.requireNonNull(fragment);
                            fragment.releaseMediaPlayer();
                        }

                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        if (am != null) {
                            List<ActivityManager.AppTask> tasks = am.getAppTasks();
                            if (tasks != null && tasks.size() > 0) {
                                tasks.get(0).setExcludeFromRecents(true);
                            }
                        }
                        finishAndRemoveTask();
                        break;

                    case R.id.btn_cancel:
                        exitDlgFragment.dismiss();
                        break;
                }
            });
            exitDlgFragment.show(fm, "fragment_alert");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted, and key-up events always go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (menu_lay.getVisibility() == View.GONE) {
                // With the menu hidden, each visible fragment gets the key through myOnKeyDown.
                // The first one that returns true consumes it, and otherwise the event falls
                // through to the default handling.
                for (MyFragment fragment : fragmentList) {
                    if (fragment.isVisible()) {
                        if (fragment.myOnKeyDown(event))
                            return true;
                    }
                }
            } else {
                // With the menu open, Back closes it. If is_about is set, Back first switches to
                // fragment 0.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (is_about) {
                        is_about = false;
                        changeFragment(fragmentList.get(0));
                    }
                    menu_lay.setVisibility(View.GONE);
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Repeats the window flags from onCreate and adds sticky immersive mode with the navigation
     * bar hidden. It runs after the first fragment is chosen.
     */
    private void FullScreenCall() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Public entry for entering picture-in-picture. Nothing happens below Android N or when the
     * activity is already in that mode.
     */
    public void minimize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("picture", "" + isInPictureInPictureMode());
            if (!isInPictureInPictureMode()) {
                pictureInPictureMode();
            }
        }
    }

    /**
     * Uses the builder made in onCreate and fixes the window at a 16:9 ratio. Below Android O the
     * call does nothing.
     */
    private void pictureInPictureMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Rational aspectRatio = new Rational(16, 9);
            pictureInPictureParams.setAspectRatio(aspectRatio);
            enterPictureInPictureMode(pictureInPictureParams.build());

        }
    }

}
