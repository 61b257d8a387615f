/*
 * Plays live channels in one or two player panes, driven by a remote control's menu and back keys.
 * On creation it reads the saved category and channel positions, resolves a channel either from
 * one of the user's own groups or from a regular category, and plays it in the pane that has
 * focus. The menu key opens an options dialog that adds a second pane, opens the channel picker
 * (with a PIN dialog for locked channels) or toggles full screen. Layout changes work by moving
 * six constraint guidelines, while frame focus decides which pane receives the next channel and
 * which pane is heard.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.FocusStatus;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.ScreenNum;
import com.galvalio.mytvonline.dialogfragment.AddScreenDlgFragment;
import com.galvalio.mytvonline.dialogfragment.LockDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowNormalDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.player.ExoPlayerFragment1;
import com.galvalio.mytvonline.player.ExoPlayerFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for focus changes on both pane frames, so moving between panes with the remote updates
 * focusStatus and the volume of each player.
 */
public class MultiViewNewActivity extends TokenBaseActivity implements View.OnFocusChangeListener {
    ConstraintLayout fullContainer;
    RelativeLayout first_frame;
    RelativeLayout second_frame;
    FrameLayout exo_fragment1;
    FrameLayout exo_fragment2;
    TextView txt_dec;
    TextView txt_title;
    ImageView icon_menu;

    AddScreenDlgFragment addScreenDlgFragment;
    /**
     * Number of panes shown: first means a single pane, second means both; only the add-screen
     * menu option changes it after creation.
     */
    ScreenNum screenNum = ScreenNum.first;
    /**
     * Pane targeted by playSelectedChannel, setVisibleScreen and setFullScreen; onFocusChange
     * updates it whenever a frame gains focus.
     */
    FocusStatus focusStatus = FocusStatus.first;
    /**
     * Toggled by the third menu option; it also picks the label of that option, either small
     * screen or full screen.
     */
    boolean is_full = false;
    /**
     * Filled in initView with the first frame at index 0 and the second at index 1.
     */
    List<RelativeLayout> laySurfaceList = new ArrayList<>(MAX_PLAYER_NUM);
    /**
     * One flag per pane, created in initView and rewritten by setMute each time a pane's volume is
     * set.
     */
    List<Boolean> muteList = new ArrayList<>(MAX_PLAYER_NUM);
    private static final int MAX_PLAYER_NUM = 2;


    ShowNormalDlgFragment showNormalDlgFragment;
    LockDlgFragment lockDlgFragment;

    LiveChannelWithEpgModel channel;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Index into the combined category list: 0 to 4 are regular live categories, and higher values
     * point into the user's group list.
     */
    int category_pos = 0;
    /**
     * Index of the channel inside the current category or group; the channel picker opens at this
     * position.
     */
    int channel_pos = 0;

    /**
     * Created at once so setScreenNum can call setViewVisibility before any channel has played;
     * playChannel later replaces these references with new instances.
     */
    ExoPlayerFragment1 exoPlayerFragment1 = new ExoPlayerFragment1();
    ExoPlayerFragment2 exoPlayerFragment2 = new ExoPlayerFragment2();

    public FocusStatus getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(FocusStatus focusStatus) {
        this.focusStatus = focusStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_multi);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initView();

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
        // Shows only the first pane and requests focus on it, which can trigger onFocusChange;
        // focusStatus already defaults to first, so the initial channel goes to pane 0.
        setScreenNum(screenNum);


        // Positions after the first five categories refer to the user's own groups
        if (category_pos > 4 && category_pos < (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5)) {
            // Example: with three saved groups, category_pos values 5 to 7 are accepted, and 6
            // selects the group at index 1; the channel is then looked up by the name stored at
            // channel_pos in that group's channel list.
            String groupCategoryName = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
            channel = GetRealmModels.getLiveChannelWithEpgModelByName(MultiViewNewActivity.this, sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(groupCategoryName).get(channel_pos));
        } else {
            // For a regular category, category_pos indexes the saved live categories directly and
            // channel_pos indexes that category's channels; both positions must lie within these
            // lists.
            channel = GetRealmModels.getLiveChannelByCategory(MultiViewNewActivity.this, sharedPreferenceHelper.getSharedPreferenceLiveCategory().get(category_pos).getId()).get(channel_pos);
        }

        playSelectedChannel(channel);

    }

    private void initView() {
        fullContainer = findViewById(R.id.fullContainer);
        first_frame = findViewById(R.id.first_frame);
        second_frame = findViewById(R.id.second_frame);
        exo_fragment1 = findViewById(R.id.exo_fragment1);
        exo_fragment2 = findViewById(R.id.exo_fragment2);

        txt_dec = findViewById(R.id.txt_dec);
        txt_title = findViewById(R.id.txt_title);
        icon_menu = findViewById(R.id.icon_menu);


        // The order matters: list index 0 and 1 match the pane indices used by playChannel and
        // setMute.
        laySurfaceList.add(first_frame);
        laySurfaceList.add(second_frame);


        first_frame.setOnFocusChangeListener(this);
        second_frame.setOnFocusChangeListener(this);

        // Gives muteList a slot for each pane, because setMute uses set(index, ...), which needs
        // an existing element.
        for (int i = 0; i < MAX_PLAYER_NUM; i++) {
            muteList.add(true);
        }

    }

    /**
     * In single mode only the first pane's frame, container and player view are visible and the
     * first frame takes focus. In dual mode both panes are visible and the second frame takes
     * focus, so the next picked channel plays in the new pane.
     */
    private void setScreenNum(ScreenNum screenNum) {

        switch (screenNum) {
            case first:
                first_frame.setVisibility(View.VISIBLE);
                exo_fragment1.setVisibility(View.VISIBLE);
                exoPlayerFragment1.setViewVisibility(View.VISIBLE);

                second_frame.setVisibility(View.GONE);
                exo_fragment2.setVisibility(View.GONE);
                exoPlayerFragment2.setViewVisibility(View.GONE);

                first_frame.requestFocus();
                break;
            case second:
                first_frame.setVisibility(View.VISIBLE);
                exo_fragment1.setVisibility(View.VISIBLE);
                exoPlayerFragment1.setViewVisibility(View.VISIBLE);

                second_frame.setVisibility(View.VISIBLE);
                exo_fragment2.setVisibility(View.VISIBLE);
                exoPlayerFragment2.setViewVisibility(View.VISIBLE);

                second_frame.requestFocus();
                break;
        }

        changeGuideLine(screenNum);
    }

    /**
     * Clones the container's current constraints so everything except the guideline percentages is
     * kept, then applies the result back. Example: guidelines at 0.25 and 0.75 leave the span
     * between them at half the container's size.
     */
    private void changeGuideLine(ScreenNum screenNum) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        switch (screenNum) {
            case first:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 0.75f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 0.75f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
            case second:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 0.5f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 0.75f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
        }

        constraintSet.applyTo(fullContainer);
    }

    /**
     * Stretches the focused pane. For the first pane, guidelines 1 to 4 move to 0 and 1, so their
     * spans cover the whole container. For the second pane, guidelines 1 and 2 both move to 0,
     * which collapses that span to nothing, while guidelines 3 and 4 still span 0 to 1.
     */
    private void setFullScreen() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        FocusStatus focusStatus = getFocusStatus();
        switch (focusStatus) {
            case first:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 1.0f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 1.0f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
            case second:
                constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline2, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline3, 0.0f);
                constraintSet.setGuidelinePercent(R.id.guideline4, 1.0f);
                constraintSet.setGuidelinePercent(R.id.guideline5, 0.25f);
                constraintSet.setGuidelinePercent(R.id.guideline6, 0.75f);
                break;
        }
        constraintSet.applyTo(fullContainer);
    }

    /**
     * Hides every part of the unfocused pane (frame, fragment container and player view), so full
     * screen shows only the focused player.
     */
    private void setVisibleScreen() {

        FocusStatus focusStatus = getFocusStatus();
        switch (focusStatus) {
            case first:
                first_frame.setVisibility(View.VISIBLE);
                exo_fragment1.setVisibility(View.VISIBLE);
                exoPlayerFragment1.setViewVisibility(View.VISIBLE);

                second_frame.setVisibility(View.GONE);
                exo_fragment2.setVisibility(View.GONE);
                exoPlayerFragment2.setViewVisibility(View.GONE);
                break;
            case second:

                first_frame.setVisibility(View.GONE);
                exo_fragment1.setVisibility(View.GONE);
                exoPlayerFragment1.setViewVisibility(View.GONE);

                second_frame.setVisibility(View.VISIBLE);
                exo_fragment2.setVisibility(View.VISIBLE);
                exoPlayerFragment2.setViewVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Builds three entries, and their list positions match the cases in the listener below: 0 adds
     * a screen, 1 changes the channel, and 2 toggles between full and small screen.
     */
    private void showAddScreenDlgFragment() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.add_screen));
        list.add(getString(R.string.change_channel));
        if (is_full) {
            list.add(getString(R.string.small_screen));
        } else {
            list.add(getString(R.string.full_screen));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // If a dialog with this tag is already registered, the method returns without showing
        // another one.
        Fragment fragment = fragmentManager.findFragmentByTag("fragment_alert");
        if(fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        addScreenDlgFragment = AddScreenDlgFragment.newInstance(list);
        addScreenDlgFragment.setSelectPositionListener(position -> {
            switch (position) {
                case 0:
                    // From a single pane, adding a screen switches to two panes, which moves focus
                    // to the second frame. The channel picker is then posted 200 ms later on a
                    // Handler instead of being opened at once. With two panes already shown, the
                    // option only closes the dialog.
                    switch (screenNum) {
                        case first:
                            screenNum = ScreenNum.second;
                            setScreenNum(screenNum);
                            addScreenDlgFragment.dismiss();
                            new Handler().postDelayed(this::showChannelDlgFragment, 200);
                            break;
                        default:
                            addScreenDlgFragment.dismiss();
                    }
                    // Either branch clears the full-screen flag, so the next menu shows the
                    // full-screen label.
                    is_full = false;
                    break;
                case 1:
                    addScreenDlgFragment.dismiss();
                    showChannelDlgFragment();
                    break;
                case 2:
                    // Leaving full screen restores the layout for the current pane count through
                    // setScreenNum. Entering it first hides the other pane and then stretches the
                    // focused one; both steps use focusStatus.
                    if (is_full) {
                        is_full = false;
                        setScreenNum(screenNum);
                    } else {
                        is_full = true;
                        setVisibleScreen();
                        setFullScreen();
                    }
                    addScreenDlgFragment.dismiss();
                    break;
                case 3:
                    addScreenDlgFragment.dismiss();
                    setVisibleMenuText(true);
                    break;
            }
        });

        addScreenDlgFragment.show(fragmentManager, "fragment_alert");
    }

    /**
     * Shows or hides the hint texts and the menu icon; they are hidden whenever the menu key opens
     * the options dialog.
     */
    private void setVisibleMenuText(final boolean isVisible)
    {
        if (isVisible)
        {
            txt_dec.setVisibility(View.VISIBLE);
            txt_title.setVisibility(View.VISIBLE);
            icon_menu.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_dec.setVisibility(View.GONE);
            txt_title.setVisibility(View.GONE);
            icon_menu.setVisibility(View.GONE);
        }
    }

    /**
     * The picker opens at the stored category and channel positions. The callback stores the new
     * category at once, but stores channel_pos only when the channel actually plays, which for
     * locked channels happens after a correct PIN.
     */
    private void showChannelDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("fragment_channel");
        if(fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        // The picker receives the current positions, an empty string and true as its arguments.
        showNormalDlgFragment = ShowNormalDlgFragment.newInstance(category_pos, channel_pos, "", true);
        showNormalDlgFragment.setSelectedLiveChannelWithEpg((model, category_pos, channel_pos) -> {
            showNormalDlgFragment.dismiss();
            this.category_pos = category_pos;
            if (model.getLiveTVModel().isIs_lock()) {
                showPinDlgFragment(model, channel_pos);
            } else {
                this.channel_pos = channel_pos;
                playSelectedChannel(model);
            }
        });

        showNormalDlgFragment.show(fragmentManager, "fragment_channel");
    }

    /**
     * The PIN is compared case-insensitively with the stored code. A wrong PIN only shows a toast
     * and leaves the dialog open, so the user can try again.
     */
    private void showPinDlgFragment(LiveChannelWithEpgModel channel, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("fragment_lock");
        if(fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                this.channel_pos = position;
                playSelectedChannel(channel);
            } else {
                Toast.makeText(MultiViewNewActivity.this, getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });

        lockDlgFragment.show(fragmentManager, "fragment_lock");
    }

    /**
     * Sends the channel to the pane that has focus. Example: when the second frame has focus, the
     * stream id and command go to index 1 and load into exo_fragment2.
     */
    private void playSelectedChannel(LiveChannelWithEpgModel channel) {

        FocusStatus focusStatus = getFocusStatus();

        switch (focusStatus) {
            case first:
                playChannel(0, channel.getLiveTVModel().getStream_id(), channel.getLiveTVModel().getCmd());
                break;
            case second:
                playChannel(1, channel.getLiveTVModel().getStream_id(), channel.getLiveTVModel().getCmd());
                break;
        }
    }

    /**
     * Each call creates a new player fragment with the stream id, the command and 100, and
     * replaces the field, so setMute and setScreenNum then act on the fragment that is playing.
     */
    private void playChannel(int index, int stream_id, String cmd) {
        switch (index) {
            case 0:
                exoPlayerFragment1 = ExoPlayerFragment1.newInstance(stream_id, cmd, 100);
                loadFragment(exoPlayerFragment1);
                break;
            case 1:
                exoPlayerFragment2 = ExoPlayerFragment2.newInstance(stream_id, cmd, 100);
                loadFragment2(exoPlayerFragment2);
                break;
        }

    }

    /**
     * replace takes out whatever player fragment the first container held, so each pane has only
     * one player; commit runs the change asynchronously on the main thread.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.exo_fragment1, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Same as loadFragment, but for the second pane's container.
     */
    private void loadFragment2(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.exo_fragment2, fragment);
        fragmentTransaction.commit();
    }

    private void releaseMediaPlayer(int index) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called once for each pane index, as are the matching loops in onDestroy and onPause.
        for (int i = 0; i < MAX_PLAYER_NUM; i++) {
            releaseMediaPlayer(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < MAX_PLAYER_NUM; i++) {
            releaseMediaPlayer(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < MAX_PLAYER_NUM; i++) {
            releaseMediaPlayer(i);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events are handled, and every event is still passed to the superclass
        // afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    showAddScreenDlgFragment();
                    setVisibleMenuText(false);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back opens the home screen and finishes this activity, so pressing back does
                    // not return to the multi-view.
                    Intent intent = new Intent(MultiViewNewActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Stays 0 unless the second frame gains focus. Example: when the second frame gains focus
        // the index is 1, so pane 0 gets volume 0 and pane 1 gets volume 100; when either frame
        // loses focus the index is 0, and pane 0 becomes the audible one.
        int focused_index = 0;
        int id = view.getId();
        if (id == R.id.first_frame) {
            if (hasFocus) {
                setFocusStatus(FocusStatus.first);
            }
        } else if (id == R.id.second_frame) {
            if (hasFocus) {
                setFocusStatus(FocusStatus.second);
                focused_index = 1;
            }
        }

        for (int i = 0; i < MAX_PLAYER_NUM; i++) {
            setMute(i != focused_index, i);
        }

    }

    /**
     * Volume is either 0 or 100. A pane whose fragment reference is null is skipped, and the flag
     * in muteList is written along with the volume.
     */
    private void setMute(boolean shouldMute, int index) {
        switch (index) {
            case 0:
                if (exoPlayerFragment1 != null) {
                    if (shouldMute) {
                        exoPlayerFragment1.setVolume(0);
                        muteList.set(index, false);
                    } else {
                        exoPlayerFragment1.setVolume(100);
                        muteList.set(index, true);
                    }
                }
                break;
            case 1:
                if (exoPlayerFragment2 != null) {
                    if (shouldMute) {
                        exoPlayerFragment2.setVolume(0);
                        muteList.set(index, false);
                    } else {
                        exoPlayerFragment2.setVolume(100);
                        muteList.set(index, true);
                    }
                }
                break;

        }

    }
}
