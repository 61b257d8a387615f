/*
 * Runs the live TV screen: it loads categories and channels from the local Realm store through
 * GetRealmModels, lists them in two Leanback grids and plays the chosen channel with ExoPlayer,
 * either full screen or beside the lists. A channel starts along one path: playChannelByPosition,
 * then getLiveStreamUrl (a portal cmd request on stalker accounts or a built URL on xtream
 * accounts), then playChannel, then playVideo. Remote keys reach myOnKeyDown, and clicks in the
 * info overlay reach its callback; both switch layouts, open dialogs, take typed channel numbers
 * and start or show recordings. A recording is a download of the stream URL through Downloader,
 * and while ly_rec is visible or NewTVApp.download_id is not -1 most navigation is refused with a
 * warning dialog. Handler runnables delay the clock, EPG display, overlay show and hide, zapping,
 * number entry and the recording countdown.
 */
package com.galvalio.mytvonline.fragment;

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
import com.google.android.exoplayer2.source.MediaSource;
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

public class LiveFragment extends MyFragment {
    /**
     * Countdown counters for the EPG, overlay-show and overlay-hide tickers; the matching runNext
     * helper lowers each one and reposts its runnable, and the runnable acts once its counter
     * reads zero.
     */
    private int epg_show_time;
    private int info_show_time;
    private int info_hide_time;

    /**
     * category_pos indexes live_categories, and channel_pos indexes channelWithEpgModels for the
     * focused or playing row. previous_category and previous_pos remember where the playing
     * channel sits, so browsing other categories can come back to it. Only previous_pos starts at
     * -1; the other three start at 0.
     */
    int category_pos, previous_category, channel_pos, previous_pos = -1;
    ImageView left_image, right_image;
    TextView group, epg, txt_group, txt_program, txt_program_time, txt_program_duration, txt_program_description, txt_clock, txt_num, txt_name;
    EPGEvent current_event;
    LiveVerticalGridView channel_list, category_list;
    ConstraintLayout fullContainer, info_lay;
    RelativeLayout exo_frame;
    ProgressBar progress_bar;
    LinearLayout def_lay, ly_rec, ly_red, ly_green, ly_yellow, ly_blue;
    MediaItem playerMediaItem;
    ExoPlayer player;
    DataSource.Factory dataSourceFactory;
    StyledPlayerView player_view;
    TrackGroupArray lastSeenTrackGroupArray;
    DefaultTrackSelector trackSelector;
    DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * One process-wide cookie store. initView installs it as the default CookieHandler, and the
     * static block limits it to cookies from the server that set them.
     */
    static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    /**
     * Each timer method builds a new runnable and stores it here, so handler.removeCallbacks can
     * cancel the pending copy before a restart.
     */
    Runnable infoTicker, chTicker, infoHideTicker, recordingTicker, epgTicker, moveTicker;
    ShowLiveInfoDlgFragment showLiveInfoDlgFragment;
    ShowNormalDlgFragment showNormalDlgFragment;
    WarningDlgFragment warningDlgFragment;
    RecordingInfoDlgFragment recordingInfoDlgFragment;
    LockDlgFragment lockDlgFragment;
    /**
     * The stream-URL request still in flight. onStop and onPause cancel it so that a late reply
     * does not start playback.
     */
    Call<CmdResponse> cmdResponseCall;
    EPGChannel current_channel;
    /**
     * Channels of the shown category, user group or search result. Every channel position in this
     * class indexes this list, while the adapter only holds the pages cut from it by
     * getLiveChannelSubList.
     */
    List<LiveChannelWithEpgModel> channelWithEpgModels;
    LiveChannelWithEpgModel currentChannelEpgModel;
    CategoryRecyclerAdapter categoryRecyclerAdapter;
    ChannelRecyclerAdapter channelRecyclerAdapter;
    List<CategoryModel> live_categories;
    SharedPreferenceHelper sharedPreferenceHelper;
    DownloadManager downloadManager;
    EditText et_search;
    /**
     * key holds the digits typed for number entry. content_url is the last resolved stream URL,
     * which also picks HLS or progressive playback in playVideo and supplies the recording source.
     * recordUrl is the URL the Downloader fetches.
     */
    String category_name, key = "", cmd, content_url, recordUrl;
    /**
     * Stream id last requested. It stays -1 until the first play, which skips the previous-channel
     * link on that first play and the stream restart in onResume.
     */
    int mStream_id = -1;
    /**
     * True while the video fills the screen; false while the category and channel lists are shown.
     */
    boolean is_full = false;
    boolean is_category_show = false;
    Handler handler = new Handler();
    /**
     * Seconds the info overlay stays up; onCreateView derives it from the OSD preference.
     */
    int osd_time = 10;
    /**
     * Consecutive failed stream-URL requests in getLiveStreamUrl; any response resets it and the
     * sixth failure in a row ends retrying.
     */
    int onFailed_count = 0;
    Downloader downloader;
    /**
     * recording_length counts down the seconds left to record, total_length is the planned length
     * shown in the recording dialog, and recorded_length counts elapsed seconds. move_pos is the
     * channel number typed on the remote; move_time and chTime are the number-entry and zapping
     * countdowns.
     */
    int recording_length = 0, total_length = 0, recorded_length, move_pos, move_time, chTime;
    long recording_start_time = 0;
    List<RecordedFileModels> recordedFileModels;
    /**
     * is_create stays true until the first onResume, which then skips its reload work. is_search
     * marks that the channel list shows search results. is_stop is set by onStop, onPause and
     * onDestroy so that playVideo refuses to build a player until onResume clears it.
     */
    boolean is_create = true, is_search = false, is_stop = false;
    ErrorDlgFragment errorDlgFragment, stalkerRecordErrorElgFragment;
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, HH:mm");
    /**
     * Quality label derived from the video height in playVideo and passed to the info overlay; it
     * is reset to empty on every new player.
     */
    String definition = "";
    int video_height = 0;
    /**
     * fileName is the recording file name built from the program or channel name;
     * current_description is stored with the recording entry.
     */
    String fileName = "";
    String current_description="";

    static {
        // Restricting the shared cookie manager to the originating server keeps a portal's cookies
        // from being sent to other hosts.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Inflates the layout, restores the saved category and channel, wires both grid adapters and
     * then either starts the saved channel full screen or opens the category column when the saved
     * category has no channels. Order matters: the adapters must exist before setChannelsToAdapter
     * and playChannelByPosition run, and channelWithEpgModels must be loaded before its size picks
     * the start mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live, container, false);

        initView(v);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);


        // Maps the OSD preference to seconds: 0 gives 3 seconds, and any other value n gives n
        // times 5, so a stored 2 means the overlay stays up for 10 seconds.
        if (sharedPreferenceHelper.getSharedPreferenceOsdPosition() == 0) {
            osd_time = 3;
        } else {
            osd_time = sharedPreferenceHelper.getSharedPreferenceOsdPosition() * 5;
        }
        // previous_category starts equal to category_pos so the restored category counts as the
        // one holding the playing channel.
        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        previous_category = category_pos;
        channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();

        // Runs with the hidden-category set from preferences before live_categories is read from
        // NewTVApp.live_categories_filter, so the list used below has the user's hidden categories
        // applied.
        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        live_categories = NewTVApp.live_categories_filter;
        // category_name feeds the group label that showCategoryModel writes when the category
        // column opens.
        category_name = live_categories.get(category_pos).getName();

        // Handles a chosen category row. Position 0 opens the add-group screen, positions 5 up to
        // 4 plus the number of user groups are user groups, the Constants.xxx_category_id and lock
        // categories need the PIN first, and every other position lists its category. The lambda
        // returns null because the adapter callback expects a value.
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getContext(), new ArrayList<CategoryModel>(), true, (model, position, isSelected) -> {
            if (isSelected) {
                if (position == 0) {
                    // Opening the add-group screen is refused while a recording runs, as the
                    // indicator or download_id shows.
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        is_create = true;
                        showAddGroupFragment();
                    } else {
                        showWarningDlgFragment();
                    }
                } else if (position > 4 && position < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5) { //add group
                    // Group rows follow the fixed rows, so group index is position minus 5: with
                    // three groups, positions 5, 6 and 7 map to groups 0, 1 and 2.
                    if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) { //groups
                        category_pos = position;
                        String current_group_name = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(position - 5);
                        // A group stores channel names only, so each one is looked up in Realm to
                        // build the list in the saved order.
                        List<String> stream_names = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(current_group_name);
                        channelWithEpgModels = new ArrayList<>();
                        for (String name : stream_names) {
                            LiveChannelWithEpgModel liveChannelWithEpgModels = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), name);
                            channelWithEpgModels.add(liveChannelWithEpgModels);
                        }
                        setChannelsToAdapter(channelWithEpgModels, false);
                        // Coming back to the category of the playing channel puts the highlight
                        // and focus back on that channel.
                        if (previous_category == category_pos) {
                            channelRecyclerAdapter.setSelectedItem(previous_pos);
                            channel_list.setSelectedPosition(previous_pos);
                        }
                    }
                } else if (live_categories.get(position).getId().equalsIgnoreCase(Constants.xxx_category_id)) {
                    // The Constants.xxx_category_id category is listed only after
                    // showPinDlgFragment accepts the PIN.
                    showPinDlgFragment(position);
                } else if (live_categories.get(position).getId().equalsIgnoreCase(Constants.lock_id)) {
                    // The lock category asks for the PIN only when it holds channels; when it is
                    // empty a toast explains instead.
                    List<LiveChannelWithEpgModel> models = GetRealmModels.getLiveChannelByCategory(getContext(), Constants.lock_id);
                    if (models.size() > 0) showPinDlgFragment(position);
                    else {
                        Toast.makeText(getContext(), getString(R.string.no_locked_channnels), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other category is loaded directly by its id from Realm.
                    category_pos = position;
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(position).getId());
                    setChannelsToAdapter(channelWithEpgModels, false);
                    if (previous_category == category_pos) {
                        channelRecyclerAdapter.setSelectedItem(previous_pos);
                        channel_list.setSelectedPosition(previous_pos);
                    }
                }

            }
            return null;
        });
        categoryRecyclerAdapter.setData(live_categories, category_pos);
        category_list.setAdapter(categoryRecyclerAdapter);
        category_list.setSelectedPosition(category_pos);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener below change the remembered view, since
        // a captured local must be effectively final.
        View[] previousSelectedCategoryView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (null != previousSelectedCategoryView[0]) {
                    previousSelectedCategoryView[0].setSelected(false);
                    previousSelectedCategoryView[0] = child.itemView;
                    previousSelectedCategoryView[0].setSelected(true);
                }
            }
        });

        // Handles the channel grid. With isFocused true in list mode, a search result jumps to the
        // channel's real category and plays it, a click on the playing channel goes full screen,
        // and any other channel plays unless a recording runs. With isFocused false only
        // channel_pos follows the moving highlight.
        channelRecyclerAdapter = new ChannelRecyclerAdapter(getContext(), new ArrayList<>(), channel_list, (model, position, isFocused) -> {

            if (isFocused) {
                if (!is_full) {
                    // Leaving search mode rebuilds the normal list: the channel's own category and
                    // its position there are found in Realm, both grids are moved to them, and
                    // that channel is played.
                    if (is_search) {
                        is_search = false;
                        left_image.setVisibility(View.VISIBLE);
                        group.setText(R.string.group);
                        category_pos = GetRealmModels.getSearchCategoryPosition(getContext(), model.getLiveTVModel().getCategory_id());
                        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                        channel_pos = GetRealmModels.getSearchChannelPosition(getContext(), model.getLiveTVModel().getName(), live_categories.get(category_pos).getId());
                        channelRecyclerAdapter.setChannelData(channelWithEpgModels, false);
                        previous_category = category_pos;
                        category_list.setSelectedPosition(category_pos);
                        channel_list.setSelectedPosition(channel_pos);
                        channelRecyclerAdapter.setSelectedItem(channel_pos);
                        channel_list.requestFocus();
                        playChannelByPosition(channel_pos);
                    } else {
                        // Stream ids are compared, so the playing channel reached through another
                        // category or a group still counts as the one already playing and only
                        // switches to full screen.
                        if (current_channel != null && previous_pos >= 0 && previous_pos < channelWithEpgModels.size() && current_channel.getStream_id() == channelWithEpgModels.get(position).getLiveTVModel().getStream_id()) {
                            is_full = true;
                            setFull();
                            handler.removeCallbacks(infoTicker);
                            mInfoShowTimer();
                        } else { //another channel
                            if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
                                showWarningDlgFragment();
                            } else {
                                previous_category = category_pos;
                                playChannelByPosition(position);
                            }
                        }
                    }
                }
            } else {
                // Tracking the highlight lets the favourite and lock keys act on the row under the
                // cursor rather than the playing one.
                channel_pos = position;
            }

            return null;
        });

        // Each load-more call appends the next page of the current list, cut by
        // getLiveChannelSubList with the page size in Constants.LOAD_MORE.
        channelRecyclerAdapter.setOnLoadMoreListener(page -> channelRecyclerAdapter.setChannelData(getLiveChannelSubList(channelWithEpgModels, page), true));
        channel_list.setAdapter(channelRecyclerAdapter);
        channel_list.setSelectedPosition(channel_pos);
        channel_list.setNumColumns(1);
        channel_list.setLoop(false);
        channel_list.setPreserveFocusAfterLayout(true);
        View[] previousSelectedChannelView = {null};
        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedChannelView[0] != null) {
                    previousSelectedChannelView[0].setSelected(false);
                    previousSelectedChannelView[0] = child.itemView;
                    previousSelectedChannelView[0].setSelected(true);
                }
            }
        });

        // A saved category that needs the PIN is not reopened at launch; the screen falls back to
        // category 1 and its first channel.
        if (live_categories.get(category_pos).getId().equalsIgnoreCase(Constants.xxx_category_id) || live_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)) {
            category_pos = 1;
            previous_category = 1;
            channel_pos = 0;
        }

        // The same group rule as the category listener applies to the restored position: group
        // index is category_pos minus 5.
        if (category_pos > 4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5) { //add group
            if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) { //groups
                String current_group_name = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                List<String> stream_names = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(current_group_name);
                channelWithEpgModels = new ArrayList<>();
                for (String name : stream_names) {
                    LiveChannelWithEpgModel liveChannelWithEpgModels = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), name);
                    channelWithEpgModels.add(liveChannelWithEpgModels);
                }
            }
        } else {
            channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
        }
        // A saved channel position past the end of the list falls back to 0: saved position 12
        // with only 5 channels gives 0.
        if (channel_pos > channelWithEpgModels.size() - 1) channel_pos = 0;
        previous_pos = channel_pos;
        // is_new true makes the first page big enough to hold channel_pos, so the restored row can
        // be selected at once.
        setChannelsToAdapter(channelWithEpgModels, true);
        channel_list.setSelectedPosition(channel_pos);

        is_stop = false;
        // With channels present the last channel starts full screen and the overlay timer runs; an
        // empty category leaves the video hidden and opens the category column with focus on it.
        if (channelWithEpgModels.size() > 0) { //read lastplay
            is_full = true;
            setFull();
            Log.e("create", "create");
            playChannelByPosition(channel_pos);
            handler.removeCallbacks(infoTicker);
            mInfoShowTimer();
        } else {
            showCategoryModel(true);
            category_list.requestFocus();
            category_list.setSelectedPosition(category_pos);
        }

        // Starts the clock runnable, which reposts itself every 10 seconds until a lifecycle
        // callback clears the handler.
        handler.post(mUpdateTimeRunnable);

        return v;
    }

    /**
     * Writes the current time in dateFormat's pattern to the clock label.
     */
    private void updateTime() {
        txt_clock.setText(dateFormat.format(new Date()));
    }

    /**
     * Self-reposting clock tick. onStop, onPause and onDestroy remove it with the rest of the
     * handler queue, and onResume posts it again when is_stop is set.
     */
    private Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime(); // 현재 시간 업데이트
            handler.postDelayed(this, 10000); // 10초 뒤에 다시 실행
        }
    };

    /**
     * Puts a fresh AddGroupFragment into slot 8 of HomeActivity.fragmentList and swaps it into
     * frame_layout on the back stack, so Back returns to this screen.
     */
    private void showAddGroupFragment() {
        ((HomeActivity) requireActivity()).fragmentList.set(8, new AddGroupFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(8))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Asks for the parental PIN before listing a protected category; a correct PIN loads that
     * category's channels, while a wrong one leaves the dialog open with a toast.
     */
    private void showPinDlgFragment(int position) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_lock");
        // When a dialog with this tag is already attached, the method returns without showing a
        // second one. The same check opens every dialog method in this class.
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            // The PIN check ignores letter case and compares against the code stored in
            // preferences.
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                category_pos = position;
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(position).getId());
                setChannelsToAdapter(channelWithEpgModels, false);
                if (previous_category == category_pos) {
                    channelRecyclerAdapter.setSelectedItem(previous_pos);
                    channel_list.setSelectedPosition(previous_pos);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_lock");
    }

    /**
     * PIN dialog for a locked channel. With play true a correct PIN starts model, repeating the
     * unlocked branch of playChannelByPosition, which this path enters through. With play false a
     * correct PIN removes the lock, saves the updated lock names and redraws the row.
     */
    private void showLockDlgFragment(boolean play, EPGChannel model) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_channel_lock");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) { // pin correct
                // The stream starts from channel_pos, which playChannelByPosition has just set to
                // the row whose model was passed in.
                if (play) {
                    lockDlgFragment.dismiss();
                    progress_bar.setVisibility(View.VISIBLE);

                    previous_pos = channel_pos;
                    sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(previous_pos);
                    currentChannelEpgModel = channelWithEpgModels.get(channel_pos);
                    current_channel = currentChannelEpgModel.getLiveTVModel();

                    // No previous-channel link is written on the first play (mStream_id still -1)
                    // or for a Constants.xxx_category_id channel, so the last-channel key never
                    // jumps from such a channel.
                    if (mStream_id != -1)
                        if (!model.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id))
                            GetRealmModels.setPreviousChannelId(getContext(), model.getStream_id(), mStream_id);
                    mStream_id = model.getStream_id();
                    cmd = model.getCmd();
                    handler.removeCallbacks(epgTicker);
                    mEpgShowTimer(currentChannelEpgModel.getEpg_list());
                    getLiveStreamUrl(mStream_id, cmd);
                } else {
                    // Unlocking stores the new lock state in Realm and mirrors the list of locked
                    // names into preferences.
                    Toast.makeText(getContext(), getString(R.string.unlocked_by_user), Toast.LENGTH_SHORT).show();
                    GetRealmModels.setLockChannel(getContext(), model, false);
                    sharedPreferenceHelper.setSharedPreferenceLockChannels(GetRealmModels.getLockChannelNames(getContext()));
                    lockDlgFragment.dismiss();
                    channelRecyclerAdapter.notifyItemChanged(channel_pos);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_channel_lock");
    }

    /**
     * PIN dialog used by playLastChannel when the previous channel belongs to the
     * Constants.xxx_category_id category. A correct PIN links the two channels, moves both grids
     * to that channel's category and position, plays it and restarts the overlay timer.
     */
    private void showLastPinDlgFragment(EPGChannel model) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_last_lock");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) { // pin correct
                lockDlgFragment.dismiss();
                GetRealmModels.setPreviousChannelId(getContext(), model.getStream_id(), mStream_id);
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), model.getCategory_id());
                category_pos = getCategory_pos(model.getCategory_id());
                previous_category = category_pos;
                categoryRecyclerAdapter.setSelectedItem(category_pos);
                category_list.setSelectedPosition(category_pos);
                channel_pos = getChannel_pos(model.getName());
                setChannelsToAdapter(channelWithEpgModels, true);
                channel_list.setSelectedPosition(channel_pos);
                channelRecyclerAdapter.setSelectedItem(channel_pos);
                playChannelByPosition(channel_pos);
                handler.removeCallbacks(infoTicker);
                if (showLiveInfoDlgFragment != null) {
                    if (showLiveInfoDlgFragment.isAdded()) showLiveInfoDlgFragment.dismiss();
                }
                mInfoShowTimer();
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_last_lock");
    }

    /**
     * Loads model into the channel adapter as its first page and saves category_pos. With is_new
     * the highlight goes to previous_pos; without it, switching to a different category than the
     * playing one moves the selection to the top.
     */
    private void setChannelsToAdapter(List<LiveChannelWithEpgModel> model, boolean is_new) { //model is category_channels
        // Sets the page size. With is_new it is rounded up to whole hundreds past channel_pos so
        // the first page contains it: channel_pos 250 gives (2 + 1) * 100 = 300 rows. Otherwise it
        // is 100.
        Constants.LOAD_MORE = is_new ? ((channel_pos / 100) + 1) * 100 : 100;
        category_name = live_categories.get(category_pos).getName();
        sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(category_pos);
        channelRecyclerAdapter.setChannelData(getLiveChannelSubList(model, 0), false);
        // Focus is re-enabled for the row only when channel_pos lies inside the list, which avoids
        // an out-of-range index.
        if (channelWithEpgModels.size() > channel_pos)
            channelRecyclerAdapter.setFocusDisable(channel_pos, false);

        // The checks read channelWithEpgModels rather than model; every caller passes that same
        // list, so the sizes agree.
        if (!is_new) {
            if (previous_category != category_pos)
                if (channelWithEpgModels.size() > 0)
                    channel_list.setSelectedPosition(0);
        } else {
            if (channelWithEpgModels.size() > previous_pos)
                channelRecyclerAdapter.setSelectedItem(previous_pos);
        }
    }

    /**
     * Returns page number page of model with EPG events attached. With 250 channels and a page
     * size of 100, page 0 gives rows 0 to 99, page 2 gives 200 to 249, and page 3 gives an empty
     * list, which ends load-more.
     */
    private List<LiveChannelWithEpgModel> getLiveChannelSubList(List<LiveChannelWithEpgModel> model, int page) {
        List<LiveChannelWithEpgModel> subList;
        // A page starting at or past the end yields a new empty list instead of calling subList
        // with an invalid start.
        if (model.size() <= Constants.LOAD_MORE * page) {
            subList = new ArrayList<>();
        } else if (model.size() <= Constants.LOAD_MORE * (page + 1)) {
            List<LiveChannelWithEpgModel> sub = model.subList(page * Constants.LOAD_MORE, model.size());
            subList = setEpgEvents(sub);
        } else {
            List<LiveChannelWithEpgModel> sub = model.subList(page * Constants.LOAD_MORE, (page + 1) * Constants.LOAD_MORE);
            subList = setEpgEvents(sub);
        }

        return subList;
    }

    /**
     * Fills each channel's EPG list from Realm in place and returns the same list. EPG is loaded
     * per page, so only channels that reach the adapter pay for the lookup.
     */
    private List<LiveChannelWithEpgModel> setEpgEvents(List<LiveChannelWithEpgModel> epgList) {
        for (int i = 0; i < epgList.size(); i++) {
            List<EPGEvent> event = GetRealmModels.getEpgEvents(getContext(), epgList.get(i).getLiveTVModel());
            epgList.get(i).setEpg_list(event);
        }
        return epgList;
    }

    /**
     * Binds the views, sets the search field and prepares shared player parts; it runs before any
     * list or player code in onCreateView.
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
        txt_clock.setText(dateFormat.format(new Date()));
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
        // The Done action with non-empty text runs the search and hides the field; Done is
        // consumed even when the text is empty, and other editor actions pass through.
        et_search.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                if (!et_search.getText().toString().isEmpty()) {
                    is_search = true;
                    searchChannels(et_search.getText().toString().trim());
                    Utils.hideSoftKeyboard(et_search, getContext());
                    et_search.setText("");
                    et_search.setVisibility(View.GONE);
                }
                return true;
            }
            return false;
        });
        // Ties the hardware volume keys to the media stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The player view shows no on-screen controls; all control comes from remote keys.
        player_view.setUseController(false);
        player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // This base data source factory is shared by every player that playVideo builds later.
        dataSourceFactory = DemoUtil.getDataSourceFactory(getContext());
        // The shared cookie manager is installed only when another handler is the default, so
        // repeated view creation keeps one process-wide store.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // Default track selection parameters, applied to each new DefaultTrackSelector in
        // playVideo.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getContext()).build();
    }

    /**
     * Searches channel names for key. In full screen the category dialog opens with key as its
     * filter and search mode ends at once; in list mode the channel grid shows the Realm search
     * result with a filter label and takes focus.
     */
    private void searchChannels(String key) {
        if (is_full) {
            showNormalCategoryDlgFragment(key);
            is_search = false;
        } else {
            // The left arrow hides because Left is consumed during search instead of opening the
            // category column.
            left_image.setVisibility(View.GONE);
            group.setText("Filter: " + key);
            channel_pos = 0;
            Constants.LOAD_MORE = 100;
            channelWithEpgModels = GetRealmModels.getSearchChannels(getContext(), key);
            channelRecyclerAdapter.setChannelData(getLiveChannelSubList(channelWithEpgModels, 0), false);
            channel_list.setSelectedPosition(0);
            channel_list.requestFocus();
        }
    }

    /**
     * Opens or closes the category column by moving layout guidelines; percent values below 0 or
     * above 1 put a guideline off screen, which is how the column slides out of view. Opening also
     * hides the video frame, info panel, clock and colour-key hints; closing brings them back.
     */
    private void showCategoryModel(boolean is_show) {
        is_category_show = is_show;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if (is_show) {
            // Open layout: guidelines 1, 2, 3 and 6 at 0, 0.3, 1 and 1.55.
            constraintSet.setGuidelinePercent(R.id.guideline1, 0);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.3F);
            constraintSet.setGuidelinePercent(R.id.guideline3, 1);
            constraintSet.setGuidelinePercent(R.id.guideline6, 1.55F);

        } else {
            // Closed layout: guideline1 at -0.3 pushes the category column off the left edge, with
            // guidelines 2, 3 and 6 at 0, 0.5 and 1.
            constraintSet.setGuidelinePercent(R.id.guideline1, -0.3F);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0.5F);
            constraintSet.setGuidelinePercent(R.id.guideline6, 1F);
        }
        constraintSet.applyTo(fullContainer);
        if (is_show) {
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
        } else {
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
     * Switches between full-screen video and the list layout through guidelines 2 to 5, following
     * is_full. Full mode uses -0.5, 0, 0 and 1 with no margins; list mode uses 0, 0.5, 0.07 and
     * 0.55 with 20dp side margins on the video frame.
     */
    private void setFull() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if (is_full) {
            constraintSet.setGuidelinePercent(R.id.guideline2, -0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0);
            constraintSet.setGuidelinePercent(R.id.guideline4, 0);
            constraintSet.setGuidelinePercent(R.id.guideline5, 1f);
        } else {
            constraintSet.setGuidelinePercent(R.id.guideline2, 0f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.07f);
            constraintSet.setGuidelinePercent(R.id.guideline5, 0.55f);
        }
        constraintSet.applyTo(fullContainer);
        if (is_full) {
            exo_frame.setVisibility(View.VISIBLE);
            setMargins(exo_frame, 0, 0, 0, 0);
            ly_red.setVisibility(View.GONE);
            ly_green.setVisibility(View.GONE);
            ly_yellow.setVisibility(View.GONE);
            ly_blue.setVisibility(View.GONE);
            // In full screen the recording indicator reappears whenever a download is active.
            if (NewTVApp.download_id != -1) {
                ly_rec.setVisibility(View.VISIBLE);
            }
        } else {
            exo_frame.setVisibility(View.VISIBLE);
            setMargins(exo_frame, Utils.dp2px(getContext(), 20), 0, Utils.dp2px(getContext(), 20), 0);
            ly_red.setVisibility(View.VISIBLE);
            ly_green.setVisibility(View.VISIBLE);
            ly_yellow.setVisibility(View.VISIBLE);
            ly_blue.setVisibility(View.VISIBLE);
            // In list mode the indicator is hidden, leaving download_id as the only recording
            // signal for the checks elsewhere.
            if (ly_rec.getVisibility() == View.VISIBLE) ly_rec.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the view's margins only when its layout params support margins; for any other params it
     * does nothing.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Category and channel chooser opened over full-screen video, starting at the current
     * positions and filtered by key. The callback gets the chosen category, channel and whether a
     * choice was made: category 0 opens add-group, the current pair only closes the dialog, and
     * any other pair loads and plays unless a recording runs.
     */
    private void showNormalCategoryDlgFragment(String key) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        // The final argument is passed as false on every call from this class.
        showNormalDlgFragment = ShowNormalDlgFragment.newInstance(category_pos, channel_pos, key, false);
        showNormalDlgFragment.setSelectedChannelListener((newCategory, newChannel, is_selected) -> {
            if (is_selected) {
                // Category 0 is the add-group entry, matching position 0 in the category grid.
                if (newCategory == 0) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        showAddGroupFragment();
                    } else {
                        showNormalDlgFragment.dismiss();
                        showWarningDlgFragment();
                    }
                } else if (newCategory == category_pos && newChannel == channel_pos) {
                    // Choosing the channel that already plays only dismisses the dialog.
                    showNormalDlgFragment.dismiss();
                } else {
                    // A switch is allowed only while no recording runs; otherwise the dialog
                    // closes and the warning appears.
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        category_pos = newCategory;
                        showNormalDlgFragment.dismiss();
                        if (category_pos > 4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5) { //add group
                            if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) { //groups
                                String current_group_name = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                                List<String> stream_names = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(current_group_name);
                                channelWithEpgModels = new ArrayList<>();
                                for (String name : stream_names) {
                                    LiveChannelWithEpgModel liveChannelWithEpgModels = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), name);
                                    channelWithEpgModels.add(liveChannelWithEpgModels);
                                }
                            }
                        } else {
                            channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(newCategory).getId());
                        }
                        // previous_pos is set before setChannelsToAdapter because that call with
                        // is_new highlights previous_pos, so the new channel gets the highlight.
                        previous_pos = newChannel;
                        setChannelsToAdapter(channelWithEpgModels, true);
                        channel_list.setSelectedPosition(newChannel);
                        previous_category = newCategory;
                        category_list.setSelectedPosition(newCategory);
                        categoryRecyclerAdapter.setSelectedItem(category_pos);
                        channelRecyclerAdapter.setSelectedItem(newChannel);
                        playChannelByPosition(newChannel);
                        handler.removeCallbacks(infoTicker);
                        mInfoShowTimer();
                    } else {
                        showNormalDlgFragment.dismiss();
                        showWarningDlgFragment();
                    }
                }
            } else {
                showNormalDlgFragment.dismiss();
            }
        });
        showNormalDlgFragment.show(fm, "fragment_alert");
    }

    /**
     * Opens the info overlay for channel_pos with the quality label and starts the hide timer. Its
     * focus callback restarts the hide timer, its play callback switches channel, and its click
     * callback gets (pos, is_ok): with is_ok pos is a menu item; without it pos is a key code or
     * view id handed over by the overlay.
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
        showLiveInfoDlgFragment = ShowLiveInfoDlgFragment.newInstance(getContext(), channelWithEpgModels, channel_pos, definition);

        // Any focus change inside the overlay restarts the countdown, so it stays up while the
        // user moves through it.
        showLiveInfoDlgFragment.setFocusListener(() -> {
            handler.removeCallbacks(infoHideTicker);
            mInfoHideTimer();
        });

        // Channel chosen inside the overlay: the list is reloaded with is_new so the page reaches
        // the choice, then the channel plays and is highlighted.
        showLiveInfoDlgFragment.setChannelPlayListener(pos -> {
            setChannelsToAdapter(channelWithEpgModels, true);
            channel_list.setSelectedPosition(pos);
            playChannelByPosition(pos);
            channelRecyclerAdapter.setSelectedItem(pos);
        });
        showLiveInfoDlgFragment.setSetClickListener((pos, is_ok) -> {
            if (is_ok) {
                // Item 0 leaves full screen for the list layout.
                if (pos == 0) {
                    showLiveInfoDlgFragment.dismiss();
                    is_full = false;
                    setFull();
                } else if (pos == 1) {
                    // Item 1 opens category 3 in list mode; when it is empty focus goes to the
                    // category column instead.
                    showLiveInfoDlgFragment.dismiss();
                    category_pos = 3;
                    category_list.setSelectedPosition(category_pos);
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                    setChannelsToAdapter(channelWithEpgModels, false);
                    is_full = false;
                    setFull();
                    if (channelWithEpgModels.size() == 0) {
                        category_list.requestFocus();
                        showCategoryModel(true);
                    }
                } else if (pos == Integer.MAX_VALUE) {
                    // Integer.MAX_VALUE is the clear-recent item; clearing is refused while a
                    // recording runs.
                    showLiveInfoDlgFragment.dismiss();
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        showClearDlgFragment();
                    } else {
                        showWarningDlgFragment();
                    }
                } else { // item of the recent channel list, placed after the two fixed items
                    // The recent item pos maps to channel pos - 2 in category 3: pos 5 plays
                    // channel index 3.
                    showLiveInfoDlgFragment.dismiss();
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        category_pos = 3;
                        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                        setChannelsToAdapter(channelWithEpgModels, false);
                        categoryRecyclerAdapter.setSelectedItem(category_pos);
                        previous_category = category_pos;
                        channelRecyclerAdapter.setSelectedItem(pos - 2);
                        channel_list.setSelectedPosition(pos - 2);
                        playChannelByPosition(pos - 2);
                        handler.removeCallbacks(infoTicker);
                        mInfoShowTimer();
                    } else {
                        showWarningDlgFragment();
                    }
                }
            } else {
                // Key codes forwarded by the overlay. 21 is KEYCODE_DPAD_LEFT and opens the
                // category dialog, as Left does in myOnKeyDown.
                if (pos == 21) {
                    handler.removeCallbacks(infoTicker);
                    showNormalCategoryDlgFragment("");
                } else if (pos == 38 || pos == 229) {
                    // 38 (KEYCODE_J) and 229 (KEYCODE_LAST_CHANNEL) return to the previous
                    // channel.
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        playLastChannel();
                    } else {
                        showWarningDlgFragment();
                    }
                } else if (pos == 172) {
                    // 172 is KEYCODE_GUIDE; here it opens the catch-up screen for the current
                    // channel.
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        goToCatchupFragment();
                    } else {
                        showWarningDlgFragment();
                    }
                } else if (pos == R.id.image_epg) {
                    // The EPG, favourite and settings buttons are matched by view id; all three
                    // close the overlay except the favourite button.
                    showLiveInfoDlgFragment.dismiss();
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        goToCatchupFragment();
                    } else {
                        showWarningDlgFragment();
                    }
                } else if (pos == R.id.image_fav) {
                    controlFav();
                } else if (pos == R.id.image_setting) {
                    showLiveInfoDlgFragment.dismiss();
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        goToSettingFragment();
                    } else {
                        showWarningDlgFragment();
                    }
                } else if (pos == 291 || pos == R.id.image_movies) {
                    // 291 and the movies button open the movie screen only when movie categories
                    // exist.
                    showLiveInfoDlgFragment.dismiss();
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (NewTVApp.vod_categories_filter.size() > 0) {
                            goToVodFragment();
                        } else {
                            Toast.makeText(getContext(), "No Movies.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 292 || pos == R.id.image_series) {
                    showLiveInfoDlgFragment.dismiss();
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (NewTVApp.series_categories_filter.size() > 0) {
                            goToSeriesFragment();
                        } else {
                            Toast.makeText(getContext(), "No Series.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 293) {
                    // 293 opens the recordings screen; below Android R it needs a USB path, and an
                    // empty one shows the USB error instead.
                    showLiveInfoDlgFragment.dismiss();
                    // On Android R and later the device storage path is used, so no USB check
                    // applies.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Function.getUSB().isEmpty()) {
                        showUsbErrorDlgFragment();
                    } else {
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            goToRecordFragment();
                        } else {
                            showWarningDlgFragment();
                        }
                    }

                } else if (pos == R.id.image_record) {
                    // The record button starts a recording only in full screen and only when none
                    // is running; otherwise the recording dialog shows progress.
                    showLiveInfoDlgFragment.dismiss();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Function.getUSB().isEmpty()) {
                        showUsbErrorDlgFragment();
                    } else if (is_full) {
                        // Unlike the other checks, this one tests ly_rec for GONE, so an INVISIBLE
                        // indicator also blocks a new recording.
                        if (ly_rec.getVisibility() == View.GONE && NewTVApp.download_id == -1) {
                            if (current_event != null) {
                                // The file is named after the current program, or the channel when
                                // no program is known, after Utils.checkIllegalCharacters.
                                fileName = Utils.checkIllegalCharacters(current_event.getProgramme_title());
                                current_description = current_event.getProgramme_desc();
                            } else {
                                fileName = Utils.checkIllegalCharacters(current_channel.getName());
                                current_description = getString(R.string.no_infomation);
                            }
                            // Both branches make the name unique against the saved recordings and
                            // append ".ts".
                            if (content_url.contains(".m3u8")) {
                                fileName = Utils.checkAvailableFileName(fileName, sharedPreferenceHelper.getSharedPreferenceRecordedFiles()) + ".ts";
                            } else {
                                fileName = Utils.checkAvailableFileName(fileName, sharedPreferenceHelper.getSharedPreferenceRecordedFiles()) + ".ts";
                            }
                            // Accounts using the portal's HTML mode cannot record; an error dialog
                            // explains.
                            if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
                                showStalkerRecordErrorDlgFragment();
                            } else {
                                // The indicator turns on before startRecord, and the stream URL in
                                // use becomes the download source.
                                ly_rec.setVisibility(View.VISIBLE);
                                recordUrl = content_url;
                                startRecord();
                            }
                        } else {
                            // A recording already runs, so the recording dialog opens with its
                            // time and stop button.
                            showRecordingInfoDlgFragment();
                        }
                    }

                } else if (pos == R.id.image_ptp) {
                    // The picture-in-picture button minimizes only when the host is a
                    // HomeActivity.
                    showLiveInfoDlgFragment.dismiss();
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).minimize();
                    }
                } else if (pos == 294 || pos == R.id.image_multi) {
                    // 294 and the multi-view button open the multi-view activity, which also
                    // finishes the host activity.
                    showLiveInfoDlgFragment.dismiss();
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        goToMultiActivity();
                    } else {
                        showWarningDlgFragment();
                    }
                } else if (pos == 7) {
                    // Codes 7 to 16 are KEYCODE_0 to KEYCODE_9 and feed number entry just as the
                    // digit keys do in myOnKeyDown.
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        // A leading 0 is ignored, so typed numbers never begin with zero; later
                        // zeros are appended.
                        if (!key.isEmpty()) {
                            key = key + "0";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        }
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 8) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "1";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 9) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "2";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 10) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "3";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 11) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "4";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 12) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "5";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 13) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "6";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 14) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "7";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 15) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "8";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }

                } else if (pos == 16) {
                    if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                        if (txt_num.getVisibility() == View.GONE)
                            txt_num.setVisibility(View.VISIBLE);
                        if (txt_name.getVisibility() == View.GONE)
                            txt_name.setVisibility(View.VISIBLE);
                        key = key + "9";
                        move_pos = Integer.parseInt(key);
                        findAndShowChannel();
                    } else {
                        showWarningDlgFragment();
                    }
                }
            }
        });
        // The hide timer starts with the overlay, so it closes after osd_time seconds without
        // focus changes.
        showLiveInfoDlgFragment.show(fm, "fragment_info");
        mInfoHideTimer();
    }

    /**
     * Asks before clearing the recent-channel list. On OK the list is deleted in Realm; if
     * category 3, which the overlay's recent items use, was open, the screen falls back to
     * category 1, and the open list reloads either way.
     */
    private void showClearDlgFragment() {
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
            if (id == R.id.btn_ok) {
                GetRealmModels.deleteRecentChannel(getContext());
                // After the switch, the reload below picks the group rule or the category lookup
                // from the new category_pos.
                if (category_pos == 3) category_pos = 1;
                if (category_pos > 4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5) { //add group
                    if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) { //groups
                        String current_group_name = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                        List<String> stream_names = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(current_group_name);
                        channelWithEpgModels = new ArrayList<>();
                        for (String name : stream_names) {
                            LiveChannelWithEpgModel liveChannelWithEpgModels = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), name);
                            channelWithEpgModels.add(liveChannelWithEpgModels);
                        }
                    }
                } else {
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                }
                setChannelsToAdapter(channelWithEpgModels, false);
            }
        });
        clearDlgFragment.show(fm, "fragment_clear");
    }

    /**
     * Refusal shown whenever an action is blocked because a recording runs; its button only
     * dismisses it.
     */
    private void showWarningDlgFragment() {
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
     * Error shown below Android R when no USB path exists for recordings.
     */
    private void showUsbErrorDlgFragment() {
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
     * Error shown when recording is tried on an account using the portal's HTML mode.
     */
    private void showStalkerRecordErrorDlgFragment() {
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
     * Toggles the favourite flag of the channel at channel_pos by name, mirrors all favourite
     * names into preferences and redraws the row. Does nothing when channel_pos is past the list
     * end or the channel is in the Constants.xxx_category_id category.
     */
    private void controlFav() {
        if (channel_pos >= channelWithEpgModels.size()) return;
        EPGChannel model = channelWithEpgModels.get(channel_pos).getLiveTVModel();
        if (!model.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id)) {
            if (model.isIs_favorite()) {
                Toast.makeText(getContext(), getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteChannel(getContext(), model.getName(), false);
            } else {
                Toast.makeText(getContext(), getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteChannel(getContext(), model.getName(), true);
            }
            sharedPreferenceHelper.setSharedPreferenceFavoriteChannels(GetRealmModels.getFavChannelNames(getContext()));
            channelRecyclerAdapter.notifyItemChanged(channel_pos);
        }
    }

    /**
     * Locks the channel at channel_pos at once, but unlocking needs the PIN through
     * showLockDlgFragment with play false. Does nothing when channel_pos is past the list end.
     */
    private void controlLock() {
        if (channel_pos >= channelWithEpgModels.size()) return;
        EPGChannel model = channelWithEpgModels.get(channel_pos).getLiveTVModel();
        if (model.isIs_lock()) {
            showLockDlgFragment(false, model);
        } else {
            Toast.makeText(getContext(), getString(R.string.locked_by_user), Toast.LENGTH_SHORT).show();
            GetRealmModels.setLockChannel(getContext(), model, true);
            sharedPreferenceHelper.setSharedPreferenceLockChannels(GetRealmModels.getLockChannelNames(getContext()));
            channelRecyclerAdapter.notifyItemChanged(channel_pos);
        }
    }

    /**
     * Opens the recording dialog with channel name, file name, start time in seconds, planned
     * length and storage folder (USB below Android R, device storage otherwise). Stop cancels the
     * countdown and the download; extra duration is added to the seconds left.
     */
    private void showRecordingInfoDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_recording");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        recordingInfoDlgFragment = RecordingInfoDlgFragment.newInstance(getContext(), current_channel.getName(), fileName, recording_start_time, total_length, Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? Function.getUSB() : Function.getDeviceStoragePath());
        recordingInfoDlgFragment.setOnStopButtonClickListener(new RecordingInfoDlgFragment.OnStopButtonClickListener() {
            @Override
            public void onStopClick() {
                handler.removeCallbacks(recordingTicker);
                stopRecord();
            }

            @Override
            public void onSendDuration(int duration) {
                // Both counters take the new remaining time: 1200 seconds left plus 600 makes
                // recording_length and total_length 1800.
                recording_length = recording_length + duration;
                total_length = recording_length;
            }
        });
        recordingInfoDlgFragment.show(fm, "fragment_recording");
    }

    /**
     * Remote key handler called by the host activity. Only ACTION_DOWN events are handled;
     * branches that consume the key return true, and the rest fall through to false.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                int key_code = event.getKeyCode();
                Log.d("log-tag-2", String.valueOf(key_code));
                switch (key_code) {
                    // Function keys, the blue key and code 10006 all toggle the favourite.
                    case KeyEvent.KEYCODE_F1:
                    case KeyEvent.KEYCODE_F6:
                    case KeyEvent.KEYCODE_F8:
                    case KeyEvent.KEYCODE_F9:
                    case KeyEvent.KEYCODE_PROG_BLUE:
                    // Key code 10006 is matched by number because no KeyEvent constant is used for
                    // it.
                    case 10006:
                        controlFav();
                        break;
                    case KeyEvent.KEYCODE_F5:
                    case KeyEvent.KEYCODE_PROG_YELLOW:
                        controlLock();
                        break;
                    // Left opens the category dialog in full screen. In list mode it moves from
                    // the channel grid to the category column with the playing category marked,
                    // and an empty channel list always forces the column open. During search, Left
                    // is consumed and does nothing.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (is_full) { // show category
                            handler.removeCallbacks(infoTicker);
                            showNormalCategoryDlgFragment("");
                        } else { // not full
                            if (!is_search) {
                                if (category_list.hasFocus()) {
                                    return true;
                                } else if (channel_list.hasFocus()) {
                                    // Focus on the channel row is disabled before the column opens
                                    // so the grid does not take focus back.
                                    channelRecyclerAdapter.setFocusDisable(channel_pos, true);
                                    categoryRecyclerAdapter.setSelectedItem(previous_category);
                                    showCategoryModel(true);
                                    category_list.setSelectedPosition(category_pos);
                                    category_list.requestFocus();
                                }
                                if (channelWithEpgModels.size() == 0) {
                                    showCategoryModel(true);
                                    category_list.setSelectedPosition(category_pos);
                                    category_list.requestFocus();
                                }
                            } else {
                                return true;
                            }
                        }
                        break;
                    // Right opens catch-up for the current channel from the channel grid or from
                    // full screen, and from the category column it moves to the channel grid when
                    // that has channels. Leaving the grid this way also ends search mode.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!is_full) { //not full
                            if (channel_list.hasFocus()) { //past program controller
                                if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                                    is_search = false;
                                    left_image.setVisibility(View.VISIBLE);
                                    group.setText(R.string.group);
                                    if (channelWithEpgModels.size() > 0)
                                        goToCatchupFragment();
                                } else {
                                    showWarningDlgFragment();
                                }
                                return true;
                            } else if (category_list.hasFocus()) {
                                // The channel grid keeps the playing row selected only when the
                                // open category holds it.
                                if (channelWithEpgModels.size() > 0) {
                                    showCategoryModel(false);
                                    channel_list.requestFocus();
                                    if (previous_category == category_pos)
                                        channel_list.setSelectedPosition(previous_pos);
                                }
                                return true;
                            }
                        } else { //past program controller
                            // Full-screen Right returns false after starting catch-up, so the key
                            // continues to the caller.
                            if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                                goToCatchupFragment();
                            } else {
                                showWarningDlgFragment();
                                return true;
                            }
                        }
                        break;
                    // Center in full screen closes the overlay and search field and returns to the
                    // list layout; in list mode it falls through to the grids.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (is_full) {
                            handler.removeCallbacks(infoTicker);
                            if (showLiveInfoDlgFragment != null) {
                                if (showLiveInfoDlgFragment.isAdded())
                                    showLiveInfoDlgFragment.dismiss();
                            }
                            if (et_search.getVisibility() == View.VISIBLE) {
                                et_search.setVisibility(View.GONE);
                            }
                            is_full = false;
                            setFull();
                            return true;
                        }
                        break;
                    // Up and Down are swallowed in full screen so the hidden grids do not move
                    // behind the video.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (is_full) {
                            return true;
                        }
                        break;
                    // Info toggles the overlay: an open overlay closes, otherwise it opens in full
                    // screen when channels exist.
                    case KeyEvent.KEYCODE_INFO:
                        if (showLiveInfoDlgFragment != null && showLiveInfoDlgFragment.isAdded()) {
                            showLiveInfoDlgFragment.dismiss();
                            break;
                        }
                        if (is_full && channelWithEpgModels.size() > 0)
                            showLiveInfoDlgFragment();
                        break;
                    // Channel keys zap only in full screen and are refused during a recording.
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                        if (is_full) {
                            if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                                playNextChannel();
                            } else {
                                showWarningDlgFragment();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        if (is_full) {
                            if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                                playPreviousChannel();
                            } else {
                                showWarningDlgFragment();
                                return true;
                            }
                        }
                        break;
                    // J, F3 and the last-channel key return to the previous channel in full
                    // screen.
                    case KeyEvent.KEYCODE_J:
                    case KeyEvent.KEYCODE_F3:
                    case KeyEvent.KEYCODE_LAST_CHANNEL:
                        if (is_full) {
                            if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                                playLastChannel();
                            } else {
                                showWarningDlgFragment();
                                return true;
                            }
                        }
                        break;
                    // Guide saves both positions first, so the guide screen and a later onResume
                    // see the current selection.
                    case KeyEvent.KEYCODE_H:
                    case KeyEvent.KEYCODE_F11:
                    case KeyEvent.KEYCODE_GUIDE:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(category_pos);
                            sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(channel_pos);
                            goToTvGuideFragment();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    // Back is consumed every time. It first hides an open search field; in list
                    // mode it ends a search by reloading the saved category, and otherwise returns
                    // full screen to the playing channel, reloading its category if another one
                    // was open.
                    case KeyEvent.KEYCODE_BACK:
                        // Outside search mode a visible search field is only hidden, keeping the
                        // layout as it is.
                        if (!is_search && et_search.getVisibility() == View.VISIBLE) {
                            et_search.setVisibility(View.GONE);
                            return true;
                        }
                        if (!is_full) { //not full
                            if (is_search) {
                                is_search = false;
                                left_image.setVisibility(View.VISIBLE);
                                group.setText(R.string.group);
                                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                                // The channel position comes back from preferences and falls back
                                // to 0 when it lies past the reloaded list.
                                channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
                                if (channel_pos > channelWithEpgModels.size() - 1)
                                    channel_pos = 0;
                                previous_pos = channel_pos;
                                setChannelsToAdapter(channelWithEpgModels, true);
                                channel_list.setSelectedPosition(channel_pos);
                            } else {
                                // The category column closes before focus moves so the grid can
                                // take it.
                                showCategoryModel(false);
                                channel_list.requestFocus();

                                // Browsing another category swaps the list back to the playing
                                // category, using the group rule when the position falls in the
                                // group range.
                                if (previous_category != category_pos) {
                                    category_pos = previous_category;
                                    if (category_pos > 4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() + 5) { //add group
                                        if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) { //groups
                                            String current_group_name = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                                            Log.e("key", current_group_name);
                                            List<String> stream_names = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(current_group_name);
                                            channelWithEpgModels = new ArrayList<>();
                                            for (String name : stream_names) {
                                                LiveChannelWithEpgModel liveChannelWithEpgModels = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), name);
                                                channelWithEpgModels.add(liveChannelWithEpgModels);
                                            }
                                        }
                                    } else {
                                        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(previous_category).getId());
                                    }
                                    setChannelsToAdapter(channelWithEpgModels, true);
                                }
                                // Full screen is restored with the overlay timer, so the playing
                                // channel's details appear at once.
                                channel_list.setSelectedPosition(previous_pos);
                                is_full = true;
                                handler.removeCallbacks(infoTicker);
                                mInfoShowTimer();
                                setFull();
                            }
                        }
                        return true;
                    // Menu and red force full screen, close the overlay and open the host menu
                    // with its first item focused, unless a recording runs.
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_PROG_RED:
                        if (!is_full) {
                            is_full = true;
                            setFull();
                        }
                        handler.removeCallbacks(infoTicker);
                        if (showLiveInfoDlgFragment != null) {
                            if (showLiveInfoDlgFragment.isAdded())
                                showLiveInfoDlgFragment.dismiss();
                        }
                        // The menu views belong to HomeActivity, so this branch expects that host.
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            ((HomeActivity) getActivity()).menu_lay.setVisibility(View.VISIBLE);
                            ((HomeActivity) getActivity()).menu_lay.requestFocus();
                            ((HomeActivity) getActivity()).transparent_view.setVisibility(View.VISIBLE);
                            ((HomeActivity) getActivity()).menu_list.requestFocus();
                            ((HomeActivity) getActivity()).menu_list.setSelectedPosition(0);
                        } else {
                            showWarningDlgFragment();
                        }
                        break;
                    // Search keys and code 295 switch to full screen, stop the overlay hide timer
                    // and show the search field with the keyboard.
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_PROG_GREEN:
                    case 295:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (!is_full) {
                                is_full = true;
                                setFull();
                            }
                            handler.removeCallbacks(infoHideTicker);
                            if (showLiveInfoDlgFragment != null) {
                                if (showLiveInfoDlgFragment.isAdded())
                                    showLiveInfoDlgFragment.dismiss();
                            }
                            et_search.setVisibility(View.VISIBLE);
                            Utils.showKeyboard(et_search, getContext());
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    // Code 291 closes the overlay and opens the movie screen when movie categories
                    // exist.
                    case 291:
                        if (showLiveInfoDlgFragment != null) {
                            if (showLiveInfoDlgFragment.isAdded()) showLiveInfoDlgFragment.dismiss();
                        }
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (NewTVApp.vod_categories_filter.size() > 0) {
                                goToVodFragment();
                            } else {
                                Toast.makeText(getContext(), "No Movies.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showWarningDlgFragment();
                        }
                        break;
                    // Code 292 closes the overlay and opens the series screen when series
                    // categories exist.
                    case 292:
                        if (showLiveInfoDlgFragment != null) {
                            if (showLiveInfoDlgFragment.isAdded()) showLiveInfoDlgFragment.dismiss();
                        }
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (NewTVApp.series_categories_filter.size() > 0) {
                                goToSeriesFragment();
                            } else {
                                Toast.makeText(getContext(), "No Series.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showWarningDlgFragment();
                        }
                        break;
                    // Code 293 opens the recordings screen, with the USB check below Android R.
                    case 293:
                        if (showLiveInfoDlgFragment != null) {
                            if (showLiveInfoDlgFragment.isAdded()) showLiveInfoDlgFragment.dismiss();
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Function.getUSB().isEmpty()) {
                            showUsbErrorDlgFragment();
                        } else if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            goToRecordFragment();
                        } else {
                            showWarningDlgFragment();
                        }
                        break;
                    // Code 294 opens multi-view, only in full screen.
                    case 294:
                        if (is_full) {
                            if (showLiveInfoDlgFragment != null) {
                                if (showLiveInfoDlgFragment.isAdded()) showLiveInfoDlgFragment.dismiss();
                            }
                            if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                                goToMultiActivity();
                            } else {
                                showWarningDlgFragment();
                            }
                        }
                        break;
                    // Record and E follow the same steps as the overlay's record button: name the
                    // file, refuse HTML-mode accounts, then start, or show the running recording.
                    case KeyEvent.KEYCODE_MEDIA_RECORD:
                    case KeyEvent.KEYCODE_E:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Function.getUSB().isEmpty()) {
                            showUsbErrorDlgFragment();
                        } else {
                            if (is_full) {
                                if (ly_rec.getVisibility() == View.GONE && NewTVApp.download_id == -1) {
                                    if (current_event != null) {
                                        fileName = Utils.checkIllegalCharacters(current_event.getProgramme_title());
                                        current_description = current_event.getProgramme_desc();
                                    } else {
                                        fileName = Utils.checkIllegalCharacters(current_channel.getName());
                                        current_description = getString(R.string.no_infomation);
                                    }
                                    if (content_url.contains(".m3u8")) {
                                        fileName = Utils.checkAvailableFileName(fileName, sharedPreferenceHelper.getSharedPreferenceRecordedFiles()) + ".ts";
                                    } else {
                                        fileName = Utils.checkAvailableFileName(fileName, sharedPreferenceHelper.getSharedPreferenceRecordedFiles()) + ".ts";
                                    }
                                    if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
                                        showStalkerRecordErrorDlgFragment();
                                    } else {
                                        ly_rec.setVisibility(View.VISIBLE);
                                        recordUrl = content_url;
                                        startRecord();
                                    }
                                } else {
                                    showRecordingInfoDlgFragment();
                                }
                            }
                        }
                        break;
                    // Digit keys append to key and parse it into move_pos: pressing 1 then 2 gives
                    // key "12" and move_pos 12. A leading 0 is ignored, and each digit refreshes
                    // the preview through findAndShowChannel.
                    case KeyEvent.KEYCODE_0:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            // Without this check a first 0 would be kept and the number would
                            // start with zero.
                            if (!key.isEmpty()) {
                                key = key + "0";
                                move_pos = Integer.parseInt(key);
                                findAndShowChannel();
                            }
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_1:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "1";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_2:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "2";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_3:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "3";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_4:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "4";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_5:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "5";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_6:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "6";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_7:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "7";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_8:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "8";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_9:
                        if (ly_rec.getVisibility() != View.VISIBLE && NewTVApp.download_id == -1) {
                            if (txt_num.getVisibility() == View.GONE)
                                txt_num.setVisibility(View.VISIBLE);
                            if (txt_name.getVisibility() == View.GONE)
                                txt_name.setVisibility(View.VISIBLE);
                            key = key + "9";
                            move_pos = Integer.parseInt(key);
                            findAndShowChannel();
                        } else {
                            showWarningDlgFragment();
                            return true;
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Checks the typed number against the channel count. A number past the last channel clears the
     * entry: with 120 channels, typing 1, 2, 5 gives 125, which exceeds 119, so key and labels
     * reset. A known number shows its digits and channel name and restarts the one-second commit
     * timer.
     */
    private void findAndShowChannel() {
        if (move_pos > GetRealmModels.getLiveChannels(getContext()).size() - 1) {
            txt_num.setText("");
            txt_name.setText("");
            key = "";
            move_pos = 0;
            handler.removeCallbacks(moveTicker);
        } else {
            // Each new digit cancels the pending commit, so the channel switch waits for the last
            // digit.
            handler.removeCallbacks(moveTicker);
            EPGChannel channel = GetRealmModels.getChannelByNumber(getContext(), move_pos);
            // When no channel has this number, the labels and timer stay as they were and the next
            // digit extends the same key.
            if (channel != null) {
                txt_num.setText(key);
                txt_name.setText(channel.getName());
                moveTimer();
            }
        }

    }

    /**
     * Commit timer for number entry. The first run lowers move_time to 0 and schedules the next
     * run one second later, and that run calls findChannelInfo; the runnable goes on rescheduling
     * itself each second until the handler's callbacks are cleared.
     */
    private void moveTimer() {
        move_time = 1;
        moveTicker = new Runnable() {
            public void run() {
                handler.removeCallbacks(moveTicker);
                if (move_time == 0) {
                    findChannelInfo();
                }
                moveNextTicker();
            }
        };
        moveTicker.run();
    }

    /**
     * Lowers move_time and reposts moveTicker one second ahead, counted on the uptime clock.
     */
    private void moveNextTicker() {
        move_time -= 1;
        long next = SystemClock.uptimeMillis() + 1000L;
        handler.postAtTime(moveTicker, next);
    }

    /**
     * Plays the channel whose number was typed: clears the entry, moves both grids to its category
     * and position, plays it, hides the number labels and restarts the overlay timer.
     */
    private void findChannelInfo() {
        key = "";
        progress_bar.setVisibility(View.VISIBLE);
        EPGChannel channel = GetRealmModels.getChannelByNumber(getContext(), move_pos);

        // The channel's whole category becomes the list, so up and down zapping continue within
        // that category afterwards.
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
        if (showLiveInfoDlgFragment != null) {
            if (showLiveInfoDlgFragment.isAdded()) showLiveInfoDlgFragment.dismiss();
        }
        mInfoShowTimer();
    }

    /**
     * Finds a category by id, ignoring case. An id not in live_categories gives 0.
     */
    private int getCategory_pos(String category_id) {
        for (int i = 0; i < live_categories.size(); i++) {
            if (category_id.equalsIgnoreCase(live_categories.get(i).getId())) return i;
        }
        // Position 0 is the fallback when no category matches.
        return 0;
    }

    /**
     * Finds a channel by name in channelWithEpgModels, ignoring case; the first match wins when
     * names repeat, and no match gives 0.
     */
    private int getChannel_pos(String channel_name) {
        for (int i = 0; i < channelWithEpgModels.size(); i++) {
            if (channel_name.equalsIgnoreCase(channelWithEpgModels.get(i).getLiveTVModel().getName()))
                return i;
        }
        return 0;
    }

    /**
     * Leaving the screen stops any recording, clears all handler tasks including the clock,
     * releases the player, blocks new players through is_stop and cancels a pending stream
     * request.
     */
    @Override
    public void onStop() {
        super.onStop();
        // A recording is stopped whenever either signal shows one running.
        if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
            stopRecord();
        }
        // Clearing the whole queue removes every ticker at once, including self-reposting ones.
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        // Set after the release so any stream response arriving later does not create a player
        // through playVideo.
        is_stop = true;
        if (cmdResponseCall != null) {
            cmdResponseCall.cancel();
        }
    }

    /**
     * Same teardown as onStop, without the request cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
            stopRecord();
        }
        handler.removeCallbacksAndMessages(null);
        is_stop = true;
        releaseMediaPlayer();
    }

    /**
     * Same teardown as onStop; pausing already ends playback, recording and every ticker.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ly_rec.getVisibility() == View.VISIBLE || NewTVApp.download_id != -1) {
            stopRecord();
        }
        if (cmdResponseCall != null) {
            cmdResponseCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        is_stop = true;
        releaseMediaPlayer();
    }

    /**
     * Only passes the change to the base class; the layout is not rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the program airing now from events, found by Utils.findNowEvent, which returns -1 when
     * none fits; then the labels read "no information". The chosen event is kept in current_event
     * for naming recordings.
     */
    private void showEpg(List<EPGEvent> events) {
        // Example: events running 10:00 to 11:00 and 11:00 to 12:00 at 10:30 would give index 0 if
        // the helper matches by current time.
        int n = Utils.findNowEvent(getContext(), events);
        if (n != -1) {
            current_event = events.get(n);
            txt_program.setText(current_event.getProgramme_title());
            txt_program_time.setText(current_event.getProgramTime());
            txt_program_duration.setText(current_event.getDuration() + "min");
            txt_program_description.setText(current_event.getProgramme_desc());
        } else {
            txt_program.setText(getContext().getString(R.string.no_infomation));
            txt_program_time.setText("");
            txt_program_duration.setText("");
            txt_program_description.setText(getContext().getString(R.string.no_infomation));
        }
    }

    /**
     * Shows the EPG after a short delay: epg_show_time starts at 1, the first run lowers it to 0
     * and reposts 100 ms later, and the second run fills the labels. Callers remove the pending
     * ticker first, so quick zapping only shows the last channel's EPG.
     */
    private void mEpgShowTimer(List<EPGEvent> events) {
        epg_show_time = 1;
        epgTicker = new Runnable() {
            public void run() {
                if (epg_show_time == 0) {
                    handler.removeCallbacks(epgTicker);
                    showEpg(events);
                } else {
                    runNextEpgTicker();
                }
            }
        };
        epgTicker.run();
    }

    /**
     * Opens the info overlay about 50 ms later, through the same two-step countdown. It opens only
     * in full screen with the category column closed, when channels exist and the overlay is not
     * already added.
     */
    private void mInfoShowTimer() {
        info_show_time = 1;
        infoTicker = new Runnable() {
            public void run() {
                if (info_show_time == 0) {
                    handler.removeCallbacks(infoTicker);
                    // The check runs when the ticker fires, so a layout switch during the delay
                    // still prevents the overlay.
                    if (is_full && !is_category_show) {
                        if (showLiveInfoDlgFragment != null) {
                            if (!showLiveInfoDlgFragment.isAdded() && channelWithEpgModels.size() > 0)
                                showLiveInfoDlgFragment();
                        } else {
                            if (channelWithEpgModels.size() > 0) showLiveInfoDlgFragment();
                        }
                    }
                } else {
                    runNextInfoTicker();
                }
            }
        };
        infoTicker.run();
    }

    /**
     * Closes the overlay after osd_time one-second ticks: osd_time 10 closes it about 10 seconds
     * after the last restart.
     */
    private void mInfoHideTimer() {
        info_hide_time = osd_time;
        infoHideTicker = new Runnable() {
            public void run() {
                if (info_hide_time == 0) {
                    handler.removeCallbacks(infoHideTicker);
                    if (showLiveInfoDlgFragment != null) {
                        if (showLiveInfoDlgFragment.isAdded())
                            showLiveInfoDlgFragment.dismiss();
                    }
                } else {
                    runNextInfoHideTicker();
                }
            }
        };
        infoHideTicker.run();
    }

    /**
     * Recording countdown. Each second recording_length drops and recorded_length rises, and the
     * recording dialog shows the elapsed time; at zero the recording stops. The 1800 seconds set
     * by startRecord end it after 30 minutes.
     */
    private void startRecordingTimer() {
        recorded_length = 0;
        recordingTicker = new Runnable() {
            public void run() {
                // The check comes before the decrement, so the stop happens on the tick after the
                // counter reaches zero.
                if (recording_length == 0) {
                    handler.removeCallbacks(recordingTicker);
                    stopRecord();
                } else {
                    if (recording_length > 0) {

                        if (recordingInfoDlgFragment != null) {
                            if (recordingInfoDlgFragment.isAdded())
                                recordingInfoDlgFragment.setRecordedTime(recorded_length);
                        }
                    }
                    runNextRecordingTicker();
                }
            }
        };
        recordingTicker.run();
    }

    /**
     * Moves both recording counters one second and reposts the ticker one second ahead on the
     * uptime clock.
     */
    private void runNextRecordingTicker() {
        recording_length -= 1;
        recorded_length += 1;
        long next = SystemClock.uptimeMillis() + 1000L;
        handler.postAtTime(recordingTicker, next);
    }

    /**
     * Lowers the hide counter and reposts one second ahead.
     */
    private void runNextInfoHideTicker() {
        info_hide_time -= 1;
        long next = SystemClock.uptimeMillis() + 1000L;
        handler.postAtTime(infoHideTicker, next);
    }

    /**
     * Lowers the EPG counter and reposts 100 ms ahead.
     */
    private void runNextEpgTicker() {
        epg_show_time -= 1;
        long next = SystemClock.uptimeMillis() + 100L;
        handler.postAtTime(epgTicker, next);
    }

    /**
     * Lowers the overlay-show counter and reposts 50 ms ahead.
     */
    private void runNextInfoTicker() {
        info_show_time -= 1;
        long next = SystemClock.uptimeMillis() + 50L;
        handler.postAtTime(infoTicker, next);
    }

    /**
     * Plays the channel at pos in channelWithEpgModels. An empty list does nothing. A locked
     * channel outside the lock category goes through the PIN dialog; otherwise the position is
     * saved, the channel becomes current, its EPG is scheduled and its stream URL is resolved.
     */
    private void playChannelByPosition(int pos) {
        if (channelWithEpgModels.size() > 0) {
            channel_pos = pos;
            // Inside the lock category channels play without a PIN, since entering that category
            // already asked for it.
            if (channelWithEpgModels.get(pos).getLiveTVModel().isIs_lock() && !live_categories.get(category_pos).getId().equals(Constants.lock_id)) {
                showLockDlgFragment(true, channelWithEpgModels.get(channel_pos).getLiveTVModel());
            } else {
                progress_bar.setVisibility(View.VISIBLE);
                // previous_pos and the saved preference mark this channel as the playing one for
                // list returns and the next launch.
                previous_pos = channel_pos;
                sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(previous_pos);
                currentChannelEpgModel = channelWithEpgModels.get(channel_pos);
                current_channel = currentChannelEpgModel.getLiveTVModel();

                // Links the new channel to the old one so playLastChannel can go back; skipped on
                // the first play and for Constants.xxx_category_id channels.
                if (mStream_id != -1)
                    if (!current_channel.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id))
                        GetRealmModels.setPreviousChannelId(getContext(), current_channel.getStream_id(), mStream_id);
                mStream_id = current_channel.getStream_id();
                cmd = current_channel.getCmd();
                // The pending EPG ticker is dropped first, so the labels never show the channel
                // left behind.
                handler.removeCallbacks(epgTicker);
                mEpgShowTimer(currentChannelEpgModel.getEpg_list());
                getLiveStreamUrl(mStream_id, cmd);
            }
        }
    }

    /**
     * Goes back to the channel stored as the current channel's previous id. An id of 0 or less, or
     * no matching channel, does nothing; a Constants.xxx_category_id channel needs the PIN first.
     */
    private void playLastChannel() {
        if (current_channel != null) {
            int pre_id = current_channel.getPrevious_id();
            // A previous id is written only by playChannelByPosition and the last-channel paths,
            // so a channel never left before has none.
            if (pre_id > 0) {
                //previous play and not selected channel
                EPGChannel preModel = GetRealmModels.getLastChannel(getContext(), pre_id);
                if (preModel != null) {
                    //go to pre program
                    if (preModel.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id)) {
                        showLastPinDlgFragment(preModel);
                    } else {
                        // Linking the target back to the current channel lets the next
                        // last-channel press return, so two channels alternate.
                        GetRealmModels.setPreviousChannelId(getContext(), preModel.getStream_id(), mStream_id);
                        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), preModel.getCategory_id());
                        category_pos = getCategory_pos(preModel.getCategory_id());
                        previous_category = category_pos;
                        categoryRecyclerAdapter.setSelectedItem(category_pos);
                        category_list.setSelectedPosition(category_pos);
                        channel_pos = getChannel_pos(preModel.getName());
                        setChannelsToAdapter(channelWithEpgModels, true);
                        channel_list.setSelectedPosition(channel_pos);
                        channelRecyclerAdapter.setSelectedItem(channel_pos);
                        playChannelByPosition(channel_pos);
                        handler.removeCallbacks(infoTicker);
                        if (showLiveInfoDlgFragment != null) {
                            if (showLiveInfoDlgFragment.isAdded()) showLiveInfoDlgFragment.dismiss();
                        }
                        mInfoShowTimer();
                    }
                }
            }
        }
    }

    /**
     * Moves to the next channel, wrapping from the last to 0, shows the overlay if it is closed
     * and schedules the switch through playCh.
     */
    private void playNextChannel() {
        if (channel_pos < channelWithEpgModels.size() - 1) {
            channel_pos = channel_pos + 1;
        } else {
            channel_pos = 0;
        }
        // previous_pos moves at once, so a return from list mode lands on the new channel even
        // before it plays.
        previous_pos = channel_pos;

        // The overlay is opened only when not already added, and the pending zap ticker is removed
        // in those branches.
        if (showLiveInfoDlgFragment != null) {
            if (!showLiveInfoDlgFragment.isAdded()) {
                handler.removeCallbacks(chTicker);
                if (channelWithEpgModels.size() > 0) showLiveInfoDlgFragment();
            }
        } else {
            handler.removeCallbacks(chTicker);
            if (channelWithEpgModels.size() > 0) showLiveInfoDlgFragment();
        }
        playCh();
    }

    /**
     * Moves to the previous channel, wrapping from 0 to the last, then follows the same steps as
     * playNextChannel.
     */
    private void playPreviousChannel() {
        if (channel_pos > 0) {
            channel_pos = channel_pos - 1;
        } else {
            channel_pos = channelWithEpgModels.size() - 1;
        }
        previous_pos = channel_pos;

        if (showLiveInfoDlgFragment != null) {
            if (!showLiveInfoDlgFragment.isAdded()) {
                handler.removeCallbacks(chTicker);
                if (channelWithEpgModels.size() > 0) showLiveInfoDlgFragment();
            }
        } else {
            handler.removeCallbacks(chTicker);
            if (channelWithEpgModels.size() > 0) showLiveInfoDlgFragment();
        }
        playCh();
    }

    /**
     * Starts the zap about 500 ms after the key: chTime starts at 1, the first run lowers it and
     * reposts, and the second run plays and highlights channel_pos. The runnable keeps reposting
     * every 500 ms until the handler is cleared or chTicker is removed.
     */
    private void playCh() {
        chTime = 1;
        chTicker = new Runnable() {
            public void run() {
                if (chTime == 0) {
                    playChannelByPosition(channel_pos);
                    channelRecyclerAdapter.setSelectedItem(channel_pos);
                    channel_list.setSelectedPosition(channel_pos);
                }
                runNextCh();
            }
        };
        chTicker.run();
    }

    /**
     * Lowers chTime and reposts the zap ticker 500 ms ahead.
     */
    private void runNextCh() {
        chTime -= 1;
        long next = SystemClock.uptimeMillis() + 500L;
        handler.postAtTime(chTicker, next);
    }

    /**
     * Stops and releases the player and drops it with its track selector; with no player it does
     * nothing, so callers may call it repeatedly.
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
     * Resolves the stream URL and starts it. Stalker accounts ask the portal for a cmd with a
     * Bearer token, referer and mac cookie, and play the cleaned reply; xtream accounts build the
     * URL from host, user, password and stream id. Failed requests retry up to five times before
     * the error layout shows.
     */
    private void getLiveStreamUrl(int stream_id, String cmd_) {
        // The old player is released first, so nothing plays while the new URL is requested.
        releaseMediaPlayer();
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) { //stalker
            final String cmd;
            final String referer;
            // HTML-mode portals take the channel's own cmd and the stalker_portal referer; others
            // take a cmd built from the stream id and the /c/ referer.
            if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
                cmd = cmd_;
                referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            } else {
                cmd = "ffmpeg http://localhost/ch/" + stream_id + "_";
                referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            }
            final String token = sharedPreferenceHelper.getSharedPreferenceToken();
            // The cookie carries the MAC address, a fixed language and the app's time zone, the
            // same string used by every portal call in this class.
            final String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
            if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
                cmdResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_cmd_info_html(cmd, "Bearer " + token, referer, cookie);
            } else {
                cmdResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_cmd_info(cmd, "Bearer " + token, referer, cookie);
            }
            try {
                cmdResponseCall.enqueue(new Callback<CmdResponse>() {
                    @Override
                    public void onResponse(Call<CmdResponse> call, Response<CmdResponse> response) {
                        // Any response, even one without a cmd, resets the failure counter.
                        onFailed_count = 0;
                        if (response.body() != null && !response.body().toString().isEmpty() && response.body().getCmdModel() != null && !response.body().getCmdModel().toString().isEmpty()) {
                            String cmd_ = response.body().getCmdModel().getCmd();
                            content_url = cmd_.replaceAll("ffmpeg", "").replaceAll("auto", "").replaceAll("\\s", "");
                            playChannel(content_url, stream_id);
                            setLastPlay(stream_id);
                            setLog(cmd_, stream_id);
                        } else {
                            // A reply without a cmd clears content_url and shows the error layout
                            // in place of the spinner.
                            content_url = "";
                            progress_bar.setVisibility(View.GONE);
                            def_lay.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<CmdResponse> call, Throwable t) {
                        // Retries call the method again, which releases the player and sends a new
                        // request; the sixth failure in a row shows the error layout.
                        if (onFailed_count < 5) {
                            onFailed_count = onFailed_count + 1;
                            getLiveStreamUrl(stream_id, cmd_);
                        } else {
                            content_url = "";
                            progress_bar.setVisibility(View.GONE);
                            def_lay.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } catch (Exception e) {
                // If enqueue throws, the same error state is shown as for a failed reply.
                content_url = "";
                progress_bar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
            }
        } else { //xtream
            // Xtream URL: host, "/live/", user name, password and the stream id with ".ts", for
            // example host/live/user/pass/42.ts.
            String content_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/live/"
                    + sharedPreferenceHelper.getSharedPreferenceUsername() + "/" + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + stream_id + ".ts";
            // The local variable hides the field, so the field is assigned explicitly for
            // playVideo and recording.
            this.content_url = content_url;
            playChannel(content_url, stream_id);
        }
    }

    /**
     * Builds the media item from url with a MIME type inferred from its extension, adds the
     * channel to the recent list except for Constants.xxx_category_id channels, and starts a new
     * player.
     */
    private void playChannel(String url, int stream_id) {
        Uri uri = Uri.parse(url);
        // inferContentType reads the URL path; the adaptive MIME type is null for progressive
        // streams, so the item then carries no MIME type.
        int type = Util.inferContentType(uri, "");
        String mimeType = Util.getAdaptiveMimeTypeForContentType(type);
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(url)).setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build()).setMimeType(mimeType);
        playerMediaItem = builder.build();
        // Recent entries are written only after a URL is resolved, so channels that fail to
        // resolve stay out of the recent list.
        if (!current_channel.getCategory_id().equalsIgnoreCase(Constants.xxx_category_id))
            GetRealmModels.setRecentChannel(getContext(), stream_id);
        // Released again because a retried request may have started a player in the meantime.
        releaseMediaPlayer();
        playVideo(playerMediaItem);
    }

    private void playVideo(MediaItem mediaItem) {
        // After onStop or onPause no player is built; onResume requests the URL again.
        if (is_stop) return;
        definition = "";
        if (def_lay.getVisibility() == View.VISIBLE) def_lay.setVisibility(View.GONE);

        RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(getContext(), false);
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
        trackSelector = new DefaultTrackSelector(getContext());
        trackSelector.setParameters(trackSelectorParameters);

        // Buffer settings in milliseconds: at least 1024, at most 65536, and 1024 before playback
        // starts and after a rebuffer, so live playback starts quickly.
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(1024, 65536, 1024, 1024).build();
        lastSeenTrackGroupArray = null;

        // Cache-backed factory over the shared one; on cache errors it reads the network directly.
        // Only the progressive branch below uses it; HLS reads through the shared factory.
        CacheDataSource.Factory dataSourceFactory = new CacheDataSource.Factory().setCache(NewTVApp.getInstance().simpleCache).setUpstreamDataSourceFactory(this.dataSourceFactory).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        player = new ExoPlayer.Builder(getContext(), renderersFactory).setMediaSourceFactory(mediaSourceFactory).setTrackSelector(trackSelector).setLoadControl(defaultLoadControl).build();
        player.addAnalyticsListener(new AnalyticsListener() {
            // Maps exact heights to labels: 480 SD, 720 HD, 1080 FHD, 2160 4K; any other height
            // leaves the empty label set above.
            @Override
            public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
                video_height = videoSize.height;
                switch (video_height) {
                    case 480: //SD
                        definition = "SD";
                        break;
                    case 720: //HD
                        definition = "HD";
                        break;
                    case 1080: //FHD
                        definition = "FHD";
                        break;
                    case 2160: //4K
                        definition = "4K";
                        break;
                }
            }
        });
        MediaSource mediaSource;
        // Any URL containing "m3u8" is played as HLS; every other URL is read progressively
        // through the cache factory.
        if (content_url.contains("m3u8")) {
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(this.dataSourceFactory);
            mediaSource = factory.createMediaSource(mediaItem);
            player.setMediaSource(mediaSource, true);
        } else {
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSource = factory.createMediaSource(mediaItem);
            player.setMediaSource(mediaSource, true);
        }

        player.addListener(new PlayerEventListener());
        player.setPlayWhenReady(true);
        player_view.setPlayer(player);
        player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.prepare();
        player.play();
    }

    /**
     * Drives the spinner from playback state and restarts on errors.
     */
    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // A live stream that ends is started again from channel_pos, which requests a fresh
            // URL.
            if (playbackState == Player.STATE_ENDED) {
                progress_bar.setVisibility(View.GONE);
                playChannelByPosition(channel_pos);
            } else if (playbackState == Player.STATE_READY) {
                progress_bar.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                progress_bar.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Falling behind the live window gets a new URL and restarts; any other error releases the
         * player and shows the error layout.
         */
        @Override
        public void onPlayerError(PlaybackException error) {
            // The same stream id and cmd are reused, so the retry repeats the request made for the
            // current channel.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                // Fetch the stream url again and restart playback.
                releaseMediaPlayer();
                getLiveStreamUrl(mStream_id, cmd);
            } else {
                releaseMediaPlayer();
                def_lay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens catch-up for the current channel; with no current channel it does nothing. The channel
     * is saved as the selected channel in preferences for the next screen, and stalker accounts
     * get a fresh StalkerEpgFragment in slot 3.
     */
    private void goToCatchupFragment() {
        if (current_channel == null) return;
        releaseMediaPlayer();

        // Non-stalker accounts keep whatever fragment slot 3 already holds.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            ((HomeActivity) requireActivity()).fragmentList.set(3, new StalkerEpgFragment());
        }
        // The next screen reads the channel from preferences, so it is saved before the
        // transaction.
        sharedPreferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(current_channel.getStream_id(),
                current_channel.getStream_icon(), current_channel.getName(), current_channel.getNum(),current_channel.getCmd(),current_channel.getEpg_channel_id()));
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(3))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Releases the player and opens a fresh LiveEpgFragment from slot 9 on the back stack.
     */
    private void goToTvGuideFragment() {
        releaseMediaPlayer();
        ((HomeActivity) requireActivity()).fragmentList.set(9, new LiveEpgFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(9))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Releases the player, starts the multi-view activity and finishes the host, so Back does not
     * return here.
     */
    private void goToMultiActivity() {
        releaseMediaPlayer();
        Intent mIntent = new Intent(getContext(), MultiViewNewActivity.class);
        startActivity(mIntent);
        // Finishing the host also ends this fragment.
        getActivity().finish();
    }

    /**
     * Opens the recordings screen from slot 4 without releasing the player here; the pause and
     * stop callbacks release it as the screen is replaced.
     */
    private void goToRecordFragment() {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(4))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Releases the player and opens a fresh VodNewFragment from slot 1.
     */
    private void goToVodFragment() {
        releaseMediaPlayer();

        ((HomeActivity) requireActivity()).fragmentList.set(1, new VodNewFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(1))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Releases the player and opens a fresh SeriesStalkerNewFragment from slot 2.
     */
    private void goToSeriesFragment() {
        releaseMediaPlayer();

        ((HomeActivity) requireActivity()).fragmentList.set(2, new SeriesStalkerNewFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(2))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Releases the player and opens a fresh SettingFragment from slot 5.
     */
    private void goToSettingFragment() {
        releaseMediaPlayer();
        ((HomeActivity) requireActivity()).fragmentList.set(5, new SettingFragment());
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(5))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Tells the portal which channel played last through a set_last_id request with the same
     * token, referer and cookie as the stream request; the reply is only logged. HTML-mode portals
     * use the stalker_portal load.php path, others portal.php.
     */
    private void setLastPlay(int id) {
        final String token = sharedPreferenceHelper.getSharedPreferenceToken();
        final String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        final String referer;
        final String url;
        // The path and referer follow the HTML-mode flag, as in getLiveStreamUrl.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?type=itv&action=set_last_id&id=" + id + "&JsHttpRequest=1-xml";
        } else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?type=itv&action=set_last_id&id=" + id + "&JsHttpRequest=1-xml";
        }
        GetEpgData epgRespository = new GetEpgData(getContext());
        epgRespository.getEpgData(url, token, referer, cookie);
        epgRespository.onGetEpgResultsData(response -> {
            if (response != null) {
                Log.e("last_response", response.toString());
            }
        });
    }

    /**
     * Sends a play log entry with the stream id and the raw cmd to the portal; the reply is only
     * logged.
     */
    private void setLog(String cmd, int id) {
        final String token = sharedPreferenceHelper.getSharedPreferenceToken();
        final String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        final String referer;
        final String url;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?type=stb&action=log&real_action=play&param=&content_id=0&tmp_type=1&id=" + id + "&cmd=" + cmd + "&JsHttpRequest=1-xml";
        } else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?type=stb&action=log&real_action=play&param=&content_id=0&tmp_type=1&id=" + id + "&cmd=" + cmd + "&JsHttpRequest=1-xml";
        }
        GetEpgData epgRespository = new GetEpgData(getContext());
        epgRespository.getEpgData(url, token, referer, cookie);
        epgRespository.onGetEpgResultsData(response -> {
            if (response != null) {
                Log.e("log_response", response.toString());
            }
        });
    }

    /**
     * The first resume after creation only clears is_create, since onCreateView already set up
     * everything. Later resumes pick up positions other screens saved, reload category 1, and
     * after a stop restart the clock and the stream.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (is_create) {
            is_create = false;
        } else {
            Log.e("resume", "resume");
            // Another screen may have saved a new channel position, so the grid follows the stored
            // value.
            if (channel_pos != sharedPreferenceHelper.getSharedPreferenceLiveChannelPos()) {
                channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
                channel_list.setSelectedPosition(channel_pos);
                channelRecyclerAdapter.setSelectedItem(channel_pos);
            }
            // Category 1 is reloaded because its channels can change while another screen is
            // shown.
            if (category_pos == 1) {
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), live_categories.get(category_pos).getId());
                setChannelsToAdapter(channelWithEpgModels, false);
            }
        }
        // is_stop marks that a lifecycle callback released the player and cleared the handler, so
        // both are restarted here.
        if (is_stop) {
            is_stop = false;
            handler.post(mUpdateTimeRunnable);
            if (mStream_id != -1) getLiveStreamUrl(mStream_id, cmd);
        }
    }

    private void sendRecordApi(String key, String cmd_) {
        File file = new File(NewTVApp.getInstance().getExternalFilesDir(null), "pvr");
        Log.e("path", file.getPath());
        final String referer;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
        } else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
        }
        final String token = sharedPreferenceHelper.getSharedPreferenceToken();
        final String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        Call<CmdResponse> responseCall;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            Log.e("cmd", cmd_);
            responseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_record_url_html(cmd_, "Bearer " + token, referer, cookie);
        } else {
            String cmd = "ffmpeg http://localhost/ch/" + mStream_id + "_";
            responseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_record_url(cmd, "Bearer " + token, referer, cookie);
        }
        try {
            responseCall.enqueue(new Callback<CmdResponse>() {
                @Override
                public void onResponse(Call<CmdResponse> call, Response<CmdResponse> response) {
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getCmdModel() != null && !response.body().getCmdModel().toString().isEmpty()) {
                        String cmd = response.body().getCmdModel().getCmd();
                        cmd = cmd.replaceAll("ffmpeg", "");
                        cmd = cmd.replaceAll("auto", "");
                        cmd = cmd.replaceAll("\\s", "");
                        recordUrl = cmd;
                        Log.e("recordUrl", "" + recordUrl);
                        startRecord();
                    }
                }

                @Override
                public void onFailure(Call<CmdResponse> call, Throwable t) {

                }
            });
        } catch (Exception e) {

        }
    }

    private void getStartRecordResult(String path, String name) {
        final String referer;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
        } else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
        }
        final String token = sharedPreferenceHelper.getSharedPreferenceToken();
        final String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        long start_time = System.currentTimeMillis() / 1000L;
        long end_time = start_time + 1800;

        Call<RecordResultResponse> responseCall;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            responseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_record_result_html(mStream_id, path + "/" + name, start_time, end_time, "Bearer " + token, referer, cookie);
        } else {
            responseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_record_result(mStream_id, path + "/" + name, start_time, end_time, "Bearer " + token, referer, cookie);
        }
        try {
            responseCall.enqueue(new Callback<RecordResultResponse>() {
                @Override
                public void onResponse(Call<RecordResultResponse> call, Response<RecordResultResponse> response) {
                    ly_rec.setVisibility(View.VISIBLE);
                    recording_length = 1800;
                    total_length = 1800;
                    recording_start_time = System.currentTimeMillis() / 1000L;
                    startRecordingTimer();
                    recordedFileModels = sharedPreferenceHelper.getSharedPreferenceRecordedFiles();
                    RecordedFileModels recordedFileModel = new RecordedFileModels();
                    recordedFileModel.setId(String.valueOf(recordedFileModels.size()));
                    recordedFileModel.setFileName(name);
                    recordedFileModel.setChannelName(current_channel.getName());
                    recordedFileModel.setProgramDescription(current_description);
                    recordedFileModel.setStartTime(Function.getDate(System.currentTimeMillis() / 1000L, "dd.MM.yyyy - HH:mm"));
                    recordedFileModels.add(recordedFileModel);
                    sharedPreferenceHelper.setSharedPreferenceRecordedFiles(recordedFileModels);
                    getActivity().startService(DownloadLiveService.getDownloadService(getContext(), recordUrl, name));
                }

                @Override
                public void onFailure(Call<RecordResultResponse> call, Throwable t) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Starts a 30-minute recording: sets the 1800-second countdown, appends an entry to the saved
     * recordings and begins the download of recordUrl into fileName. Callers set fileName,
     * current_description and recordUrl first.
     */
    private void startRecord() {
        recording_length = 1800;
        total_length = 1800;
        recording_start_time = System.currentTimeMillis() / 1000L;
        startRecordingTimer();
        // The new entry's id is the count before adding: with four saved recordings it gets id
        // "4".
        recordedFileModels = sharedPreferenceHelper.getSharedPreferenceRecordedFiles();
        RecordedFileModels recordedFileModel = new RecordedFileModels();
        recordedFileModel.setId(String.valueOf(recordedFileModels.size()));
        recordedFileModel.setFileName(fileName);
        recordedFileModel.setChannelName(current_channel.getName());
        recordedFileModel.setProgramDescription(current_description);
        recordedFileModel.setLogoUrl(current_channel.getStream_icon());
        recordedFileModel.setStartTime(Function.getDate(System.currentTimeMillis() / 1000L, "dd.MM.yyyy - HH:mm"));
        recordedFileModels.add(recordedFileModel);
        sharedPreferenceHelper.setSharedPreferenceRecordedFiles(recordedFileModels);
        // The downloader is built from the current recordUrl and fileName, so it must be created
        // after they are set.
        getDownloader();
        // download_id is set before the download starts, so every recording check sees a running
        // recording at once.
        NewTVApp.download_id = 1;
        downloader.download();
    }

    /**
     * Builds the Downloader for recordUrl into a "pvr" folder, on device storage after Android Q
     * and on the USB path otherwise, creating the folder when missing. A completed download is
     * resumed with a new downloader, so the capture continues; a failure shows a toast, deletes
     * the partial file and stops the recording.
     */
    private void getDownloader() {
        File myFile;
        String downloadDirectory;
        // SDK levels above Q use device storage, matching the storage path shown in the recording
        // dialog.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            myFile = new File(Function.getDeviceStoragePath() + "/pvr");
            downloadDirectory = Function.getDeviceStoragePath() + "/pvr/";
        } else {
            myFile = new File(Function.getUSB() + "/pvr");
            downloadDirectory = Function.getUSB() + "/pvr/";
        }
        // mkdir creates only the last folder level, so the storage root must already exist.
        if (!myFile.exists()) myFile.mkdir();
        downloader = new Downloader.Builder(getContext(), recordUrl)
                .downloadDirectory(downloadDirectory)
                .fileName(fileName, "")
                .downloadListener(new OnDownloadListener() {
                    @Override
                    public void onStart() {
                        Log.e("record", "onStart");
                    }

                    @Override
                    public void onPause() {
                        Log.e("record", "onPause");
                    }

                    @Override
                    public void onResume() {
                        Log.e("record", "onResume");
                    }

                    // A finite download of a live stream ends while the channel still airs, so a
                    // new downloader resumes into the same file name.
                    @Override
                    public void onCompleted(File file) {
                        Log.e("record", "onCompleted");
                        getDownloader();
                        downloader.resumeDownload();
                    }

                    // The toast text assumes the failure means recording is not allowed for this
                    // channel.
                    @Override
                    public void onFailure(String s) {
                        Log.e("record", "onFailure: reason --> " + s);
                        Toast.makeText(getContext(), "Recording this channel is forbidden.", Toast.LENGTH_SHORT).show();
                        // The folder is chosen by the same SDK rule as in getDownloader, so the
                        // deleted file is the one being written.
                        String mainDirectory = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? Function.getDeviceStoragePath() + "/pvr/" : Function.getUSB() + "/pvr/";
                        File file = new File(mainDirectory + fileName);
                        boolean is_delete = file.delete();
                        Log.e("is_delete", String.valueOf(is_delete));
                        stopRecord();
                    }

                    @Override
                    public void onProgressUpdate(int i, int i1, int i2) {
                    }

                    @Override
                    public void onCancel() {
                        Log.e("record", "onCancel");
                        //Downloader task canceled
                    }
                })
                .build();
    }

    /**
     * Stops a running download, hides the indicator and resets download_id; with download_id
     * already -1 it does nothing. The countdown is not removed here; onStopClick removes it before
     * calling this, and when the countdown ends it calls this after removing itself.
     */
    private void stopRecord() {
        Log.e("is_stop", "stop clicked");
        // Checking download_id keeps a second call from cancelling the downloader again.
        if (NewTVApp.download_id != -1) {
            ly_rec.setVisibility(View.GONE);
            downloader.cancelDownload();
            NewTVApp.download_id = -1;
        }
    }
}
