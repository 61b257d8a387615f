/*
 * Shows one live-TV category as a programme-guide grid beside an embedded player fragment, and
 * switches playback when the viewer picks a channel. onCreate binds the views, puts a first player
 * fragment in place and applies the non-full-screen layout. bindData then reads the category and
 * channel positions from the intent, builds channelList and loads each channel's programmes into
 * the grid. The grid listener and dispatchKeyEvent share channel_pos, currentPlayingChannel,
 * mStream_id and is_full. Each channel change releases the current player, commits a fresh
 * ExoPlayerFragment1 for the new stream and records the channel as recent.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.Maps;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGModel;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.player.ExoPlayerFragment1;
import com.galvalio.mytvonline.tvguide.EPGView;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LiveEpgActivity extends AppCompatActivity {

    private ImageView btn_back;
    private TextView epg_current_programme_time;
    private TextView epg_current_programme_name;
    private TextView live_current_epg_description;
    private TextView text_header_group_name;
    private TextView epg_text_no_information;

    private ConstraintLayout rl_epg_detail;
    private EPGView epg_view;
    private ProgressBar epg_progressBar;
    private RelativeLayout rl_upper;
    private FrameLayout fl_bottom;
    private ProgressBar progress_main;

    /**
     * Filled by setChannelList, either from the names saved for a personal group or from a
     * category query; grid positions, channel_pos and the channel keys all index into it.
     */
    List<LiveChannelWithEpgModel> channelList;
    ImageView channel_image;
    TextView channel_name;
    /**
     * Nothing shown posts to it, but onStop and onPause clear every callback and message it holds.
     */
    private Handler broadCastHandler = new Handler();
    /**
     * Null until the first non-empty setChannelList, which sets it to
     * channelList.get(channel_pos); public, so other classes can read it.
     */
    public LiveChannelWithEpgModel currentPlayingChannel = null;
    private String currentlySelectedGroupName = "";
    private List<CategoryModel> liveCategories;

    SharedPreferenceHelper sharedPreferenceHelper;

    private String category_id;
    private int category_pos = 0;
    private int channel_pos = 0;
    private int total_items;
    /**
     * -1 means no channel has been started from the grid or keys yet, so the first onClick skips
     * setPreviousChannelId.
     */
    private int mStream_id=-1;
    private String cmd="";
    /**
     * Insertion order is kept, so grid rows follow channelList order; setEpgEvents clears and
     * rebuilds it.
     */
    private LinkedHashMap<EPGChannel, List<EPGModel>> result = Maps.newLinkedHashMap();
    /**
     * The first instance is created with no arguments; every later channel change releases it and
     * replaces it with a newInstance for the chosen stream.
     */
    ExoPlayerFragment1 exoPlayerFragment = new ExoPlayerFragment1();
    private SimpleDateFormat simpleDateFormat;
    ConstraintLayout container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is inflated full screen with
        // the display kept awake.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_epg_acitivity);
        simpleDateFormat = Constants.getEPGTimeFormat();
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // bindViews must run first because bindData and setChannelList write into the views and
        // the grid it looks up.
        bindViews();
        bindData();
    }

    private void bindViews() {
        container = findViewById(R.id.fullContainer);
        btn_back = findViewById(R.id.image_logo);
        text_header_group_name = findViewById(R.id.epg_group_name1);
        epg_text_no_information = findViewById(R.id.epg_text_no_information);
        rl_epg_detail = findViewById(R.id.rl_epg_detail);
        epg_current_programme_time = findViewById(R.id.epg_current_programme_time);
        epg_current_programme_name = findViewById(R.id.epg_current_programme_name);
        live_current_epg_description = findViewById(R.id.live_current_epg_description);
        epg_view = findViewById(R.id.epg_view);
        epg_progressBar = findViewById(R.id.epg_progressBar);
        progress_main = findViewById(R.id.progress_main);
        rl_upper = findViewById(R.id.rl_upper);
        fl_bottom =  findViewById(R.id.fl_bottom);
        // The empty listener makes this panel clickable, so taps on it are consumed here.
        rl_upper.setOnClickListener(view -> {});
        // The player is released before finish so playback stops at once.
        btn_back.setOnClickListener(view -> {
            exoPlayerFragment.releasePlayer();
            finish();
        });

        channel_image = findViewById(R.id.channel_image);
        channel_name = findViewById(R.id.channel_name);

        epg_view.setOnActionListener(epgListener);

        // At this point currentPlayingChannel is still null, so setFullScreen(false) only moves
        // the guidelines and sets the padding.
        loadFragment(exoPlayerFragment);
        setFullScreen(false);
    }

    /**
     * Replaces whatever fragment sits in the player_view container; commit schedules the
     * transaction rather than running it immediately.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.player_view, fragment);
        ft.commit();
    }

    /**
     * Clones the container's current constraints so that only the three guideline percentages
     * change: 0, 1 and 0 in full mode, 0.1, 0.4 and 0.7 otherwise. On leaving full mode with a
     * channel playing, it re-selects that channel in the grid and refreshes the channel name and
     * logo in the info bar.
     */
    private void setFullScreen(boolean is_full){
        this.is_full = is_full;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);
        if(is_full){
            constraintSet.setGuidelinePercent(R.id.guideline, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline1, 1.0f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.0f);
        } else {
            constraintSet.setGuidelinePercent(R.id.guideline, 0.1f);
            constraintSet.setGuidelinePercent(R.id.guideline1, 0.4f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.7f);
        }
        constraintSet.applyTo(container);
        if(is_full){
            rl_upper.setPadding(0,0,0,0);
        } else {
            if(currentPlayingChannel!=null){
                epg_view.selectCurrentSelected(currentPlayingChannel.getLiveTVModel());
                setLiveTVInfoBar(null);
            }
            rl_upper.setPadding(0,0,20,0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On SDK above 23 the player is released here; on 23 and below it is released in onPause.
        // Each API level therefore releases once per pause/stop pair.
        if (Util.SDK_INT > 23)
            exoPlayerFragment.releasePlayer();
        handler.removeCallbacks(task);
        broadCastHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23)
            exoPlayerFragment.releasePlayer();
        handler.removeCallbacks(task);
        broadCastHandler.removeCallbacksAndMessages(null);
    }


    /**
     * In onCreate currentPlayingChannel is always null, so the visibility block is skipped there.
     * category_pos comes from the intent, defaults to 0 and must be a valid index into
     * live_categories_filter, or get throws.
     */
    private void bindData() {
        if(currentPlayingChannel!=null){
            progress_main.setVisibility(View.GONE);
            rl_upper.setVisibility(View.VISIBLE);
            fl_bottom.setVisibility(View.VISIBLE);
        }
        liveCategories = NewTVApp.live_categories_filter;
        category_pos = getIntent().getIntExtra("category_pos",0);
        channel_pos = getIntent().getIntExtra("channel_pos",0);
        category_id = liveCategories.get(category_pos).getId();
        currentlySelectedGroupName = liveCategories.get(category_pos).getName();
        setChannelList(currentlySelectedGroupName);
    }

    /**
     * Positions from 5 up to 5 plus the saved group count map to saved group index category_pos-5;
     * every other position queries channels by category id. Example: with 3 saved groups,
     * category_pos 6 reads group 1, while category_pos 8 queries category 8. Each saved name is
     * looked up and its result added as is.
     */
    private void setChannelList(String groupName) {
        if (groupName != null) {
            text_header_group_name.setText(groupName);
            epg_progressBar.setVisibility(View.VISIBLE);
            epg_view.setVisibility(View.GONE);
            epg_text_no_information.setVisibility(View.GONE);
            if(category_pos>4 && category_pos < sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size()+5 ){
                if(sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size()>0){
                    String categoryName = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos-5);
                    List<String> channelNames = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(categoryName);
                    channelList = new ArrayList<>();
                    for(String name: channelNames){
                        LiveChannelWithEpgModel channelModel =GetRealmModels.getLiveChannelWithEpgModelByName(this,name);
                        channelList.add(channelModel);
                    }
                }
            } else
                channelList =GetRealmModels.getLiveChannelByCategory(this,liveCategories.get(category_pos).getId());
            // Only a non-empty list builds the grid; channel_pos from the intent must then be
            // below the list size. currentPlayingChannel is taken from it only when it is not
            // already set.
            if (channelList.size() > 0) {
                setEpgEvents();
                epg_progressBar.setVisibility(View.GONE);
                epg_view.setVisibility(View.VISIBLE);
                epg_view.setEpgList(result);
                if(currentPlayingChannel == null)
                    currentPlayingChannel = channelList.get(channel_pos);
                epg_view.selectCurrentSelected(currentPlayingChannel.getLiveTVModel());
            } else {
                epg_text_no_information.setVisibility(View.VISIBLE);
                epg_view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Rows are capped at 1000: a 1500-channel list loads programmes only for the first 1000.
     * Because rows are keyed by EPGChannel, a channel listed twice keeps its first position and
     * ends with the later programme list.
     */
    private void setEpgEvents() {
        result.clear();
        total_items=Math.min(channelList.size(), 1000);
        for(int i=0;i<total_items;i++) {
            RealmResults<EPGModel> epgModels = GetRealmModels.getEpgModels(this,
                    channelList.get(i).getLiveTVModel());
            result.put(channelList.get(i).getLiveTVModel(), epgModels);
        }
    }

    /**
     * The position is always saved to preferences. The channel is added to recents only if its
     * is_selected flag is false and its category id is neither xxx_category_id nor lock_id.
     */
    public void setRecentChannels(int pos) {
        sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(pos);
        EPGChannel liveTVModel = channelList.get(pos).getLiveTVModel();
        if (liveTVModel != null) {
            if(!liveTVModel.isIs_selected() && !liveTVModel.getCategory_id().equals(Constants.xxx_category_id)
                    && !liveTVModel.getCategory_id().equalsIgnoreCase(Constants.lock_id)) {
                GetRealmModels.setRecentChannel(this,liveTVModel.getStream_id());
            }
        }
    }

    /**
     * onClick needs a programme and always restarts playback, even on the same stream.
     * onDoubleClick restarts only when the stream id differs. onSelected only refreshes the info
     * bar, and onLongClick only stores the position.
     */
    private EPGView.performActionOnEvent epgListener = new EPGView.performActionOnEvent() {
        @Override
        public void onClick(int pos, EPGModel epgEvent) {
            if(epgEvent!=null) {
                channel_pos = pos;
                currentPlayingChannel = channelList.get(pos);
                // Links the new stream to the one that was playing, unless this is the first pick
                // or the new channel is in the xxx category.
                if(mStream_id != -1 && !currentPlayingChannel.getLiveTVModel().getCategory_id().equalsIgnoreCase(Constants.xxx_category_id)){
                    GetRealmModels.setPreviousChannelId(LiveEpgActivity.this,currentPlayingChannel.getLiveTVModel().getStream_id(),mStream_id);
                }
                mStream_id = currentPlayingChannel.getLiveTVModel().getStream_id();
                cmd = currentPlayingChannel.getLiveTVModel().getCmd();
                // The old player is released before the new fragment replaces it, so two players
                // do not hold the stream at once.
                exoPlayerFragment.releasePlayer();
                exoPlayerFragment = ExoPlayerFragment1.newInstance(mStream_id,cmd,100);
                loadFragment(exoPlayerFragment);
                setRecentChannels(pos);
                setLiveTVInfoBar(epgEvent);
            }
        }

        @Override
        public void onDoubleClick(int pos, EPGModel model) {
            currentPlayingChannel = channelList.get(pos);
            channel_pos = pos;
            if(mStream_id != currentPlayingChannel.getLiveTVModel().getStream_id()){
                mStream_id = currentPlayingChannel.getLiveTVModel().getStream_id();
                cmd = currentPlayingChannel.getLiveTVModel().getCmd();
                exoPlayerFragment.releasePlayer();
                exoPlayerFragment = ExoPlayerFragment1.newInstance(mStream_id,cmd,100);
                loadFragment(exoPlayerFragment);
                setRecentChannels(pos);
                if(model != null)
                    setLiveTVInfoBar(model);
            }
        }

        @Override
        public void onSelected(int pos, EPGModel epgEvent) {
            channel_pos = pos;
            if (epgEvent != null) {
                setLiveTVInfoBar(epgEvent);
            }
        }

        @Override
        public void onLongClick(int pos) {
            channel_pos = pos;
        }
    };

    /**
     * Changed only through setFullScreen; dispatchKeyEvent reads it to decide what back, channel
     * and centre keys do.
     */
    boolean is_full = false;
    /**
     * A null programme leaves the title, description and time text unchanged, while the channel
     * line and logo always refresh from channel_pos. For example, num 12 with name News shows
     * "12.News". An empty or null icon URL loads the bundled no-logo drawable.
     */
    private void setLiveTVInfoBar(EPGModel epgEvent) {
        if (epgEvent != null) {
            epg_current_programme_name.setText(epgEvent.getProgramme_title());
            live_current_epg_description.setText(epgEvent.getProgramme_desc());
            String start_time = simpleDateFormat.format(epgEvent.getStart_time());
            String end_time = simpleDateFormat.format(epgEvent.getEnd_time());
            // Both ends use the shared EPG time format, giving text such as "start - end".
            String time = String.format("%s - %s", start_time, end_time);
            epg_current_programme_time.setText(time);
        }
        channel_name.setText(channelList.get(channel_pos).getLiveTVModel().getNum() + "." + channelList.get(channel_pos).getLiveTVModel().getName());
        String url = channelList.get(channel_pos).getLiveTVModel().getStream_icon();
        if (url != null && !url.isEmpty()) {
            Picasso.get()
                    .load(url)
                    .error(R.drawable.no_tv_logo)
                    .placeholder(R.drawable.no_tv_logo)
                    .into(channel_image);
        } else {
            Picasso.get()
                    .load(R.drawable.no_tv_logo)
                    .into(channel_image);
        }
    }

    Runnable task;
    Handler handler = new Handler();
    /**
     * Only ACTION_DOWN events are handled here. Channel up and down act only in full mode, stay
     * within 0 and size-1, and unlike a grid click do not refresh the info bar or record a
     * previous channel. Left and right return the grid's own result, so super is skipped for them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if(is_full){
                        setFullScreen(false);
                        return true;
                    } else {
                        exoPlayerFragment.releasePlayer();
                        finish();
                        // After finish, break still passes the back event on to
                        // super.dispatchKeyEvent.
                        break;
                    }


                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if(is_full){
                        if(channel_pos < channelList.size()-1) {
                            channel_pos++;
                            currentPlayingChannel = channelList.get(channel_pos);
                            mStream_id = currentPlayingChannel.getLiveTVModel().getStream_id();
                            cmd = currentPlayingChannel.getLiveTVModel().getCmd();
                            exoPlayerFragment.releasePlayer();
                            exoPlayerFragment = ExoPlayerFragment1.newInstance(mStream_id, cmd,100);
                            loadFragment(exoPlayerFragment);
                            setRecentChannels(channel_pos);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if(is_full){
                        if(channel_pos > 0){
                            channel_pos--;
                            currentPlayingChannel = channelList.get(channel_pos);
                            mStream_id = currentPlayingChannel.getLiveTVModel().getStream_id();
                            cmd = currentPlayingChannel.getLiveTVModel().getCmd();
                            exoPlayerFragment.releasePlayer();
                            exoPlayerFragment = ExoPlayerFragment1.newInstance(mStream_id,cmd,100);
                            loadFragment(exoPlayerFragment);
                            setRecentChannels(channel_pos);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(epg_view != null){
                        return epg_view.onKeyDown(event.getKeyCode(), event);
                    }
                    break;

                // Centre only leaves full mode; outside full mode the event goes on to super.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if(is_full){
                        setFullScreen(false);
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
