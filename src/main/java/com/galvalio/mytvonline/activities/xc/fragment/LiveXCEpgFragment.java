/*
 * Shows a live TV programme grid for one channel category, with an embedded player and an info bar
 * above it. On creation it restores the saved category and channel positions and builds the
 * channel list, either from a user group or from the stored category. It loads each channel's EPG
 * events into an ordered map for the EPGView and picks the channel to highlight. Grid clicks swap
 * the child player fragment for one on the clicked stream, record previous and recent channels,
 * and refresh the info bar. Remote keys move through the grid, toggle full screen, step channels
 * while full screen, open the host menu, or return to the channel list fragment. channelList,
 * channel_pos and currentPlayingChannel are shared by the grid listener, the key handler and the
 * info bar.
 */
package com.galvalio.mytvonline.activities.xc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.Maps;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.xc.tvguide.EPGView;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.fragment.MyFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.player.ExoPlayerFragment1;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LiveXCEpgFragment extends MyFragment {

    /**
     * Anything still pending on this handler is dropped in both onPause and onStop.
     */
    private Handler broadCastHandler = new Handler();

    private ImageView btn_back;

    private TextView text_header_group_name,epg_text_no_information, epg_current_programme_time, epg_current_programme_name, live_current_epg_description, channel_name;
    private EPGView epg_view;
    ImageView channel_image;

    private RelativeLayout rl_upper;
    private FrameLayout fl_bottom;

    private ProgressBar epg_progressBar, progress_main;

    private ConstraintLayout rl_epg_detail, container;

    private String category_id;
    /**
     * -1 means no stream has been started from the grid yet, so onClick skips recording a previous
     * channel the first time.
     */
    private int total_items, mStream_id = -1;

    private List<CategoryModel> liveCategories;
    /**
     * Stays null until setChannelList finds a non-empty list. After that, setChannelList keeps it
     * and only a click or a channel key replaces it.
     */
    public LiveChannelWithEpgModel currentPlayingChannel = null;
    private String currentlySelectedGroupName = "";
    /**
     * category_pos indexes liveCategories and channel_pos indexes channelList. Grid focus, clicks
     * and channel keys all move channel_pos, so the info bar shows whichever row was last touched.
     */
    private int category_pos = 0, channel_pos = 0;
    private String cmd = "";
    private SimpleDateFormat simpleDateFormat;

    /**
     * Insertion order is kept, so grid rows follow channelList order. The same map is cleared and
     * refilled on each rebuild.
     */
    private final LinkedHashMap<EPGChannel, List<EPGEvent>> result = Maps.newLinkedHashMap();

    List<LiveChannelWithEpgModel> channelList;
    /**
     * This first instance is created without a stream. Each channel change releases the current
     * player and replaces it with ExoPlayerFragment1.newInstance.
     */
    ExoPlayerFragment1 exoPlayerFragment = new ExoPlayerFragment1();
    Handler handler = new Handler();

    Runnable task;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Mirrors the last argument passed to setFullScreen and is read by the key handler.
     */
    boolean is_full = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and preferences must exist before bindData, because bindData writes to views and
        // reads saved positions.
        View view = inflater.inflate(R.layout.fragment_xc_epg, container, false);
        simpleDateFormat = Constants.getEPGTimeFormat();
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        bindViews(view);
        bindData();
        Log.e("fragment_create","create");
        return view;
    }

    private void bindViews(View v) {
        container = v.findViewById(R.id.fullContainer);
        btn_back = v.findViewById(R.id.image_logo);

        text_header_group_name = v.findViewById(R.id.epg_group_name1);
        epg_text_no_information = v.findViewById(R.id.epg_text_no_information);
        rl_epg_detail = v.findViewById(R.id.rl_epg_detail);
        epg_current_programme_time = v.findViewById(R.id.epg_current_programme_time);
        epg_current_programme_name = v.findViewById(R.id.epg_current_programme_name);
        live_current_epg_description = v.findViewById(R.id.live_current_epg_description);
        epg_view = v.findViewById(R.id.epg_view);
        epg_progressBar = v.findViewById(R.id.epg_progressBar);
        progress_main = v.findViewById(R.id.progress_main);

        rl_upper = v.findViewById(R.id.rl_upper);
        fl_bottom = v.findViewById(R.id.fl_bottom);
        // The empty listener makes the upper area clickable, so it consumes clicks instead of
        // passing them to views beneath it.
        rl_upper.setOnClickListener(view -> {});

        btn_back.setOnClickListener(view -> {
            exoPlayerFragment.releasePlayer();
        });

        channel_image = v.findViewById(R.id.channel_image);

        channel_name = v.findViewById(R.id.channel_name);
        epg_view.setOnActionListener(epgListener);

        // On first creation currentPlayingChannel is still null here, so setFullScreen(false) only
        // sets the guidelines and the padding.
        loadFragment(exoPlayerFragment);
        setFullScreen(false);
    }

    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replacing into player_view keeps one player child at a time. commit is asynchronous, so
        // the swap happens after this method returns.
        fragmentTransaction.replace(R.id.player_view, fragment);
        fragmentTransaction.commit();
    }


    /**
     * Cloning copies the container's current constraints, so only the three guideline positions
     * change. Full screen sets them to 0, 1.0 and 0, and normal view sets them to 0.07, 0.4 and
     * 0.65 of the container.
     */
    private void setFullScreen(boolean is_full) {
        this.is_full = is_full;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);

        if(is_full){
            constraintSet.setGuidelinePercent(R.id.guideline, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline1, 1.0f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0f);
        }else {
            constraintSet.setGuidelinePercent(R.id.guideline, 0.07f);
            constraintSet.setGuidelinePercent(R.id.guideline1, 0.4f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.65f);
        }

        constraintSet.applyTo(container);
        if(is_full){
            rl_upper.setPadding(0,0,0,0);
        } else {
            // On leaving full screen, the playing channel is re-highlighted in the grid. Passing
            // null refreshes only the channel name and logo and leaves the programme text as it
            // was.
            if(currentPlayingChannel!=null) {
                epg_view.selectCurrentSelected(currentPlayingChannel.getLiveTVModel());
                setLiveTVInfoBar(null);
            }
            rl_upper.setPadding(0,0,20,0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // On API levels above 23 the player is released in onStop, and at 23 or below in onPause,
        // so exactly one of the two releases it.
        if (Util.SDK_INT > 23) {
            exoPlayerFragment.releasePlayer();
        }
        handler.removeCallbacks(task);
        broadCastHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            exoPlayerFragment.releasePlayer();
        }
        handler.removeCallbacks(task);
        broadCastHandler.removeCallbacksAndMessages(null);
    }

    private void bindData() {
        // The saved category position is used directly as an index, so it must be within
        // liveCategories or get throws.
        liveCategories = NewTVApp.live_categories_filter;

        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
        category_id = liveCategories.get(category_pos).getId();
        // The assignment sits inside the Log call, so removing the log line would also drop the
        // group name setting.
        Log.e("group_name",currentlySelectedGroupName = liveCategories.get(category_pos).getName());

        setChannelList(currentlySelectedGroupName);
        // The loading spinner gives way to the panels only when setChannelList picked a channel,
        // which needs a non-empty list.
        if(currentPlayingChannel !=null) {
            progress_main.setVisibility(View.GONE);
            rl_upper.setVisibility(View.VISIBLE);
            fl_bottom.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the spinner, fills channelList, builds the EPG map, hands it to the grid, and
     * highlights the playing channel. If the list is empty, it shows the no-information text
     * instead.
     */
    private void setChannelList(String groupName) {
        if (groupName != null) {
            this.text_header_group_name.setText(groupName);

            epg_progressBar.setVisibility(View.VISIBLE);
            epg_view.setVisibility(View.GONE);
            epg_text_no_information.setVisibility(View.GONE);

            // positions after the first five categories are the user's own groups
            if(category_pos > 4 && category_pos < 5 + sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size()){
                if(sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0){
                    // User groups start at category index 5. For example, category_pos 6 selects
                    // the second saved group name.
                    String my_group_name = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos-5);
                    List<String> myGroupChannels = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(my_group_name);
                    channelList = new ArrayList<>();
                    for (String channel_name : myGroupChannels){
                        // Channels are looked up by saved name, one model per name, in the saved
                        // order.
                        LiveChannelWithEpgModel liveChannelWithEpgModel = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), channel_name);
                        channelList.add(liveChannelWithEpgModel);
                    }
                }
            }else {
                // Any other position loads the channels stored under that category's id.
                channelList = GetRealmModels.getLiveChannelByCategory(getContext(), liveCategories.get(category_pos).getId());
            }
            Log.e("channelSize", String.valueOf(channelList.size()));
            if (channelList.size() > 0) {
                // setEpgEvents must run before setEpgList, because it is what fills result.
                setEpgEvents();
                epg_progressBar.setVisibility(View.GONE);
                epg_view.setVisibility(View.VISIBLE);
                epg_view.setEpgList(result);
                if (currentPlayingChannel == null) {
                    // A saved position past the end resets to 0. For example, with a saved
                    // position of 12 and only 10 channels, the first channel is chosen.
                    if (channel_pos >= channelList.size())
                        channel_pos = 0;
                    currentPlayingChannel = channelList.get(channel_pos);
                }
                epg_view.selectCurrentSelected(currentPlayingChannel.getLiveTVModel());
            } else {
                epg_text_no_information.setVisibility(View.VISIBLE);
                epg_view.setVisibility(View.GONE);
            }
        }
    }

    private void setEpgEvents() {
        result.clear();
        // At most 1000 rows are built. With 1500 channels, only the first 1000 get grid rows,
        // while channelList still holds all 1500, so row positions match channelList indices.
        total_items = Math.min(channelList.size(), 1000);
        Log.e("total_items", String.valueOf(total_items));
        for (int i = 0; i < total_items; i++) {
            List<EPGEvent> epgEvents = GetRealmModels.getEpgEvents(getContext(), channelList.get(i).getLiveTVModel());
            Log.e("epgSize", String.valueOf(epgEvents.size()));
            result.put(channelList.get(i).getLiveTVModel(), epgEvents);
        }
    }

    /**
     * Saves pos as the channel position. The channel is added to recents unless it is already
     * selected, its category equals xxx_category_id exactly, or it matches lock_id ignoring case.
     */
    public void setRecentChannels(int pos){
        sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(pos);
        EPGChannel epgChannel = channelList.get(pos).getLiveTVModel();
        if (epgChannel != null) {
            if (!epgChannel.isIs_selected()) {
                if (!epgChannel.getCategory_id().equals(Constants.xxx_category_id)) {
                    if (!epgChannel.getCategory_id().equalsIgnoreCase(Constants.lock_id)) {
                        GetRealmModels.setRecentChannel(getContext(), epgChannel.getStream_id());
                    }
                }
            }
        }
    }

    /**
     * Every position reported by the grid is used directly as an index into channelList.
     */
    private EPGView.performActionOnEvent epgListener = new EPGView.performActionOnEvent() {
        @Override
        public void onClick(int position, EPGEvent epgEvent) {
            if (epgEvent != null) {
                channel_pos = position;
                currentPlayingChannel = channelList.get(channel_pos);
                // The link between the new stream and the previous one is stored only after a
                // first stream has played, and not for the xxx_category_id category.
                if (mStream_id != -1) {
                    if (!currentPlayingChannel.getLiveTVModel().getCategory_id().equalsIgnoreCase(Constants.xxx_category_id)) {
                        GetRealmModels.setPreviousChannelId(getContext(), currentPlayingChannel.getLiveTVModel().getStream_id(), mStream_id);
                    }
                }
                mStream_id = currentPlayingChannel.getLiveTVModel().getStream_id();
                cmd = currentPlayingChannel.getLiveTVModel().getCmd();
                // The old player is released before a new fragment for the clicked stream is
                // created and swapped in.
                exoPlayerFragment.releasePlayer();
                exoPlayerFragment = ExoPlayerFragment1.newInstance(mStream_id, cmd, 100);
                loadFragment(exoPlayerFragment);

                setRecentChannels(position);
                setLiveTVInfoBar(epgEvent);
            }
        }

        @Override
        public void onDoubleClick(int position, EPGEvent epgEvent) {
            currentPlayingChannel = channelList.get(position);
            channel_pos = position;
        }

        @Override
        public void onSelected(int position, EPGEvent epgEvent) {
            channel_pos = position;
            if (epgEvent != null) {
                setLiveTVInfoBar(epgEvent);
            }
        }

        @Override
        public void onLongClick(int i) {
            channel_pos = i;
        }
    };


    /**
     * A null event leaves the programme fields untouched. The channel line is number, dot, name;
     * for example, num 7 and name News give "7.News". A missing or empty icon, or a failed load,
     * shows no_tv_logo.
     */
    private void setLiveTVInfoBar(EPGEvent epgEvent) {

        if (epgEvent != null) {
            epg_current_programme_name.setText(epgEvent.getProgramme_title());
            live_current_epg_description.setText(epgEvent.getProgramme_desc());

            epg_current_programme_time.setText(String.format("%s - %s", simpleDateFormat.format(epgEvent.getStart_time()), simpleDateFormat.format(epgEvent.getEnd_time())));
        }
        channel_name.setText(channelList.get(channel_pos).getLiveTVModel().getNum() + "." + channelList.get(channel_pos).getLiveTVModel().getName());

        String channel_icon = channelList.get(channel_pos).getLiveTVModel().getStream_icon();
        if (channel_icon != null && !channel_icon.isEmpty()) {
            Picasso.get().load(channel_icon).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo)
                    .into(channel_image);
        }else {
            Picasso.get().load(R.drawable.no_tv_logo).into(channel_image);
        }
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (epg_view != null) {
                        // Left and right go to the EPGView, and its result decides whether the key
                        // counts as consumed.
                        return epg_view.onKeyDown(event.getKeyCode(), event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Center only exits full screen. Otherwise it breaks out and returns false.
                    if(is_full){
                        setFullScreen(false);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if(is_full){
                        // Channel up works only in full screen and stops at the last index without
                        // wrapping. For example, with 10 channels and position 9, nothing happens.
                        if(channel_pos< channelList.size()-1){
                            channel_pos +=1;
                            currentPlayingChannel = channelList.get(channel_pos);
                            mStream_id = currentPlayingChannel.getLiveTVModel().getStream_id();
                            cmd = currentPlayingChannel.getLiveTVModel().getCmd();
                            exoPlayerFragment.releasePlayer();
                            exoPlayerFragment = ExoPlayerFragment1.newInstance(mStream_id, cmd, 100);
                            loadFragment(exoPlayerFragment);
                            setRecentChannels(channel_pos);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if(is_full){
                        // Channel down stops at index 0 without wrapping.
                        if(channel_pos>0){
                            channel_pos -=1;
                            currentPlayingChannel = channelList.get(channel_pos);
                            mStream_id = currentPlayingChannel.getLiveTVModel().getStream_id();
                            cmd = currentPlayingChannel.getLiveTVModel().getCmd();
                            exoPlayerFragment.releasePlayer();
                            exoPlayerFragment = ExoPlayerFragment1.newInstance(mStream_id, cmd, 100);
                            loadFragment(exoPlayerFragment);
                            setRecentChannels(channel_pos);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                // Menu and red open the host's menu and focus its first entry, then return false.
                case KeyEvent.KEYCODE_PROG_RED:
                    ((HomeActivity)getActivity()).menu_lay.setVisibility(View.VISIBLE);
                    ((HomeActivity)getActivity()).transparent_view.setVisibility(View.VISIBLE);
                    ((HomeActivity)getActivity()).menu_list.requestFocus();
                    ((HomeActivity)getActivity()).menu_list.setSelectedPosition(0);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back first leaves full screen. From normal view it releases the player and
                    // opens the channel list. Either way it returns true.
                    if(is_full){
                        setFullScreen(false);
                    }else {
                        exoPlayerFragment.releasePlayer();
                        goToLiveFragment();
                    }
                    return true;
            }
        }
        return false;
    }

    private void goToLiveFragment() {
        ((HomeActivity)requireActivity()).fragmentList.set(0, new LiveXCFragment());
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, ((HomeActivity)requireActivity()).fragmentList.get(0)).addToBackStack(null).commitAllowingStateLoss();
    }
}
