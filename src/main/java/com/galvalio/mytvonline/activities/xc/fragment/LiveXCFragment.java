/*
 * Runs the live-TV screen: it restores the saved category and channel, fills a category column and
 * a paged channel list from local storage, and plays the chosen channel's stream with ExoPlayer.
 * The same views serve two layouts, a full-screen player (is_full true) and a list mode where the
 * player shrinks beside the lists, and setFull and showCategoryModel switch between them by moving
 * constraint guidelines. Remote keys arrive through myOnKeyDown, or through the info overlay's
 * click listener while it is open, and both routes call the same helpers for playback, PIN
 * dialogs, favourites, locks, digit tuning and screen changes. Timed steps such as the overlay,
 * EPG refresh, digit entry and the recording countdown are Runnables reposted on one Handler, and
 * the lifecycle callbacks clear that Handler in one call. While a recording runs (ly_rec shown or
 * NewTVApp.download_id not -1), most navigation opens a warning dialog instead.
 */
package com.galvalio.mytvonline.activities.xc.fragment;

import zalnomex.lib.downloader.Downloader;
import zalnomex.lib.downloader.core.OnDownloadListener;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.MultiViewNewActivity;
import com.galvalio.mytvonline.adapter.CategoryRecyclerAdapter;
import com.galvalio.mytvonline.adapter.ChannelRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.ClearDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ErrorDlgFragment;
import com.galvalio.mytvonline.dialogfragment.LockDlgFragment;
import com.galvalio.mytvonline.dialogfragment.RecordingInfoDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowLiveInfoDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowNormalDlgFragment;
import com.galvalio.mytvonline.dialogfragment.WarningDlgFragment;
import com.galvalio.mytvonline.fragment.AddGroupFragment;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.fragment.MyFragment;
import com.galvalio.mytvonline.fragment.SettingFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.CmdResponse;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.models.RecordResultResponse;
import com.galvalio.mytvonline.models.RecordedFileModels;
import com.galvalio.mytvonline.models.SelectedChannel;
import com.galvalio.mytvonline.player.DemoUtil;
import com.galvalio.mytvonline.remote.GetEpgData;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.services.DownloadLiveService;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveXCFragment extends MyFragment{
    SharedPreferenceHelper sharedPreferenceHelper;
    String content_url;
    EPGChannel current_channel;
    EPGEvent current_event;
    ConstraintLayout fullContainer;
    /**
     * category_pos and channel_pos index live_categories and channelWithEpgModels for the list
     * being browsed. mStream_id is the stream id of the playing channel: it stays -1 until the
     * first channel plays, and onResume uses it to know whether there is a stream to restart.
     * recorded_length counts the seconds already recorded.
     */
    int category_pos,channel_pos,mStream_id = -1, recorded_length;
    /**
     * previous_category and previous_pos hold the category and row of the channel actually
     * playing, so BACK can return from browsing another category and the playing row can be
     * highlighted again. chTime is the countdown read by the chTicker created in playCh.
     */
    int previous_category, previous_pos = -1, chTime;
    /**
     * Digits typed on the remote for direct tuning collect here; each digit is parsed into
     * move_pos, and the buffer is emptied once the channel is tuned or the number is past the end.
     */
    String key = "";
    ImageView left_image,right_image;
    TextView group,epg,txt_group,txt_program,txt_program_time,txt_program_duration,txt_program_description,txt_clock,txt_num,txt_name;
    RelativeLayout exo_frame;
    StyledPlayerView player_view;
    ConstraintLayout info_lay;
    ProgressBar progress_bar;
    /**
     * is_full is true while the player fills the screen. is_category_show is true while the
     * category column is open in list mode, and mInfoShowTimer does not open the overlay while it
     * is true.
     */
    boolean is_full = false,is_category_show = false;
    EditText et_search;
    LinearLayout ly_rec,ly_red,ly_green,ly_yellow,ly_blue,def_lay;
    /**
     * The clock and every ticker below run on this one main-thread Handler, so
     * removeCallbacksAndMessages(null) in the lifecycle methods stops all of them at once.
     */
    Handler handler = new Handler();
    /**
     * move_time counts down the one-second wait after the last digit; move_pos is the channel
     * number parsed from key.
     */
    int move_time, move_pos;
    /**
     * Tick counters for the overlay delay, the overlay auto-hide and the EPG delay; each ticker
     * re-runs until its counter reaches 0.
     */
    private int info_show_time, info_hide_time ,epg_show_time;
    Runnable moveTicker, epgTicker, infoTicker, chTicker, recordingTicker, infoHideTicker;
    /**
     * Seconds the info overlay stays open without a focus change; onCreateView replaces the
     * default 10 with the OSD preference.
     */
    int osd_time = 10;
    int onFailed_count = 0;
    /**
     * recording_length holds the seconds left before a recording stops by itself; total_length
     * holds the planned length shown in the recording dialog. startRecord sets both to 1800, and
     * the recording dialog can add time to both.
     */
    int recording_length = 0, total_length = 0;
    /**
     * Start of the running recording in epoch seconds, passed to the recording dialog.
     */
    long recording_start_time = 0;
    LockDlgFragment lockDlgFragment;
    LiveVerticalGridView category_list,channel_list;
    CategoryRecyclerAdapter categoryRecyclerAdapter;
    List<CategoryModel> live_categories;
    ChannelRecyclerAdapter channelRecyclerAdapter;
    /**
     * Channels of the category, user group or search result now listed; channel_pos and
     * previous_pos are rows of this list, while the adapter only receives pages of it built by
     * getLiveChannelSubList.
     */
    List<LiveChannelWithEpgModel> channelWithEpgModels;
    LiveChannelWithEpgModel currentChannelEpgModel;
    ShowNormalDlgFragment showNormalDlgFragment;
    WarningDlgFragment warningDlgFragment;
    /**
     * is_create makes the next onResume skip its resync; is_search is true while the channel list
     * holds a search result; is_stop blocks playVideo after a pause or stop and tells onResume to
     * restart the clock and stream.
     */
    boolean is_create = true, is_search = false, is_stop = false;
    ShowLiveInfoDlgFragment showLiveInfoDlgFragment;
    String category_name;
    ErrorDlgFragment errorDlgFragment,stalkerRecordErrorElgFragment;
    RecordingInfoDlgFragment recordingInfoDlgFragment;
    ExoPlayer player;
    DefaultTrackSelector trackSelector;
    DefaultTrackSelector.Parameters trackSelectorParameters;
    TrackGroupArray lastSeenTrackGroupArray;
    DataSource.Factory dataSourceFactory;
    MediaItem playerMediaItem;
    /**
     * Pattern for the on-screen clock text, refreshed every second by mUpdateTimeRunnable.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, HH:mm");
    /**
     * Resolution label taken from the decoded video height and passed to the info overlay; it is
     * emptied each time a new player is built.
     */
    String definition = "";
    int video_height = 0;
    DownloadManager downloadManager;
    /**
     * recordUrl is the stream being recorded, fileName the unique .ts file name under the pvr
     * folder, and current_description the programme text stored with the recording entry.
     */
    String recordUrl,fileName = "",current_description = "";
    List<RecordedFileModels> recordedFileModels;
    /**
     * Writes the recording to disk; getDownloader builds it and stopRecord cancels it.
     */
    Downloader downloader;
    /**
     * Command of the playing channel, kept beside mStream_id so onResume and the player error
     * handler can request the same stream again.
     */
    String cmd;
    Call<CmdResponse> cmdResponseCall;

    /**
     * Writes the current time to the clock and reposts itself one second later. It only stops when
     * the handler's callbacks are cleared, which is why onResume posts it again after a pause or
     * stop.
     */
    private Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // update text view
            updateTime();
            // loop to next update time
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * One cookie manager shared by every instance of this fragment. ACCEPT_ORIGINAL_SERVER keeps a
     * cookie only when it comes from the host that set it; initView installs this manager as the
     * process-wide default CookieHandler, which java.net HTTP connections consult.
     */
    static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live,container,false);

        initView(view);
        // Preference 0 gives a 3-second overlay; any other value n gives n * 5 seconds, so a
        // stored 2 keeps the overlay for 10 seconds.
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        if(sharedPreferenceHelper.getSharedPreferenceOsdPosition() == 0){
            osd_time = 3;
        }else{
            osd_time = sharedPreferenceHelper.getSharedPreferenceOsdPosition() * 5;
        }
        // Restores the last category and row. previous_category starts equal to category_pos,
        // which tells the list code that the browsed category is the playing one.
        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        previous_category = category_pos;
        channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
        // getLiveFilter fills NewTVApp.live_categories_filter from the hidden-category preference;
        // live_categories is that same list, so its indexes match the rows of the category
        // adapter.
        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        live_categories = NewTVApp.live_categories_filter;

        category_name = live_categories.get(category_pos).getName();
        // Category clicks. The adapter passes isShowToast true for a real click. Row 0 opens the
        // add-group screen, rows from 5 up to 5 plus the number of user groups are user groups,
        // the xxx and locked categories ask for the PIN, and any other row loads its channels by
        // category id.
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getContext(), new ArrayList<>(), true, (model, position, isShowToast) -> {
            if (isShowToast) {
                if (position == 0) {
                    // A running recording must not be left, so the warning dialog replaces the
                    // add-group screen.
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                    }else {
                        // Set again so the onResume that runs when this fragment comes back skips
                        // its resync branch.
                        is_create = true;
                        showAddGroupFragment();
                    }
                } else if (position > 4 && position < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5) {
                    if(sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                        category_pos = position;
                        String key = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(position - 5);
                        List<String> myStringList = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(key);
                        channelWithEpgModels = new ArrayList<>();
                        for(String channel_name : myStringList){
                            LiveChannelWithEpgModel model1 = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), channel_name);
                            channelWithEpgModels.add(model1);
                        }
                        setChannelsToAdapter(channelWithEpgModels, false);
                        // When the user comes back to the playing category, its playing row is
                        // highlighted and selected again.
                        if(previous_category == category_pos){
                            channelRecyclerAdapter.setSelectedItem(previous_pos);
                            channel_list.setSelectedPosition(previous_pos);
                        }
                    }
                } else if (live_categories.get(position).getId().equalsIgnoreCase(Constants.xxx_category_id)) {
                    showPinDlgFragment(position);
                } else if (live_categories.get(position).getId().equalsIgnoreCase(Constants.lock_id)) {
                    if(GetRealmModels.getLiveChannelByCategory(getContext(), Constants.lock_id).size() > 0){
                        showPinDlgFragment(position);
                    }else {
                        Toast.makeText(getContext(),getString(R.string.no_locked_channnels),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    category_pos = position;
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(position).getId());
                    setChannelsToAdapter(channelWithEpgModels, false);
                    if(previous_category == category_pos){
                        channelRecyclerAdapter.setSelectedItem(previous_pos);
                        channel_list.setSelectedPosition(previous_pos);
                    }
                }
            }
            // The adapter callback needs a return value; every path returns null.
            return null;
        });
        categoryRecyclerAdapter.setData(live_categories, category_pos);
        category_list.setAdapter(categoryRecyclerAdapter);
        category_list.setSelectedPosition(category_pos);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener below replace the remembered view, since
        // captured locals must be effectively final.
        final View[] previousSelectedView0 = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView0[0] != null) { // if any item was selected before
                    previousSelectedView0[0].setSelected(false); //deselect it
                    previousSelectedView0[0] = child.itemView; // save current new selected
                    previousSelectedView0[0].setSelected(true); //select it
                }
            }
        });

        // Channel clicks. isShowToast false means the row only gained focus, which just updates
        // channel_pos; a real click does nothing while the player is full screen.
        channelRecyclerAdapter = new ChannelRecyclerAdapter(getContext(), new ArrayList<>(), channel_list, (liveChannelWithEpgModel, position, isShowToast) -> {
            if (isShowToast) {
                if (!is_full) {
                    // A click on a search hit maps it back to its own category: the category index
                    // is found from the channel's category id and the row from its name, that
                    // category is loaded, both lists move there, search mode ends and the channel
                    // plays.
                    if (is_search){
                        is_search = false;
                        left_image.setVisibility(View.VISIBLE);
                        group.setText(R.string.group);
                        category_pos = GetRealmModels.getSearchCategoryPosition(getContext(),liveChannelWithEpgModel.getLiveTVModel().getCategory_id());
                        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(),live_categories.get(category_pos).getId());
                        channel_pos = GetRealmModels.getSearchChannelPosition(getContext(), liveChannelWithEpgModel.getLiveTVModel().getName(), live_categories.get(category_pos).getId());
                        channelRecyclerAdapter.setChannelData(channelWithEpgModels, false);
                        previous_category = category_pos;
                        category_list.setSelectedPosition(category_pos);
                        channel_list.setSelectedPosition(channel_pos);
                        channelRecyclerAdapter.setSelectedItem(channel_pos);
                        channel_list.requestFocus();
                        playChannelByPosition(channel_pos);
                    }else {
                        // Clicking the row whose stream id matches the playing channel goes back
                        // to full screen and schedules the info overlay instead of restarting the
                        // stream.
                        if(current_channel != null){
                            if(previous_pos >= 0 && previous_pos < channelWithEpgModels.size()){
                                if(current_channel.getStream_id() == channelWithEpgModels.get(position).getLiveTVModel().getStream_id()){
                                    is_full = true;
                                    setFull();
                                    handler.removeCallbacks(infoTicker);
                                    mInfoShowTimer();
                                    return null;
                                }
                            }
                        }
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            // The playing category is remembered before playback so BACK and the
                            // row highlight refer to it.
                            previous_category = category_pos;
                            playChannelByPosition(position);
                        }
                    }
                }
            } else {
                channel_pos = position;
            }
            return null;
        });
        // Each page the adapter asks for is the next Constants.LOAD_MORE channels of
        // channelWithEpgModels, added after the rows already shown.
        channelRecyclerAdapter.setOnLoadMoreListener(currentPage -> {
            channelRecyclerAdapter.setChannelData(getLiveChannelSubList(channelWithEpgModels, currentPage), true);
        });
        channel_list.setAdapter(channelRecyclerAdapter);
        channel_list.setSelectedPosition(channel_pos);
        channel_list.setNumColumns(1);
        // With looping off, moving past the last row does not jump back to the first.
        channel_list.setLoop(false);
        channel_list.setPreserveFocusAfterLayout(true);

        final View[] previousSelectedView = {null};
        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if (previousSelectedView[0] != null) { // if any item was selected before
                    previousSelectedView[0].setSelected(false); //deselect it
                    previousSelectedView[0] = child.itemView; // save current new selected
                    previousSelectedView[0].setSelected(true); //select it
                }
            }
        });

        // A saved xxx or locked category is not reopened at start, because opening it needs the
        // PIN; the screen falls back to category 1, row 0.
        if (live_categories.get(category_pos).getId().equalsIgnoreCase(Constants.xxx_category_id) || live_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)){
            category_pos = 1;
            previous_category = 1;
            channel_pos = 0;
        }

        // Loads the restored category the same way the category listener does: a user-group row by
        // name lookup, any other row by category id.
        if(category_pos > 4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5){
            if(sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                String category_id = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                List<String> myStringList = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(category_id);
                channelWithEpgModels = new ArrayList<>();
                for(String channel_name : myStringList){
                    LiveChannelWithEpgModel model1 = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), channel_name);
                    channelWithEpgModels.add(model1);
                }
            }
        }else{
            channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
        }

        // A saved row past the end, such as row 40 in a category of 30 channels, falls back to row
        // 0.
        if(channel_pos > channelWithEpgModels.size() - 1){
            channel_pos = 0;
        }
        // The restored row counts as the playing row, so setChannelsToAdapter with true sizes the
        // first page to include it and highlights it.
        previous_pos = channel_pos;
        setChannelsToAdapter(channelWithEpgModels, true);
        channel_list.setSelectedPosition(channel_pos);

        // Clears the stop flag so playVideo may build a player for the first channel.
        is_stop = false;

        // With channels, the screen opens in full screen on the restored row and the overlay
        // follows through mInfoShowTimer; an empty category opens the category column with focus
        // on it.
        if (channelWithEpgModels.size() > 0){
            is_full = true;
            setFull();
            Log.e("create","create");
            playChannelByPosition(channel_pos);
            handler.removeCallbacks(infoTicker);
            mInfoShowTimer();
        }else {
            showCategoryModel(true);
            category_list.requestFocus();
            category_list.setSelectedPosition(category_pos);
        }

        return view;
    }

    /**
     * Puts a new add-group fragment into slot 8 of the host's fragment list and swaps it into
     * frame_layout on the back stack; commitAllowingStateLoss lets the swap run even after the
     * activity saved its state.
     */
    private void showAddGroupFragment() {
        ((HomeActivity) requireActivity()).fragmentList.set(8, new AddGroupFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout,((HomeActivity) requireActivity()).fragmentList.get(8))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * PIN gate before opening the protected category at index pos. When a dialog with this tag is
     * already attached, the method returns without showing another. A PIN equal to the stored
     * code, ignoring case, loads the category and restores the playing row if it is the playing
     * category; a wrong PIN shows a toast and leaves the dialog open for another try.
     */
    private void showPinDlgFragment(int pos){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_lock");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pinNum -> {
            if (pinNum.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())){
                lockDlgFragment.dismiss();
                category_pos = pos;
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(pos).getId());
                setChannelsToAdapter(channelWithEpgModels,false);
                if(previous_category == category_pos){
                    channelRecyclerAdapter.setSelectedItem(previous_pos);
                    channel_list.setSelectedPosition(previous_pos);
                }
            }else {
                Toast.makeText(getContext(),getString(R.string.pin_incorrect),Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_lock");
    }

    /**
     * PIN gate for a locked channel. With isPlay true, a correct PIN runs the same steps as the
     * unlocked branch of playChannelByPosition for channel_pos. With isPlay false it removes the
     * lock from epgChannel, writes the new list of locked names to preferences and redraws that
     * row.
     */
    private void showLockDlgFragment(boolean isPlay, EPGChannel  epgChannel){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_channel_lock");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pinNum -> {
            if (pinNum.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())){
                if(isPlay){
                    lockDlgFragment.dismiss();
                    progress_bar.setVisibility(View.VISIBLE);
                    previous_pos = channel_pos;
                    sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(previous_pos);
                    currentChannelEpgModel = channelWithEpgModels.get(channel_pos);
                    current_channel = currentChannelEpgModel.getLiveTVModel();

                    // The old stream id is stored as this channel's previous id for last-channel
                    // jumps, except when the channel is in the xxx category.
                    if(mStream_id != -1){
                        if(!epgChannel.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id))
                            GetRealmModels.setPreviousChannelId(getContext(), epgChannel.getStream_id(), mStream_id);
                    }
                    mStream_id = epgChannel.getStream_id();
                    cmd = epgChannel.getCmd();
                    handler.removeCallbacks(epgTicker);
                    mEpgShowTimer(currentChannelEpgModel.getEpg_list());
                    getLiveStreamUrl(mStream_id,cmd);
                }else {
                    Toast.makeText(getContext(),getString(R.string.unlocked_by_user),Toast.LENGTH_SHORT).show();
                    GetRealmModels.setLockChannel(getContext(), epgChannel, false);
                    sharedPreferenceHelper.setSharedPreferenceLockChannels(GetRealmModels.getLockChannelNames(getContext()));
                    lockDlgFragment.dismiss();
                    channelRecyclerAdapter.notifyItemChanged(channel_pos);
                }
            }else {
                Toast.makeText(getContext(),getString(R.string.pin_incorrect),Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_channel_lock");
    }

    /**
     * PIN gate used when the last channel is in the xxx category. After a correct PIN it stores
     * the playing stream as the target's previous id, loads the target's category, finds its row
     * by name, plays it and restarts the overlay.
     */
    private void showLastPinDlgFragment(EPGChannel  epgChannel){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_last_lock");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pinNum -> {
            if (pinNum.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())){
                lockDlgFragment.dismiss();

                GetRealmModels.setPreviousChannelId(getContext(),epgChannel.getStream_id(), mStream_id);
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), epgChannel.getCategory_id());
                category_pos = getCategory_pos(epgChannel.getCategory_id());
                previous_category = category_pos;
                categoryRecyclerAdapter.setSelectedItem(category_pos);
                category_list.setSelectedPosition(category_pos);
                channel_pos = getChannel_pos(epgChannel.getName());
                setChannelsToAdapter(channelWithEpgModels, true);
                channel_list.setSelectedPosition(channel_pos);
                channelRecyclerAdapter.setSelectedItem(channel_pos);
                playChannelByPosition(channel_pos);
                handler.removeCallbacks(infoTicker);
                if(showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()) {
                    showLiveInfoDlgFragment.dismiss();
                }
                mInfoShowTimer();
            }else {
                Toast.makeText(getContext(),getString(R.string.pin_incorrect),Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_last_lock");
    }

    /**
     * Gives the adapter the first page of models and saves category_pos. With isSendPosition true
     * the page size is rounded up so the first page already holds channel_pos: row 250 gives (250
     * / 100 + 1) * 100 = 300, so rows 0 to 299 load at once. Otherwise the page size is 100.
     */
    private void setChannelsToAdapter(List<LiveChannelWithEpgModel> models, boolean isSendPosition) {
        if (isSendPosition){
            Constants.LOAD_MORE = (channel_pos / 100 + 1) * 100;
        }else {
            Constants.LOAD_MORE = 100;
        }
        // Name shown in the group header when the category column opens.
        category_name = live_categories.get(category_pos).getName();
        sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(category_pos);
        channelRecyclerAdapter.setChannelData(getLiveChannelSubList(models, 0), false);
        // Gives focus back to the current row; the DPAD_LEFT handler turns it off when focus moves
        // to the category column.
        if (channelWithEpgModels.size() > channel_pos){
            channelRecyclerAdapter.setFocusDisable(channel_pos, false);
        }
        // Browsing a category other than the playing one starts its list at row 0; reloading the
        // playing category highlights the playing row instead.
        if (!isSendPosition){
            if (previous_category != category_pos && channelWithEpgModels.size() > 0){
                channel_list.setSelectedPosition(0);
            }
        }else if (channelWithEpgModels.size() > previous_pos){
            channelRecyclerAdapter.setSelectedItem(previous_pos);
        }
    }

    /**
     * Returns page currentPage of models, Constants.LOAD_MORE items long, with EPG attached. With
     * 250 channels and a size of 100, page 0 covers rows 0 to 99, page 2 covers rows 200 to 249,
     * and page 3 is empty because 250 <= 300. subList is a view, so its items are the same objects
     * held in models.
     */
    private List<LiveChannelWithEpgModel> getLiveChannelSubList(List<LiveChannelWithEpgModel> models, int currentPage){
        if(models.size() <= Constants.LOAD_MORE * currentPage){
            return new ArrayList<>();
        }else {
            if (models.size() <= Constants.LOAD_MORE * (currentPage + 1)){
                return setEpgEvents(models.subList(currentPage * Constants.LOAD_MORE, models.size()));
            }else {
                return setEpgEvents(models.subList(currentPage * Constants.LOAD_MORE, (currentPage + 1) * Constants.LOAD_MORE));
            }
        }
    }

    /**
     * Reads each channel's EPG events from local storage and stores them on its model; because the
     * page shares its items with the full list, the full list gains the events too.
     */
    private List<LiveChannelWithEpgModel> setEpgEvents(List<LiveChannelWithEpgModel> models){
        for (int i = 0; i < models.size(); i++){
            List<EPGEvent> epgEventList = GetRealmModels.getEpgEvents(getContext(), models.get(i).getLiveTVModel());
            models.get(i).setEpg_list(epgEventList);
        }
        return models;
    }

    /**
     * Binds the views, wires the search box, prepares shared player settings and starts the clock.
     * The search box only acts on the IME Done action with non-empty text, which starts the
     * search, hides the keyboard, then clears and hides the box.
     */
    private void initView(View view) {
        fullContainer = view.findViewById(R.id.fullContainer);
        info_lay = view.findViewById(R.id.info_lay);
        left_image = view.findViewById(R.id.left_image);
        right_image = view.findViewById(R.id.right_image);
        group = view.findViewById(R.id.group);
        epg = view.findViewById(R.id.epg);
        txt_group = view.findViewById(R.id.txt_group);
        txt_program = view.findViewById(R.id.txt_program);
        txt_program_time = view.findViewById(R.id.txt_program_time);
        txt_program_duration = view.findViewById(R.id.txt_program_duration);
        txt_program_description = view.findViewById(R.id.txt_program_description);
        txt_clock = view.findViewById(R.id.txt_clock);
        txt_num = view.findViewById(R.id.txt_num);
        txt_name = view.findViewById(R.id.txt_name);
        channel_list = view.findViewById(R.id.channel_list);
        category_list = view.findViewById(R.id.category_list);
        exo_frame = view.findViewById(R.id.exo_frame);
        player_view = view.findViewById(R.id.player_view);
        progress_bar = view.findViewById(R.id.progress_bar);
        def_lay = view.findViewById(R.id.def_lay);
        ly_rec = view.findViewById(R.id.ly_rec);
        ly_rec.setVisibility(View.GONE);
        ly_red = view.findViewById(R.id.ly_red);
        ly_green = view.findViewById(R.id.ly_green);
        ly_yellow = view.findViewById(R.id.ly_yellow);
        ly_blue = view.findViewById(R.id.ly_blue);
        et_search = view.findViewById(R.id.et_search);
        et_search.setVisibility(View.GONE);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!et_search.getText().toString().isEmpty()){
                        is_search = true;
                        searchChannels(et_search.getText().toString().trim());
                        Utils.hideSoftKeyboard(et_search,getContext());
                        et_search.setText("");
                        et_search.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });
        // Makes the hardware volume keys change the media stream while this screen is open.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // No on-screen controls are shown because all control goes through remote keys;
        // RESIZE_MODE_FILL stretches the picture to the view's size.
        player_view.setUseController(false);
        player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // The data source factory and track selector parameters are built once here and reused by
        // every player that playVideo builds.
        dataSourceFactory = DemoUtil.getDataSourceFactory(getContext());
        // Installs the shared cookie manager only when another handler is the process default.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getContext()).build();

        handler.post(mUpdateTimeRunnable);
    }

    /**
     * In full screen the text goes to the category dialog and search mode ends at once. In list
     * mode the channel list is replaced by the matches, paged by 100, the header shows the filter,
     * and focus moves to the first match; is_search stays true until a match is clicked or BACK is
     * pressed.
     */
    private void searchChannels(String store) {
        if (is_full){
            showNormalCategoryDlgFragment(store);
            is_search = false;
        }else {
            left_image.setVisibility(View.GONE);
            group.setText("Filter: " + store);
            channel_pos = 0;
            Constants.LOAD_MORE = 100;
            channelWithEpgModels = GetRealmModels.getSearchChannels(getContext(), store);
            channelRecyclerAdapter.setChannelData(getLiveChannelSubList(channelWithEpgModels,0), false);
            channel_list.setSelectedPosition(0);
            channel_list.requestFocus();
        }
    }

    /**
     * Opens or closes the category column in list mode by moving four guidelines of fullContainer
     * and toggling views. Open: guideline1 at 0 and guideline2 at 0.3 give the column space, and
     * the player frame, info panel, clock and the four ly_ rows are hidden. Closed: guideline1 at
     * -0.3 and guideline2 at 0 collapse that space, and the player returns with 20 dp side
     * margins.
     */
    private void showCategoryModel(boolean isShow) {
        is_category_show = isShow;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if (isShow){
            constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.3f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 1.0f);
            constraintSet.setGuidelinePercent(R.id.guideline6, 1.55f);
        }else {
            constraintSet.setGuidelinePercent(R.id.guideline1, -0.3f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline6, 1.0f);
        }
        constraintSet.applyTo(fullContainer);
        if (isShow){
            exo_frame.setVisibility(View.GONE);
            info_lay.setVisibility(View.GONE);
            txt_clock.setVisibility(View.GONE);
            epg.setVisibility(View.GONE);
            right_image.setVisibility(View.GONE);
            txt_group.setVisibility(View.VISIBLE);
            group.setText(getString(R.string.group) + ": ");
            txt_group.setText(category_name);
            txt_group.setSelected(true);
            left_image.setImageResource(R.drawable.right_row);
            ly_red.setVisibility(View.GONE);
            ly_green.setVisibility(View.GONE);
            ly_yellow.setVisibility(View.GONE);
            ly_blue.setVisibility(View.GONE);
        }else {
            exo_frame.setVisibility(View.VISIBLE);
            info_lay.setVisibility(View.VISIBLE);
            txt_clock.setVisibility(View.VISIBLE);
            txt_group.setVisibility(View.GONE);
            txt_group.setSelected(false);
            group.setText(getString(R.string.group));
            epg.setVisibility(View.VISIBLE);
            right_image.setVisibility(View.VISIBLE);
            left_image.setImageResource(R.drawable.left_row);
            setMargins(exo_frame, Utils.dp2px(getContext(), 20), 0, Utils.dp2px(getContext(), 20), 0);
            ly_red.setVisibility(View.VISIBLE);
            ly_green.setVisibility(View.VISIBLE);
            ly_yellow.setVisibility(View.VISIBLE);
            ly_blue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread through mUpdateTimeRunnable, so the view can be set directly.
     */
    private void updateTime() {
        txt_clock.setText(dateFormat.format(new Date()));
    }

    /**
     * Applies the layout chosen by is_full, which callers set before calling. Full: guidelines 4
     * and 5 at 0 and 1 and zero margins stretch the player frame, the four ly_ rows are hidden and
     * the recording mark shows if a recording runs. List: guideline3 at 0.5 and guidelines 4 and 5
     * at 0.07 and 0.55 shrink the player, which gets 20 dp side margins, the rows show and the
     * recording mark is hidden.
     */
    private void setFull() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if (is_full){
            constraintSet.setGuidelinePercent(R.id.guideline2, -0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline5, 1.0f);
        }else {
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.07f);
            constraintSet.setGuidelinePercent(R.id.guideline5, 0.55f);
        }
        constraintSet.applyTo(fullContainer);
        if (is_full){
            exo_frame.setVisibility(View.VISIBLE);
            setMargins(exo_frame, 0, 0, 0, 0);
            ly_red.setVisibility(View.GONE);
            ly_green.setVisibility(View.GONE);
            ly_yellow.setVisibility(View.GONE);
            ly_blue.setVisibility(View.GONE);

            if(NewTVApp.download_id != -1){
                ly_rec.setVisibility(View.VISIBLE);
            }
        }else {
            exo_frame.setVisibility(View.VISIBLE);
            setMargins(exo_frame, Utils.dp2px(getContext(), 20), 0, Utils.dp2px(getContext(), 20), 0);
            ly_red.setVisibility(View.VISIBLE);
            ly_green.setVisibility(View.VISIBLE);
            ly_yellow.setVisibility(View.VISIBLE);
            ly_blue.setVisibility(View.VISIBLE);
            if(ly_rec.getVisibility() == View.VISIBLE){
                ly_rec.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only views whose layout params carry margins and leaves others as they are;
     * requestLayout makes the new margins take effect.
     */
    private void setMargins(View v, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            v.requestLayout();
        }
    }

    /**
     * Category and channel picker shown over full-screen play, opened at the current positions
     * with an optional search text. When the callback flag onlyClose is true it carries a choice:
     * category 0 opens the add-group screen, the same category and row just closes, and another
     * choice loads that category (user groups by name lookup) and plays the chosen row. When the
     * flag is false the dialog only closes.
     */
    private void showNormalCategoryDlgFragment(String get_search_text){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        showNormalDlgFragment = ShowNormalDlgFragment.newInstance(category_pos, channel_pos, get_search_text, false);
        showNormalDlgFragment.setSelectedChannelListener((new_category_pos, new_channel_pos, onlyClose) -> {
            if (onlyClose){
                if(new_category_pos == 0){
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showNormalDlgFragment.dismiss();
                        showWarningDlgFragment();
                    }else {
                        showAddGroupFragment();
                    }
                }else {
                    if (new_category_pos == category_pos && new_channel_pos == channel_pos) {
                        showNormalDlgFragment.dismiss();
                    }else {
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showNormalDlgFragment.dismiss();
                            showWarningDlgFragment();
                        }else {
                            category_pos = new_category_pos;
                            showNormalDlgFragment.dismiss();
                            if(category_pos > 4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5){
                                if(sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                                    String key = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                                    List<String> myStringList = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(key);
                                    channelWithEpgModels = new ArrayList<>();
                                    for(String channel_name : myStringList){
                                        LiveChannelWithEpgModel model1 = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), channel_name);
                                        channelWithEpgModels.add(model1);
                                    }
                                }
                            }else {
                                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                            }
                            // previous_pos is set before setChannelsToAdapter so the first page is
                            // sized to include the chosen row and highlights it.
                            previous_pos = new_channel_pos;
                            setChannelsToAdapter(channelWithEpgModels, true);
                            channel_list.setSelectedPosition(new_channel_pos);
                            previous_category = category_pos;
                            category_list.setSelectedPosition(category_pos);
                            categoryRecyclerAdapter.setSelectedItem(category_pos);
                            channelRecyclerAdapter.setSelectedItem(previous_pos);
                            playChannelByPosition(previous_pos);
                            handler.removeCallbacks(infoTicker);
                            mInfoShowTimer();
                        }
                    }
                }
            }else {
                showNormalDlgFragment.dismiss();
            }
        });
        showNormalDlgFragment.show(fm, "fragment_alert");
    }

    /**
     * Info overlay for the current channel. Its focus callback restarts the hide countdown, so the
     * overlay stays open while the user moves through it. Its play callback reloads pages around
     * the new row and plays it. The click callback carries either a home-row position
     * (is_homeButton true) or a key code or view id, and sends each to the same actions
     * myOnKeyDown uses.
     */
    private void showLiveInfoDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_info");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        showLiveInfoDlgFragment = ShowLiveInfoDlgFragment.newInstance(getContext(), channelWithEpgModels,channel_pos, definition);
        showLiveInfoDlgFragment.setFocusListener(() -> {
            handler.removeCallbacks(infoHideTicker);
            mInfoHideTimer();
        });
        showLiveInfoDlgFragment.setChannelPlayListener(position -> {
            setChannelsToAdapter(channelWithEpgModels, true);
            channel_list.setSelectedPosition(position);
            playChannelByPosition(position);
            channelRecyclerAdapter.setSelectedItem(position);
        });
        showLiveInfoDlgFragment.setSetClickListener((position, is_homeButton) -> {
            // Home row positions: 0 leaves full screen; 1 opens category 3 in list mode, with the
            // category column if it is empty; Integer.MAX_VALUE asks to clear the list; any other
            // position p plays row p - 2 of category 3, so p = 4 plays row 2.
            if(is_homeButton){
                if(position == 0){
                    showLiveInfoDlgFragment.dismiss();
                    is_full = false;
                    setFull();
                }else if(position == 1){
                    showLiveInfoDlgFragment.dismiss();
                    category_pos = 3;
                    category_list.setSelectedPosition(category_pos);
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                    setChannelsToAdapter(channelWithEpgModels, false);
                    is_full = false;
                    setFull();
                    if (channelWithEpgModels.size() == 0){
                        category_list.requestFocus();
                        showCategoryModel(true);
                    }
                }else if(position == Integer.MAX_VALUE){
                    showLiveInfoDlgFragment.dismiss();
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                    }else {
                        showClearDlgFragment();
                    }
                }else {
                    showLiveInfoDlgFragment.dismiss();
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                    }else {
                        category_pos = 3;
                        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                        setChannelsToAdapter(channelWithEpgModels, false);
                        categoryRecyclerAdapter.setSelectedItem(category_pos);
                        previous_category = category_pos;
                        channelRecyclerAdapter.setSelectedItem(position - 2);
                        channel_list.setSelectedPosition(position - 2);
                        playChannelByPosition(position - 2);
                        handler.removeCallbacks(infoTicker);
                        mInfoShowTimer();
                    }
                }
            }else if(position == KeyEvent.KEYCODE_DPAD_LEFT){
                handler.removeCallbacks(infoTicker);
                showNormalCategoryDlgFragment("");
            }else{
                switch (position){
                    case R.id.image_fav:
                        controlFav();
                        break;
                    case KeyEvent.KEYCODE_J:
                    case KeyEvent.KEYCODE_LAST_CHANNEL:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            playLastChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_GUIDE:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            goToCatchupFragment();
                        }
                        break;
                    case R.id.image_epg:
                        showLiveInfoDlgFragment.dismiss();
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            goToCatchupFragment();
                        }
                        break;
                    case R.id.image_movies:
                    case 291:
                        showLiveInfoDlgFragment.dismiss();
                        if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                            showWarningDlgFragment();
                        }else if (NewTVApp.vod_categories_filter.size() > 0){
                            goToVodFragment();
                        }else {
                            Toast.makeText(getContext(),"No Movies.",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.image_series:
                    case 292:
                        showLiveInfoDlgFragment.dismiss();
                        if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                            showWarningDlgFragment();
                        }else if (NewTVApp.series_categories_filter.size() > 0){
                            goToSeriesFragment();
                        }else {
                            Toast.makeText(getContext(),"No Series.",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.image_ptp:
                        showLiveInfoDlgFragment.dismiss();
                        if(getActivity() instanceof HomeActivity) {
                            ((HomeActivity) getActivity()).minimize();
                        }
                        break;
                    case R.id.image_multi:
                    case 294:
                        showLiveInfoDlgFragment.dismiss();
                        if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                            showWarningDlgFragment();
                        }else {
                            goToMultiActivity();
                        }
                        break;
                    case 293:
                        showLiveInfoDlgFragment.dismiss();
                        if(Build.VERSION.SDK_INT < 30 && Function.getUSB().isEmpty()){
                            showUsbErrorDlgFragment();
                        }else if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                            showWarningDlgFragment();
                        }else {
                            goToRecordFragment();
                        }
                        break;
                    case R.id.image_record:
                        showLiveInfoDlgFragment.dismiss();
                        if(Build.VERSION.SDK_INT < 30 && Function.getUSB().isEmpty()){
                            showUsbErrorDlgFragment();
                        }else if(is_full){
                            // Starts a recording only when none runs; otherwise it shows the
                            // running one. The file name is the current programme title, or the
                            // channel name when no programme is known, passed through
                            // checkIllegalCharacters, then through checkAvailableFileName against
                            // earlier recordings, with .ts added.
                            if(ly_rec.getVisibility() == View.GONE && NewTVApp.download_id == -1){
                                if (current_event != null){
                                    fileName = Utils.checkIllegalCharacters(current_event.getProgramme_title());
                                    current_description = current_event.getProgramme_desc();
                                }else {
                                    fileName = Utils.checkIllegalCharacters(current_channel.getName());
                                    current_description = getString(R.string.no_infomation);
                                }
                                if (content_url.contains(".m3u8")){
                                    fileName = Utils.checkAvailableFileName(fileName,sharedPreferenceHelper.getSharedPreferenceRecordedFiles()) + ".ts";
                                }else {
                                    fileName = Utils.checkAvailableFileName(fileName,sharedPreferenceHelper.getSharedPreferenceRecordedFiles()) + ".ts";
                                }

                                // On a Stalker HTML portal an error dialog is shown and nothing is
                                // recorded.
                                if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
                                    showStalkerRecordErrorDlgFragment();
                                }else {
                                    ly_rec.setVisibility(View.VISIBLE);
                                    recordUrl = content_url;
                                    startRecord();
                                }
                            }else {
                                showRecordingInfoDlgFragment();
                            }
                        }
                        break;
                    case R.id.image_setting:
                        showLiveInfoDlgFragment.dismiss();
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            goToSettingFragment();
                        }
                        break;
                    // Digit 0 only extends a number already started, so a typed number never
                    // begins with 0.
                    case KeyEvent.KEYCODE_0:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            if (!key.isEmpty()){
                                key = key + "0";
                                move_pos = Integer.parseInt(key);
                                findAndShowChannel();
                            }
                        }

                        break;
                    // Each digit is appended to key and parsed: pressing 1 then 2 gives key 12 and
                    // move_pos 12. findAndShowChannel then shows the channel with that number, or
                    // resets the entry when the number is past the end.
                    case KeyEvent.KEYCODE_1:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "1";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_2:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "2";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_3:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "3";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_4:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "4";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_5:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "5";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_6:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "6";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_7:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "7";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_8:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "8";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                    case KeyEvent.KEYCODE_9:
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                        }else {
                            if(txt_num.getVisibility() == View.GONE){
                                txt_num.setVisibility(View.VISIBLE);
                            }
                            if(txt_name.getVisibility() == View.GONE){
                                txt_name.setVisibility(View.VISIBLE);
                            }
                            key = key + "9";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                        break;
                }
            }
        });
        showLiveInfoDlgFragment.show(fm, "fragment_info");

        // Starts the auto-hide countdown of osd_time seconds for the overlay just shown.
        mInfoHideTimer();
    }

    /**
     * Confirmation before the recent-channels list is deleted. On OK the list is deleted; if
     * category 3 was open the view moves to category 1, and the open category's channels are
     * reloaded without highlighting a playing row.
     */
    private void showClearDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_clear");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        ClearDlgFragment clearDlgFragment = ClearDlgFragment.newInstance(0);
        clearDlgFragment.setSelectButtonListener(id -> {
            if (id == R.id.btn_ok){
                GetRealmModels.deleteRecentChannel(getContext());
                if(category_pos == 3){
                    category_pos = 1;
                }
                if(category_pos > 4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5){
                    if(sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                        String key = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                        List<String> myStringList = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(key);
                        channelWithEpgModels = new ArrayList<>();
                        for(String channel_name : myStringList){
                            LiveChannelWithEpgModel model1 = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), channel_name);
                            channelWithEpgModels.add(model1);
                        }
                    }
                }else {
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                }
                setChannelsToAdapter(channelWithEpgModels, false);
            }
        });
        clearDlgFragment.show(fm, "fragment_clear");
    }

    /**
     * Tells the user the action is blocked while a recording runs; its button only closes the
     * dialog.
     */
    private void showWarningDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_warning");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        warningDlgFragment = new WarningDlgFragment();
        warningDlgFragment.setSelectListener(() -> {
            warningDlgFragment.dismiss();
        });
        warningDlgFragment.show(fm, "fragment_warning");
    }

    /**
     * Shown when recording needs a USB path, on SDK below 30, and Function.getUSB returns an empty
     * path.
     */
    private void showUsbErrorDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_usb");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        errorDlgFragment = ErrorDlgFragment.newInstance(getString(R.string.connect_usb));
        errorDlgFragment.setSelectListener(() -> {
            errorDlgFragment.dismiss();
        });
        errorDlgFragment.show(fm, "fragment_usb");
    }

    /**
     * Shown instead of recording when the portal is a Stalker HTML one.
     */
    private void showStalkerRecordErrorDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_record_error");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        stalkerRecordErrorElgFragment = ErrorDlgFragment.newInstance(getString(R.string.stalker_record_error));
        stalkerRecordErrorElgFragment.setSelectListener(() -> {
            stalkerRecordErrorElgFragment.dismiss();
        });
        stalkerRecordErrorElgFragment.show(fm, "fragment_record_error");
    }

    /**
     * Toggles favourite for the row at channel_pos, unless that channel is in the xxx category; a
     * position past the end does nothing. The favourite names are written back to preferences and
     * the row is redrawn.
     */
    private void controlFav(){
        if (channel_pos >= channelWithEpgModels.size()) return;
        EPGChannel channel = channelWithEpgModels.get(channel_pos).getLiveTVModel();
        if (!channel.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id)){
            if (channel.isIs_favorite()){
                Toast.makeText(getContext(),getString(R.string.removed_from_fav),Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteChannel(getContext(),channel.getName(), false);
            }else {
                Toast.makeText(getContext(),getString(R.string.added_to_fav),Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteChannel(getContext(), channel.getName(), true);
            }
            sharedPreferenceHelper.setSharedPreferenceFavoriteChannels(GetRealmModels.getFavChannelNames(getContext()));
            channelRecyclerAdapter.notifyItemChanged(channel_pos);
        }
    }

    /**
     * Locking needs no PIN and takes effect at once; unlocking goes through showLockDlgFragment
     * with isPlay false, which asks for the PIN.
     */
    private void controlLock(){
        if (channel_pos >= channelWithEpgModels.size()) return;
        EPGChannel channel = channelWithEpgModels.get(channel_pos).getLiveTVModel();
        if (channel.isIs_lock()){
            showLockDlgFragment(false, channel);
        }else {
            Toast.makeText(getContext(),getString(R.string.locked_by_user),Toast.LENGTH_SHORT).show();
            GetRealmModels.setLockChannel(getContext(), channel, true);
            sharedPreferenceHelper.setSharedPreferenceLockChannels(GetRealmModels.getLockChannelNames(getContext()));
            channelRecyclerAdapter.notifyItemChanged(channel_pos);
        }
    }

    /**
     * Shows the running recording with its channel, file, start, total length and storage path:
     * the USB path below SDK 30, device storage otherwise. Stop cancels the countdown and the
     * download; each added duration extends both the seconds left and the total shown.
     */
    private void showRecordingInfoDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_recording");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        recordingInfoDlgFragment = RecordingInfoDlgFragment.newInstance(getContext(), current_channel.getName(), fileName, recording_start_time, total_length, Build.VERSION.SDK_INT < 30 ? Function.getUSB() : Function.getDeviceStoragePath());
        recordingInfoDlgFragment.setOnStopButtonClickListener(new RecordingInfoDlgFragment.OnStopButtonClickListener() {
            @Override
            public void onStopClick() {
                handler.removeCallbacks(recordingTicker);
                stopRecord();
            }

            @Override
            public void onSendDuration(int add_time) {
                recording_length += add_time;
                total_length = recording_length;
            }
        });
        recordingInfoDlgFragment.show(fm, "fragment_recording");
    }

    /**
     * Remote-key handler the host activity calls for this fragment. Only ACTION_DOWN events are
     * handled. Returning true tells the host the key was consumed; false lets it continue to
     * normal handling, such as moving focus in the lists.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            int keyCode = event.getKeyCode();
            Log.d("log-tag-3", String.valueOf(keyCode));
            switch (keyCode){
                // The record key follows the same rules as the overlay's record button.
                case KeyEvent.KEYCODE_MEDIA_RECORD:
                case KeyEvent.KEYCODE_E:
                    if(Build.VERSION.SDK_INT < 30 && Function.getUSB().isEmpty()){
                        showUsbErrorDlgFragment();
                    }else if(is_full){
                        if(ly_rec.getVisibility() == View.GONE && NewTVApp.download_id == -1){
                            if (current_event != null){
                                fileName = Utils.checkIllegalCharacters(current_event.getProgramme_title());
                                current_description = current_event.getProgramme_desc();
                            }else {
                                fileName = Utils.checkIllegalCharacters(current_channel.getName());
                                current_description = getString(R.string.no_infomation);
                            }
                            if (content_url.contains(".m3u8")){
                                fileName = Utils.checkAvailableFileName(fileName,sharedPreferenceHelper.getSharedPreferenceRecordedFiles()) + ".ts";
                            }else {
                                fileName = Utils.checkAvailableFileName(fileName,sharedPreferenceHelper.getSharedPreferenceRecordedFiles()) + ".ts";
                            }

                            if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
                                showStalkerRecordErrorDlgFragment();
                            }else {
                                ly_rec.setVisibility(View.VISIBLE);
                                recordUrl = content_url;
                                startRecord();
                            }
                        }else {
                            showRecordingInfoDlgFragment();
                        }
                    }
                    return false;
                case KeyEvent.KEYCODE_F1:
                case KeyEvent.KEYCODE_F6:
                case KeyEvent.KEYCODE_F8:
                case KeyEvent.KEYCODE_F9:
                case KeyEvent.KEYCODE_PROG_BLUE:
                // Any of these keys toggles favourite on the current row.
                case 10006:
                    controlFav();
                    return false;
                case KeyEvent.KEYCODE_F5:
                // Either of these keys locks or unlocks the current row.
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    controlLock();
                    return false;
                case KeyEvent.KEYCODE_BACK:
                    // BACK first hides a search box that is open but not yet submitted.
                    if (!is_search && et_search.getVisibility() == View.VISIBLE){
                        et_search.setVisibility(View.GONE);
                        return true;
                    }
                    // In list mode BACK either ends search, reloading the playing category at the
                    // saved row, or closes the lists: it reloads the playing category if another
                    // one was being browsed, selects the playing row and returns to full screen
                    // with the overlay.
                    if (!is_full){
                        if (is_search){
                            is_search = false;
                            left_image.setVisibility(View.VISIBLE);
                            group.setText(R.string.group);
                            channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                            channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
                            if (channel_pos > channelWithEpgModels.size() - 1){
                                channel_pos = 0;
                            }
                            previous_pos = channel_pos;
                            setChannelsToAdapter(channelWithEpgModels, true);
                            channel_list.setSelectedPosition(channel_pos);
                        }else {
                            showCategoryModel(false);
                            channel_list.requestFocus();
                            if (previous_category != category_pos){
                                category_pos = previous_category;
                                if (previous_category > 4 && previous_category < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5){
                                    if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                                        String key = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                                        Log.e("key", key);
                                        List<String> myStringList = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(key);
                                        channelWithEpgModels = new ArrayList<>();
                                        for(String channel_name : myStringList){
                                            LiveChannelWithEpgModel model1 = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), channel_name);
                                            channelWithEpgModels.add(model1);
                                        }
                                    }
                                }else {
                                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(previous_category).getId());
                                }
                                setChannelsToAdapter(channelWithEpgModels, true);
                            }
                            channel_list.setSelectedPosition(previous_pos);
                            is_full = true;
                            handler.removeCallbacks(infoTicker);
                            mInfoShowTimer();
                            setFull();
                        }
                        return true;
                    }
                    // in full screen, back opens the menu like the menu key
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_PROG_RED:
                    // Menu always leaves list mode first and closes the overlay; then, unless a
                    // recording runs, the host's menu is shown and focused on its first item.
                    if (!is_full){
                        is_full = true;
                        setFull();
                    }
                    handler.removeCallbacks(infoTicker);
                    if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                        showLiveInfoDlgFragment.dismiss();
                    }
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return false;
                    }
                    ((HomeActivity) getActivity()).menu_lay.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).menu_lay.requestFocus();
                    ((HomeActivity) getActivity()).transparent_view.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).menu_list.requestFocus();
                    ((HomeActivity) getActivity()).menu_list.setSelectedPosition(0);
                    return true;
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_PROG_GREEN:
                case 295:
                    // Search works over full-screen play: list mode is left, the overlay hide
                    // timer is cancelled, and the search box opens with the keyboard.
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                        showWarningDlgFragment();
                        return true;
                    }
                    if (!is_full){
                        is_full = true;
                        setFull();
                    }
                    handler.removeCallbacks(infoHideTicker);
                    if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                        showLiveInfoDlgFragment.dismiss();
                    }
                    et_search.setVisibility(View.VISIBLE);
                    Utils.showKeyboard(et_search, getContext());
                    return false;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_H:
                case KeyEvent.KEYCODE_F11:
                case KeyEvent.KEYCODE_GUIDE:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                        showWarningDlgFragment();
                        return true;
                    }
                    // Up in full screen saves both positions so the list restores the same row
                    // later, then opens the TV guide; in list mode the key is passed on and moves
                    // the selection.
                    if(is_full){
                        sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(category_pos);
                        sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(channel_pos);
                        goToTvGuideFragment();
                    }
                    return false;
                case KeyEvent.KEYCODE_J:
                case KeyEvent.KEYCODE_F3:
                case KeyEvent.KEYCODE_LAST_CHANNEL:
                    // The last-channel keys only act in full screen.
                    if(is_full){
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                            showWarningDlgFragment();
                            return true;
                        }
                        playLastChannel();
                    }
                    return false;
                // Digit keys mirror the overlay's digit handling, where 0 only extends a number
                // already started.
                case KeyEvent.KEYCODE_0:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    if (!key.isEmpty()){
                        key = key + "0";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    }
                    return false;
                case KeyEvent.KEYCODE_1:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "1";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_2:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "2";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_3:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "3";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_4:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "4";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_5:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "5";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_6:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "6";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_7:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "7";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_8:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "8";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_9:
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                        showWarningDlgFragment();
                        return true;
                    }
                    if(txt_num.getVisibility() == View.GONE){
                        txt_num.setVisibility(View.VISIBLE);
                    }
                    if(txt_name.getVisibility() == View.GONE){
                        txt_name.setVisibility(View.VISIBLE);
                    }
                    key = key + "9";
                    move_pos = Integer.parseInt(key);
                    findAndShowChannel();
                    return false;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // In full screen the down key is consumed; in list mode it is passed on and
                    // moves the selection.
                    return is_full;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left in full screen opens the category picker and passes the key on.
                    if (is_full){
                        handler.removeCallbacks(infoTicker);
                        showNormalCategoryDlgFragment("");
                        return false;
                    }
                    if (is_search){
                        return true;
                    }
                    // In list mode, left from the category column is consumed. From the channel
                    // list it turns off focus on the current row and opens the category column at
                    // the browsed category; an empty channel list also opens the column.
                    if (category_list.hasFocus()){
                        return true;
                    }
                    if (channel_list.hasFocus()){
                        channelRecyclerAdapter.setFocusDisable(channel_pos, true);
                        categoryRecyclerAdapter.setSelectedItem(previous_category);
                        showCategoryModel(true);
                        category_list.setSelectedPosition(category_pos);
                        category_list.requestFocus();
                    }
                    if (channelWithEpgModels.size() == 0){
                        showCategoryModel(true);
                        category_list.setSelectedPosition(category_pos);
                        category_list.requestFocus();
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right in list mode: from the channel list it ends search and opens catch-up
                    // for the playing channel; from the category column it closes the column and
                    // returns to the channel list, restoring the playing row when it is the
                    // playing category.
                    if (!is_full){
                        if (channel_list.hasFocus()){
                            if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                                showWarningDlgFragment();
                            }else {
                                is_search = false;
                                left_image.setVisibility(View.VISIBLE);
                                group.setText(R.string.group);
                                if (channelWithEpgModels.size() > 0){
                                    goToCatchupFragment();
                                }
                            }
                            return true;
                        }
                        if (category_list.hasFocus()){
                            if (channelWithEpgModels.size() > 0){
                                showCategoryModel(false);
                                channel_list.requestFocus();
                                if (previous_category == category_pos){
                                    channel_list.setSelectedPosition(previous_pos);
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                        showWarningDlgFragment();
                        return true;
                    }
                    // Right in full screen opens catch-up for the playing channel.
                    goToCatchupFragment();
                    return false;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // OK in full screen closes the overlay and search box and switches to list
                    // mode; in list mode the key is passed on so the focused row receives the
                    // click.
                    if (is_full){
                        handler.removeCallbacks(infoTicker);
                        if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                            showLiveInfoDlgFragment.dismiss();
                        }
                        if (et_search.getVisibility() == View.VISIBLE)
                            et_search.setVisibility(View.GONE);
                        is_full = false;
                        setFull();
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_INFO:
                    // INFO closes an open overlay; otherwise it opens one, but only in full screen
                    // with channels loaded.
                    if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                        showLiveInfoDlgFragment.dismiss();
                        return false;
                    }
                    if (is_full && channelWithEpgModels.size() > 0){
                        showLiveInfoDlgFragment();
                    }
                    return false;
                // Channel up moves to the next row and channel down to the previous, both wrapping
                // at the ends, only in full screen and only without a running recording.
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if(is_full) {
                        if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                            return true;
                        }
                        playNextChannel();
                    }
                    return false;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if(is_full) {
                        if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                            showWarningDlgFragment();
                            return true;
                        }
                        playPreviousChannel();
                    }
                    return false;
                // These key codes run the same actions as the overlay cases that share them: 291
                // movies, 292 series, 293 recordings and 294 multi view.
                case 291:
                    if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                        showLiveInfoDlgFragment.dismiss();
                    }
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                        showWarningDlgFragment();
                    }else if (NewTVApp.vod_categories_filter.size() > 0){
                        goToVodFragment();
                    }else {
                        Toast.makeText(getContext(),"No Movies.",Toast.LENGTH_SHORT).show();
                    }
                    return false;
                case 292:
                    if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                        showLiveInfoDlgFragment.dismiss();
                    }
                    if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                        showWarningDlgFragment();
                    }else if (NewTVApp.series_categories_filter.size() > 0){
                        goToSeriesFragment();
                    }else {
                        Toast.makeText(getContext(),"No Series.",Toast.LENGTH_SHORT).show();
                    }
                    return false;
                case 293:
                    if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                        showLiveInfoDlgFragment.dismiss();
                    }
                    if(Build.VERSION.SDK_INT < 30 && Function.getUSB().isEmpty()){
                        showUsbErrorDlgFragment();
                    }else if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                        showWarningDlgFragment();
                    }else {
                        goToRecordFragment();
                    }
                    return false;
                case 294:
                    if(is_full){
                        if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                            showLiveInfoDlgFragment.dismiss();
                        }
                        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
                            showWarningDlgFragment();
                        }else {
                            goToMultiActivity();
                        }
                    }
                    return false;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Checks the typed number against the channel count. A number past the last index clears the
     * buffer and labels and cancels a pending tune; with 500 channels, 499 is accepted and 500
     * resets. Otherwise the channel with that number is shown and the one-second tune timer
     * restarts. When no channel carries that number, the labels keep their old text and no timer
     * starts.
     */
    private void findAndShowChannel() {
        if (move_pos > GetRealmModels.getLiveChannels(getContext()).size() - 1){
            txt_num.setText("");
            txt_name.setText("");
            key = "";
            move_pos = 0;
            handler.removeCallbacks(moveTicker);
        }else {
            handler.removeCallbacks(moveTicker);
            EPGChannel channel = GetRealmModels.getChannelByNumber(getContext(), move_pos);
            if (channel != null){
                txt_num.setText(key);
                txt_name.setText(channel.getName());
                moveTimer();
            }
        }
    }

    /**
     * Tunes move_pos one second after the last digit: the first run only decrements move_time and
     * reposts, and the run one second later finds it at 0 and calls findChannelInfo.
     */
    private void moveTimer(){
        move_time = 1;
        moveTicker = () -> {
            handler.removeCallbacks(moveTicker);
            if (move_time == 0){
                findChannelInfo();
            }
            moveNextTicker();
        };
        moveTicker.run();
    }

    private void moveNextTicker() {
        move_time--;
        long newUptime = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(moveTicker,newUptime);
    }

    /**
     * Tunes the typed channel: loads its category, finds its row by name, pages the list so the
     * row is included, plays it, clears and hides the number labels, and reopens the overlay.
     */
    private void findChannelInfo() {
        key = "";
        progress_bar.setVisibility(View.VISIBLE);
        EPGChannel channel = GetRealmModels.getChannelByNumber(getContext(), move_pos);
        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), channel.getCategory_id());
        category_pos = getCategory_pos(channel.getCategory_id());
        previous_category = category_pos;
        categoryRecyclerAdapter.setSelectedItem(category_pos);
        category_list.setSelectedPosition(category_pos);
        channel_pos = getChannel_pos(channel.getName());
        setChannelsToAdapter(channelWithEpgModels, true);
        channel_list.setSelectedPosition(channel_pos);
        channelRecyclerAdapter.setSelectedItem(channel_pos);
        playChannelByPosition(channel_pos);
        txt_name.setText("");
        txt_num.setText("");
        txt_num.setVisibility(View.GONE);
        txt_name.setVisibility(View.GONE);
        handler.removeCallbacks(infoTicker);
        if(showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()) {
            showLiveInfoDlgFragment.dismiss();
        }
        mInfoShowTimer();
    }

    /**
     * Linear search by category id, ignoring case; returns 0 when the id is not in
     * live_categories.
     */
    private int getCategory_pos(String category_id) {
        for(int i = 0; i < live_categories.size(); i++){
            if(category_id.equalsIgnoreCase(live_categories.get(i).getId())){
                return i;
            }
        }
        return 0;
    }

    /**
     * Linear search by channel name in the loaded list, ignoring case; returns 0 when the name is
     * not found, so the first row is used.
     */
    private int getChannel_pos(String name) {
        for(int i = 0; i < channelWithEpgModels.size(); i++){
            EPGChannel channel = channelWithEpgModels.get(i).getLiveTVModel();
            if(name.equalsIgnoreCase(channel.getName())){
                return i;
            }
        }
        return 0;
    }

    /**
     * Stops a running recording, every ticker including the clock, and the player, and cancels a
     * pending portal call. is_stop makes onResume restart the clock and the stream.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
            stopRecord();
        }
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        is_stop = true;
        if(cmdResponseCall != null)
            cmdResponseCall.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
            stopRecord();
        }
        handler.removeCallbacksAndMessages(null);
        is_stop = true;
        releaseMediaPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1){
            stopRecord();
        }
        if(cmdResponseCall != null)
            cmdResponseCall.cancel();
        handler.removeCallbacksAndMessages(null);
        is_stop = true;
        releaseMediaPlayer();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Utils.findNowEvent gives the index of the programme on air, or -1, in which case the labels
     * show the no-information text. The found event becomes current_event, which recording uses
     * for its file name.
     */
    private void showEpg(List<EPGEvent> epgEventList){
        int program_num = Utils.findNowEvent(getContext(), epgEventList);
        if (program_num != -1){
            EPGEvent event = epgEventList.get(program_num);
            current_event = event;
            txt_program.setText(event.getProgramme_title());
            txt_program_time.setText(current_event.getProgramTime());
            txt_program_duration.setText(current_event.getDuration() + "min");
            txt_program_description.setText(current_event.getProgramme_desc());
        }else {
            txt_program.setText(getContext().getString(R.string.no_infomation));
            txt_program_time.setText("");
            txt_program_duration.setText("");
            txt_program_description.setText(getContext().getString(R.string.no_infomation));
        }
    }

    /**
     * Shows the EPG of the new channel about 100 ms later: the first run decrements the counter
     * and reposts, and the next run finds it at 0.
     */
    private void mEpgShowTimer(List<EPGEvent> epgEventList){
        epg_show_time = 1;
        epgTicker = () -> {
            if (epg_show_time == 0){
                handler.removeCallbacks(epgTicker);
                showEpg(epgEventList);
            }else {
                runNextEpgTicker();
            }
        };
        epgTicker.run();
    }

    /**
     * Opens the overlay about 50 ms later, and only if the player is still full screen, the
     * category column is closed, no overlay is open and channels are loaded.
     */
    private void mInfoShowTimer(){
        info_show_time = 1;
        infoTicker = () -> {
            if (info_show_time == 0){
                handler.removeCallbacks(infoTicker);
                if (is_full && !is_category_show){
                    if (showLiveInfoDlgFragment == null || !showLiveInfoDlgFragment.isAdded()){
                        if(channelWithEpgModels.size() > 0){
                            showLiveInfoDlgFragment();
                        }
                    }
                }
            }else {
                runNextInfoTicker();
            }
        };
        infoTicker.run();
    }

    /**
     * Closes the overlay after osd_time seconds, one tick per second: with osd_time 10, the tenth
     * repost finds the counter at 0 and dismisses it.
     */
    private void mInfoHideTimer(){
            info_hide_time = osd_time;
            infoHideTicker = () -> {
                if (info_hide_time == 0){
                    handler.removeCallbacks(infoHideTicker);
                    if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()){
                        showLiveInfoDlgFragment.dismiss();
                    }
                }else {
                    runNextInfoHideTicker();
                }
            };
            infoHideTicker.run();
    }

    /**
     * Counts the recording down once per second: recorded_length rises as recording_length falls,
     * an open recording dialog gets the elapsed seconds, and the recording stops when no seconds
     * are left, 1800 ticks after a plain start.
     */
    private void startRecordingTimer(){
        recorded_length = 0;
        recordingTicker = () -> {
            if (recording_length == 0){
                handler.removeCallbacks(recordingTicker);
                stopRecord();
            }else {
                if(recording_length > 0 && recordingInfoDlgFragment != null && recordingInfoDlgFragment.isAdded()) {
                    recordingInfoDlgFragment.setRecordedTime(recorded_length);
                }
                runNextRecordingTicker();
            }
        };
        recordingTicker.run();
    }

    /**
     * Each tick moves one second from the remaining count to the elapsed count and reposts one
     * second later.
     */
    private void runNextRecordingTicker() {
        recording_length--;
        recorded_length++;
        long newUptime = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(recordingTicker,newUptime);
    }

    private void runNextInfoHideTicker() {
        info_hide_time--;
        long newUptime = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(infoHideTicker,newUptime);
    }

    /**
     * 100 ms gap between the two EPG ticks.
     */
    private void runNextEpgTicker() {
        epg_show_time--;
        long newUptime = SystemClock.uptimeMillis() + 100;
        handler.postAtTime(epgTicker,newUptime);
    }

    /**
     * 50 ms gap between the two overlay ticks.
     */
    private void runNextInfoTicker() {
        info_show_time--;
        long newUptime = SystemClock.uptimeMillis() + 50;
        handler.postAtTime(infoTicker,newUptime);
    }

    /**
     * Plays row position of the loaded list; an empty list does nothing. A locked channel outside
     * the locked-channels category asks for the PIN first. Otherwise the row becomes the playing
     * row and is saved, the old stream id is stored on the new channel for last-channel jumps
     * (skipped for the xxx category), and the EPG and stream start.
     */
    private void playChannelByPosition(int position){
        if (channelWithEpgModels.size() > 0){
            channel_pos = position;
            if (channelWithEpgModels.get(channel_pos).getLiveTVModel().isIs_lock() && !live_categories.get(category_pos).getId().equals(Constants.lock_id)){
                showLockDlgFragment(true, channelWithEpgModels.get(channel_pos).getLiveTVModel());
            }else {
                progress_bar.setVisibility(View.VISIBLE);
                previous_pos = channel_pos;
                sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(previous_pos);
                currentChannelEpgModel = channelWithEpgModels.get(channel_pos);
                current_channel = currentChannelEpgModel.getLiveTVModel();
                if(mStream_id != -1){
                    if(!current_channel.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id))
                        GetRealmModels.setPreviousChannelId(getContext(), current_channel.getStream_id(), mStream_id);
                }
                mStream_id = current_channel.getStream_id();
                cmd = current_channel.getCmd();

                handler.removeCallbacks(epgTicker);
                mEpgShowTimer(currentChannelEpgModel.getEpg_list());
                getLiveStreamUrl(mStream_id,cmd);
            }
        }
    }

    /**
     * Jumps to the channel whose stream id is stored as the playing channel's previous id; an id
     * of 0 or less means there is none. An xxx-category target asks for the PIN. The playing
     * stream is first stored as the target's previous id, so another press returns to it.
     */
    private void playLastChannel(){
        if (current_channel != null){
            int last_id = current_channel.getPrevious_id();
            if(last_id > 0) {
                EPGChannel channel = GetRealmModels.getLastChannel(getContext(), last_id);
                if(channel != null){
                    if (channel.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id)){
                        showLastPinDlgFragment(channel);
                    }else {
                        GetRealmModels.setPreviousChannelId(getContext(),channel.getStream_id(), mStream_id);
                        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), channel.getCategory_id());
                        category_pos = getCategory_pos(channel.getCategory_id());
                        previous_category = category_pos;
                        categoryRecyclerAdapter.setSelectedItem(category_pos);
                        category_list.setSelectedPosition(category_pos);
                        channel_pos = getChannel_pos(channel.getName());
                        setChannelsToAdapter(channelWithEpgModels, true);
                        channel_list.setSelectedPosition(channel_pos);
                        channelRecyclerAdapter.setSelectedItem(channel_pos);
                        playChannelByPosition(channel_pos);
                        handler.removeCallbacks(infoTicker);
                        if(showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()) {
                            showLiveInfoDlgFragment.dismiss();
                        }
                        mInfoShowTimer();
                    }
                }
            }
        }
    }

    /**
     * Moves to the next row, wrapping from the last row to 0: row 9 of 10 goes to row 0. The
     * overlay opens first, and playback starts after playCh's delay.
     */
    private void playNextChannel(){
        if (channel_pos < channelWithEpgModels.size() - 1){
            channel_pos ++;
        }else {
            channel_pos = 0;
        }
        previous_pos = channel_pos;

        if (showLiveInfoDlgFragment == null || !showLiveInfoDlgFragment.isAdded()){
            handler.removeCallbacks(chTicker);
            if(channelWithEpgModels.size() > 0){
                showLiveInfoDlgFragment();
            }
        }
        playCh();
    }

    /**
     * Moves to the previous row, wrapping from row 0 to the last row: row 0 of 10 goes to row 9.
     */
    private void playPreviousChannel(){
        if (channel_pos > 0){
            channel_pos --;
        }else {
            channel_pos = channelWithEpgModels.size() - 1;
        }
        previous_pos = channel_pos;

        if (showLiveInfoDlgFragment == null || !showLiveInfoDlgFragment.isAdded()){
            handler.removeCallbacks(chTicker);
            if(channelWithEpgModels.size() > 0){
                showLiveInfoDlgFragment();
            }
        }
        playCh();
    }

    /**
     * Plays channel_pos after about 500 ms: the first run only reposts, and the next run finds
     * chTime at 0, plays the row and highlights it.
     */
    private void playCh(){
        chTime = 1;
        chTicker = () -> {
            if (chTime == 0){
                playChannelByPosition(channel_pos);
                channelRecyclerAdapter.setSelectedItem(channel_pos);
                channel_list.setSelectedPosition(channel_pos);
            }
            runNextCh();
        };
        chTicker.run();
    }

    private void runNextCh() {
        chTime--;
        long newUptime = SystemClock.uptimeMillis() + 500;
        handler.postAtTime(chTicker,newUptime);
    }

    /**
     * Stops and frees the player; does nothing when none exists. playChannel calls it before
     * building a new player so the old stream does not keep playing.
     */
    public void releaseMediaPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Builds the live URL as host/live/username/password/stream_id.ts from the saved login, keeps
     * it in content_url for recording and for the HLS check in playVideo, and plays it.
     */
    private void getLiveStreamUrl(int stream_id,String cmd) {
        String hostUrl = sharedPreferenceHelper.getSharedPreferenceHostUrl();
        String username = sharedPreferenceHelper.getSharedPreferenceUsername();
        String password = sharedPreferenceHelper.getSharedPreferencePassword();
        final String url = hostUrl + "/live/" + username + "/" + password + "/" + stream_id + ".ts";
        content_url = url;
        playChannel(url,stream_id);
    }

    /**
     * inferContentType reads the URI's extension; for a non-adaptive type
     * getAdaptiveMimeTypeForContentType returns null, so no MIME type is set for a .ts URL.
     */
    private void playChannel(String url, int stream_id) {
        int type = Util.inferContentType(Uri.parse(url), "");
        String mimeType = Util.getAdaptiveMimeTypeForContentType(type);
        MediaItem.Builder builder =
                new MediaItem.Builder()
                        .setUri(Uri.parse(url))
                        .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                        .setMimeType(mimeType);
        playerMediaItem = builder.build();

        // Adds the channel to the recent list unless it is in the xxx category.
        if(!current_channel.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id))
            GetRealmModels.setRecentChannel(getContext(),stream_id);
        releaseMediaPlayer();
        playVideo(playerMediaItem);
    }

    private void playVideo(MediaItem mediaItem){
        // After a pause or stop no player is built until onResume clears is_stop.
        if (is_stop){
            return;
        }
        // Clears the resolution label and hides the error panel left by the previous channel.
        definition = "";
        if (def_lay.getVisibility() == View.VISIBLE)
            def_lay.setVisibility(View.GONE);
        RenderersFactory renderersFactory =
                DemoUtil.buildRenderersFactory(getContext(),false);

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
        trackSelector = new DefaultTrackSelector(getContext());
        trackSelector.setParameters(trackSelectorParameters);
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // Buffer sizes in milliseconds: at least 1024 and at most 65536 buffered, and 1024 needed
        // to start or to resume after a rebuffer, so playback starts after about one second of
        // data.
        loadControlBuilder.setBufferDurationsMs(1024,65536,1024,1024);
        DefaultLoadControl loadControl = loadControlBuilder.build();
        lastSeenTrackGroupArray = null;

        // Non-HLS streams are read through the app's shared cache; FLAG_IGNORE_CACHE_ON_ERROR
        // sends reads straight to the network after a cache error.
        CacheDataSource.Factory cacheDataSourceFactory =
                new CacheDataSource.Factory()
                        .setCache(NewTVApp.getInstance().simpleCache)
                        .setUpstreamDataSourceFactory(dataSourceFactory)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        player = new ExoPlayer.Builder(getContext(), renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
                // Only the exact heights 480, 720, 1080 and 2160 set a label; any other height
                // keeps the empty one.
                video_height = videoSize.height;

                switch (video_height){
                    case 480:
                        definition = "SD";
                        break;
                    case 720:
                        definition = "HD";
                        break;
                    case 1080:
                        definition = "FHD";
                        break;
                    case 2160:
                        definition = "4K";
                        break;
                }
            }
        });
        // HLS streams use the plain factory and others the caching one; the true argument resets
        // the position for the new source.
        if (content_url.contains("m3u8")) {
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            player.setMediaSource((mediaSource), true);
        }else {
            ProgressiveMediaSource progressiveMediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem);
            player.setMediaSource(progressiveMediaSource, true);
        }

        // Playback state and errors are handled by PlayerEventListener below.
        player.addListener(new LiveXCFragment.PlayerEventListener());
        player.setPlayWhenReady(true);
        player_view.setPlayer(player);
        player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.prepare();
        player.play();
    }

    /**
     * Opens catch-up for the playing channel: saves its ids, icon, name, number, command and EPG
     * id as the selected channel in preferences, puts a new screen in slot 3 and swaps it in. Does
     * nothing before any channel has played.
     */
    private void goToCatchupFragment(){
        if (current_channel == null) return;
        releaseMediaPlayer();
        ((HomeActivity) requireActivity()).fragmentList.set(3, new XCEpgFragment());
        sharedPreferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(current_channel.getStream_id(), current_channel.getStream_icon(), current_channel.getName(), current_channel.getNum(), current_channel.getCmd(), current_channel.getEpg_channel_id()));
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout,((HomeActivity) requireActivity()).fragmentList.get(3))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Frees the player, then swaps a new guide screen from slot 9 into frame_layout on the back
     * stack.
     */
    private void goToTvGuideFragment(){
        releaseMediaPlayer();
        ((HomeActivity) requireActivity()).fragmentList.set(9, new LiveXCEpgFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout,((HomeActivity) requireActivity()).fragmentList.get(9))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Starts the multi-view activity and finishes the host activity, so BACK there does not return
     * to this screen.
     */
    private void goToMultiActivity(){
        releaseMediaPlayer();
        startActivity(new Intent(getContext(), MultiViewNewActivity.class));
        getActivity().finish();
    }

    /**
     * Reuses the screen already in slot 4 instead of creating a new one.
     */
    private void goToRecordFragment(){
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout,((HomeActivity) requireActivity()).fragmentList.get(4))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Frees the player and swaps a new movies screen from slot 1 into frame_layout.
     */
    private void goToVodFragment(){
        releaseMediaPlayer();
        ((HomeActivity) requireActivity()).fragmentList.set(1, new VodXCFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout,((HomeActivity) requireActivity()).fragmentList.get(1))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Frees the player and swaps a new series screen from slot 2 into frame_layout.
     */
    private void goToSeriesFragment(){
        releaseMediaPlayer();
        ((HomeActivity) requireActivity()).fragmentList.set(2, new SeriesXCFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout,((HomeActivity) requireActivity()).fragmentList.get(2))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Frees the player and swaps a new settings screen from slot 5 into frame_layout.
     */
    private void goToSettingFragment(){
        releaseMediaPlayer();
        ((HomeActivity) requireActivity()).fragmentList.set(5, new SettingFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout,((HomeActivity) requireActivity()).fragmentList.get(5))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void setLastPlay(int stream_id) {
        String url;
        String token, p3p, cookie , referer;
        token = sharedPreferenceHelper.getSharedPreferenceToken();
        p3p = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?" + "type=itv&action=set_last_id&id=" + stream_id+ "&JsHttpRequest=1-xml";
        }else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";

            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?" + "type=itv&action=set_last_id&id=" + stream_id + "&JsHttpRequest=1-xml";
        }
        cookie = p3p;

        GetEpgData getEpgData = new GetEpgData(getContext());
        getEpgData.getEpgData(url,  token,  referer , cookie);
        getEpgData.onGetEpgResultsData(result -> {
            if(result != null){
                Log.e("last_response",result.toString());
            }
        });
    }

    private void setLog(String type, int stream_id) {
        String url;
        String token, p3p, cookie , referer;
        token = sharedPreferenceHelper.getSharedPreferenceToken();
        p3p = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?" + "type=stb&action=log&real_action=play&param=&content_id=0&tmp_type=1&id=" + stream_id + "&cmd=" + type + "&JsHttpRequest=1-xml";
        }else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";

            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?" + "type=stb&action=log&real_action=play&param=&content_id=0&tmp_type=1&id=" + stream_id + "&cmd=" + type +"&JsHttpRequest=1-xml";
        }
        cookie = p3p;

        GetEpgData getEpgData = new GetEpgData(getContext());
        getEpgData.getEpgData(url,  token,  referer , cookie);
        getEpgData.onGetEpgResultsData(result -> {
            if(result != null){
                Log.e("log_response",result.toString());
            }
        });
    }

    /**
     * The first resume after onCreateView only clears is_create. Later resumes take the row saved
     * in preferences when it differs from channel_pos, and reload category 1 when it is open.
     * After a pause or stop, the clock is posted again and the last stream is requested again if
     * one had played.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(is_create){
            is_create = false;
        }else {
            Log.e("resume","resume");
            if (channel_pos != sharedPreferenceHelper.getSharedPreferenceLiveChannelPos()){
                channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
                channel_list.setSelectedPosition(channel_pos);
                channelRecyclerAdapter.setSelectedItem(channel_pos);
            }
            if(category_pos == 1){
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                setChannelsToAdapter(channelWithEpgModels,false);
            }
        }
        if (is_stop) {
            is_stop = false;
            handler.post(mUpdateTimeRunnable);
            if (mStream_id != -1) getLiveStreamUrl(mStream_id, cmd);
        }
    }

    private void sendRecordApi(String record_url,String path) {
        File file = new File(NewTVApp.instance.getExternalFilesDir(null), "pvr");
        Log.e("path", file.getPath());
        String referer;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
        }else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";

        }
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        Call<CmdResponse> query;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            Log.e("cmd",path);
            query = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_record_url_html(path, "Bearer " + token, referer, cookie);
        }else {
            int selected = mStream_id;
            String cmd = "ffmpeg " + "http://localhost/ch/" + selected + "_";
            query = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_record_url(cmd, "Bearer " + token, referer, cookie);
        }
        try {
            query.enqueue(new Callback<CmdResponse>() {
                @Override
                public void onResponse(Call<CmdResponse> call, Response<CmdResponse> response) {
                    if (response.body() != null && !response.body().toString().isEmpty()){
                        if (response.body().getCmdModel() != null && !response.body().getCmdModel().toString().isEmpty()){
                            String temp_url = response.body().getCmdModel().getCmd();
                            temp_url = temp_url.replaceAll("ffmpeg","");
                            temp_url = temp_url.replaceAll("auto","");
                            temp_url = temp_url.replaceAll("\\s","");
                            recordUrl = temp_url;
                            Log.e("recordUrl", "" + recordUrl);
                            startRecord();
                        }
                    }
                }
                @Override
                public void onFailure(Call<CmdResponse> call, Throwable t) {
                }
            });

        } catch (Exception e) {
        }
    }

    private void getStartRecordResult(String path, String recording_name) {
        String referer;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
        }else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";

        }
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        Call<RecordResultResponse> query;
        long cur_time = System.currentTimeMillis() / 1000; //in second
        long add_time = cur_time + 1800;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            query = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_record_result_html(mStream_id,  path + "/" + recording_name, cur_time, add_time,"Bearer " + token, referer, cookie);
        }else {
            query = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_record_result(mStream_id, path + "/" +  recording_name, cur_time, add_time,"Bearer " + token, referer, cookie);
        }
        try {
            query.enqueue(new Callback<RecordResultResponse>() {
                @Override
                public void onResponse(Call<RecordResultResponse> call, Response<RecordResultResponse> response) {
                    ly_rec.setVisibility(View.VISIBLE);
                    recording_length = 1800;
                    total_length = 1800;
                    recording_start_time = System.currentTimeMillis() / 1000; //in second
                    startRecordingTimer();

                    //add file model
                    recordedFileModels = sharedPreferenceHelper.getSharedPreferenceRecordedFiles();
                    RecordedFileModels fileModels = new RecordedFileModels();
                    fileModels.setId(String.valueOf(recordedFileModels.size()));
                    fileModels.setFileName(recording_name);
                    fileModels.setChannelName(current_channel.getName());
                    fileModels.setProgramDescription(current_description);
                    fileModels.setStartTime(Function.getDate(System.currentTimeMillis() / 1000,"dd.MM.yyyy - HH:mm"));
                    recordedFileModels.add(fileModels);
                    sharedPreferenceHelper.setSharedPreferenceRecordedFiles(recordedFileModels);

                    getActivity().startService(DownloadLiveService.getDownloadService(getContext(), recordUrl, recording_name));
                }
                @Override
                public void onFailure(Call<RecordResultResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Starts a 1800-second recording of recordUrl into fileName: the countdown starts, an entry
     * with channel, programme, logo and start time is added to the saved recordings, using the
     * list's size as its id (3 when 3 entries exist), and the download begins. download_id = 1
     * marks the recording as running for every busy check in this screen.
     */
    private void startRecord() {
        recording_length = 1800;
        total_length = 1800;
        recording_start_time = System.currentTimeMillis() / 1000;
        startRecordingTimer();
        //add file model
        recordedFileModels = sharedPreferenceHelper.getSharedPreferenceRecordedFiles();
        RecordedFileModels fileModels = new RecordedFileModels();
        fileModels.setId(String.valueOf(recordedFileModels.size()));
        fileModels.setFileName(fileName);
        fileModels.setChannelName(current_channel.getName());
        fileModels.setProgramDescription(current_description);
        fileModels.setLogoUrl(current_channel.getStream_icon());
        fileModels.setStartTime(Function.getDate(System.currentTimeMillis() / 1000,"dd.MM.yyyy - HH:mm"));
        recordedFileModels.add(fileModels);
        sharedPreferenceHelper.setSharedPreferenceRecordedFiles(recordedFileModels);

        getDownloader();
        NewTVApp.download_id = 1;
        downloader.download();
    }

    /**
     * Builds the downloader that writes recordUrl to pvr/fileName, on device storage above SDK 29
     * or on the USB path otherwise. mkdir creates only the last folder, so the storage root must
     * already exist.
     */
    private void getDownloader() {
        File file;
        String directory;
        if(Build.VERSION.SDK_INT > 29){
            file = new File(Function.getDeviceStoragePath() + "/pvr");
            directory = Function.getDeviceStoragePath() + "/pvr/";
        }else {
            file = new File(Function.getUSB() + "/pvr");
            directory = Function.getUSB() + "/pvr/";
        }
        if (!file.exists()){
            file.mkdir();
        }
        downloader = new Downloader.Builder(getContext(), recordUrl)
                .downloadDirectory(directory)
                .fileName(fileName, "")
                .downloadListener(new OnDownloadListener() {

                    @Override
                    public void onStart() {
                        Log.e("record", "onStart");
                    }

                    @Override
                    public void onProgressUpdate(int progress, int downloadedBytes, int totalBytes) {
                    }

                    @Override
                    public void onPause() {
                        Log.e("record", "onPause");
                    }

                    @Override
                    public void onResume() {
                        Log.e("record", "onResume");
                    }

                    // When the download finishes while recording, a new downloader for the same
                    // URL and file resumes it, so recording goes on until stopRecord cancels it.
                    @Override
                    public void onCompleted(File file) {
                        Log.e("record", "onCompleted");
                        getDownloader();
                        downloader.resumeDownload();
                    }

                    // On failure the partial file is deleted, the user is told the channel cannot
                    // be recorded, and the recording state is cleared.
                    @Override
                    public void onFailure(String reason) {
                        Log.e("record", "onFailure: reason --> " + reason);
                        Toast.makeText(getContext(),"Recording this channel is forbidden.",Toast.LENGTH_SHORT).show();
                        String directory;
                        if(Build.VERSION.SDK_INT > 29){
                            directory = Function.getDeviceStoragePath() + "/pvr/";
                        }else {
                            directory = Function.getUSB() + "/pvr/";
                        }
                        boolean is_delete = new File(directory + fileName).delete();
                        Log.e("is_delete", String.valueOf(is_delete));
                        stopRecord();
                    }

                    @Override
                    public void onCancel() {
                        Log.e("record", "onCancel");
                    }

                }).build();
    }

    /**
     * Cancels the download, hides the recording mark and clears the running flag; does nothing
     * when download_id is -1, so every lifecycle method can call it.
     */
    private void stopRecord(){
        Log.e("is_stop","stop clicked");
        if(NewTVApp.download_id != -1){
            ly_rec.setVisibility(View.GONE);
            downloader.cancelDownload();
            NewTVApp.download_id = -1;
        }
    }

    /**
     * Reacts to player state: ENDED restarts the same channel, READY hides the spinner, and
     * BUFFERING shows it.
     */
    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            if (playbackState == ExoPlayer.STATE_ENDED) {
                progress_bar.setVisibility(View.GONE);
                playChannelByPosition(channel_pos);
            }else if (playbackState == ExoPlayer.STATE_READY){
                progress_bar.setVisibility(View.GONE);
            }else if (playbackState == Player.STATE_BUFFERING){
                progress_bar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Error code 1002 frees the player and requests the same stream again; any other error
            // frees the player and shows def_lay.
            if (error.errorCode == 1002) {
                releaseMediaPlayer();
                getLiveStreamUrl(mStream_id,cmd);
            }else{
                releaseMediaPlayer();
                def_lay.setVisibility(View.VISIBLE);
            }
        }
    }
}
