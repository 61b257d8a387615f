/*
 * Shows a live-TV guide screen with three parts: an EPG grid of channels for the category saved in
 * shared preferences, a child player fragment hosted in R.id.player_view, and an info bar for the
 * selected programme and channel. onCreateView binds the views and loads the first player.
 * bindData then reads the saved category and channel positions, and setChannelList builds
 * channelList. From that list, setEpgEvents fills the channel-to-programmes map that the EPGView
 * draws. Grid callbacks and remote keys share channel_pos, currentPlayingChannel, mStream_id and
 * cmd. Each channel switch releases the old player, creates a new one, swaps it into the container
 * and records the channel as recent.
 */
package com.galvalio.mytvonline.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.Maps;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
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

public class LiveEpgFragment extends MyFragment {
    ConstraintLayout container;
    /**
     * This starts as an argument-less player and is replaced on each channel switch, so later
     * releasePlayer calls reach whichever player is currently loaded.
     */
    ExoPlayerFragment1 exoPlayerFragment = new ExoPlayerFragment1();
    Handler handler = new Handler();
    List<LiveChannelWithEpgModel> channelList;
    /**
     * This is true while the layout gives the player the full screen; it changes what DPAD_CENTER,
     * BACK and CHANNEL_UP/DOWN do in myOnKeyDown.
     */
    boolean is_full = false;
    Runnable task;
    ImageView channel_image;
    TextView channel_name;
    SharedPreferenceHelper sharedPreferenceHelper;
    private ProgressBar progress_main;
    private RelativeLayout rl_upper;
    private FrameLayout fl_bottom;
    private ImageView btn_back;
    private TextView epg_text_no_information;
    private ConstraintLayout rl_epg_detail;
    private TextView epg_current_programme_time, live_current_epg_description;
    private TextView epg_current_programme_name;
    private Handler broadCastHandler = new Handler();
    private ProgressBar epg_progressBar;
    private TextView text_header_group_name;
    private SimpleDateFormat simpleDateFormat;
    private List<CategoryModel> liveCategories;
    private String category_id;
    /**
     * Set on a grid click or double click, on CHANNEL_UP/DOWN, or, if still null, from the saved
     * channel position in setChannelList; setFullScreen(false) uses it to re-select the grid row.
     */
    public LiveChannelWithEpgModel currentPlayingChannel = null;

    private String currentlySelectedGroupName = "";

    private int category_pos = 0;
    private int channel_pos = 0;
    /**
     * A value of -1 means no stream has been started by this fragment yet, so the first click
     * skips recording a previous channel.
     */
    private int mStream_id = -1;
    private String cmd = "";
    private int total_items;
    private EPGView epg_view;
    /**
     * Each channel model maps to its programme list; insertion order follows channelList, so grid
     * row positions match the channelList indexes the callbacks receive.
     */
    private LinkedHashMap<EPGChannel, List<EPGModel>> result = Maps.newLinkedHashMap();
    private EPGView.performActionOnEvent epgListener = new EPGView.performActionOnEvent() {
        @Override
        public void onClick(int position, EPGModel epgModel) {
            // A click that arrives without a programme does nothing, and channel_pos is not
            // updated either.
            if (epgModel != null) {
                channel_pos = position;
                currentPlayingChannel = channelList.get(position);
                // The new stream id and the old mStream_id are both passed here, so this must run
                // before mStream_id is overwritten below; channels in the
                // Constants.xxx_category_id category are skipped.
                if (mStream_id != -1 && !currentPlayingChannel.getLiveTVModel().getCategory_id().equalsIgnoreCase(Constants.xxx_category_id))
                    GetRealmModels.setPreviousChannelId(getContext(), currentPlayingChannel.getLiveTVModel().getStream_id(), mStream_id);
                mStream_id = currentPlayingChannel.getLiveTVModel().getStream_id();
                cmd = currentPlayingChannel.getLiveTVModel().getCmd();
                // The old player is released before its replacement is created and committed, so
                // two players never stream at once.
                exoPlayerFragment.releasePlayer();
                exoPlayerFragment = ExoPlayerFragment1.newInstance(mStream_id, cmd, 100);
                loadFragment(exoPlayerFragment);
                setRecentChannels(position);
                setLiveTVInfoBar(epgModel);
            }
        }

        @Override
        public void onDoubleClick(int position, EPGModel epgModel) {
            // A double click only moves the current channel; it starts no playback and leaves the
            // info bar unchanged.
            currentPlayingChannel = channelList.get(position);
            channel_pos = position;
        }

        @Override
        public void onSelected(int position, EPGModel epgModel) {
            channel_pos = position;
            if (epgModel != null) {
                setLiveTVInfoBar(epgModel);
            }
        }

        @Override
        public void onLongClick(int position) {
            channel_pos = position;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_live_epg_acitivity, container, false);
        // The date format and preference helper must exist before bindData and setLiveTVInfoBar
        // use them, and views must be bound before bindData touches them.
        simpleDateFormat = Constants.getEPGTimeFormat();
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        bindViews(view);
        bindData();

        Log.e("create", "fragment_create");
        return view;
    }

    private void bindViews(View view) {

        container = view.findViewById(R.id.fullContainer);
        btn_back = view.findViewById(R.id.image_logo);

        text_header_group_name = view.findViewById(R.id.epg_group_name1);
        epg_text_no_information = view.findViewById(R.id.epg_text_no_information);
        rl_epg_detail = view.findViewById(R.id.rl_epg_detail);
        epg_current_programme_time = view.findViewById(R.id.epg_current_programme_time);
        epg_current_programme_name = view.findViewById(R.id.epg_current_programme_name);
        live_current_epg_description = view.findViewById(R.id.live_current_epg_description);
        epg_view = view.findViewById(R.id.epg_view);
        epg_progressBar = view.findViewById(R.id.epg_progressBar);
        progress_main = view.findViewById(R.id.progress_main);
        rl_upper = view.findViewById(R.id.rl_upper);
        fl_bottom = view.findViewById(R.id.fl_bottom);

        rl_upper.setOnClickListener(v -> {
        });
        btn_back.setOnClickListener(v -> {
            exoPlayerFragment.releasePlayer();
        });
        channel_image = view.findViewById(R.id.channel_image);
        channel_name = view.findViewById(R.id.channel_name);
        epg_view.setOnActionListener(epgListener);
        // This commits the initial player. On first creation currentPlayingChannel is still null,
        // so setFullScreen(false) only sets the guidelines and padding.
        loadFragment(exoPlayerFragment);
        setFullScreen(false);
    }

    /**
     * commit() is asynchronous, so the replacement fragment attaches on a later frame, not on
     * return.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.player_view, fragment);
        transaction.commit();
    }

    /**
     * The container's current constraints are cloned so only the three guideline percentages
     * change: 0, 1 and 0 in full mode, and 0.07, 0.4 and 0.65 of the container otherwise.
     */
    private void setFullScreen(boolean isFull) {
        is_full = isFull;
        ConstraintSet applyConstraintSet = new ConstraintSet();
        applyConstraintSet.clone(container);
        if (isFull) {
            applyConstraintSet.setGuidelinePercent(R.id.guideline, 0.0f);
            applyConstraintSet.setGuidelinePercent(R.id.guideline1, 1.0f);
            applyConstraintSet.setGuidelinePercent(R.id.guideline2, 0.0f);

        } else {
            applyConstraintSet.setGuidelinePercent(R.id.guideline, 0.07f);
            applyConstraintSet.setGuidelinePercent(R.id.guideline1, 0.4f);
            applyConstraintSet.setGuidelinePercent(R.id.guideline2, 0.65f);
        }
        applyConstraintSet.applyTo(container);

        if (isFull) {

            rl_upper.setPadding(0, 0, 0, 0);
        } else {
            // Leaving full mode re-selects the playing channel's row. Passing null refreshes only
            // the channel name and logo for channel_pos and keeps the programme text as it was.
            if (currentPlayingChannel != null) {
                epg_view.selectCurrentSelected(currentPlayingChannel.getLiveTVModel());
                setLiveTVInfoBar(null);
            }
            rl_upper.setPadding(0, 0, 20, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // On SDK above 23 the player is released in onStop, and at 23 or below in onPause, so one
        // of the two handles it on each API level.
        if (Util.SDK_INT > 23) {
            exoPlayerFragment.releasePlayer();
        }
        // Both pause and stop clear pending callbacks on both handlers, so nothing queued runs
        // after the fragment stops being visible.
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

        // A non-null channel here means the fragment's view is being recreated, so the loading
        // spinner is hidden and the content shown right away.
        if (currentPlayingChannel != null) {
            progress_main.setVisibility(View.GONE);
            rl_upper.setVisibility(View.VISIBLE);
            fl_bottom.setVisibility(View.VISIBLE);
        }

        liveCategories = NewTVApp.live_categories_filter;

        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        channel_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
        // category_pos indexes NewTVApp.live_categories_filter; the category id and name are taken
        // from that same entry.
        category_id = liveCategories.get(category_pos).getId();
        currentlySelectedGroupName = liveCategories.get(category_pos).getName();
        Log.e("groupname", currentlySelectedGroupName);
        setChannelList(currentlySelectedGroupName);

    }

    private void setChannelList(String currentlySelectedGroupName) {
        if (currentlySelectedGroupName != null) {
            text_header_group_name.setText(currentlySelectedGroupName);
            epg_progressBar.setVisibility(View.VISIBLE);
            epg_view.setVisibility(View.GONE);
            epg_text_no_information.setVisibility(View.GONE);

            // positions 5 and above up to the number of user groups are the user's own groups
            if (category_pos > 4 && category_pos < (5 + sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size())) {
                // Channels of a user group are looked up one by one by stored name, keeping the
                // saved order. For example, with 3 user groups, positions 5, 6 and 7 map to groups
                // 0, 1 and 2, and position 8 falls to the category query below.
                if (sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().size() > 0) {
                    String myGroup = (String) sharedPreferenceHelper.getSharedPreferenceMyGroupCategory().get(category_pos - 5);
                    List<String> channels = sharedPreferenceHelper.getSharedPreferenceMyGroupChannels(myGroup);
                    channelList = new ArrayList<>();
                    for (String channel_name : channels) {
                        LiveChannelWithEpgModel liveChannelWithEpgModel = GetRealmModels.getLiveChannelWithEpgModelByName(getContext(), channel_name);
                        channelList.add(liveChannelWithEpgModel);
                    }

                }
            } else {
                channelList = GetRealmModels.getLiveChannelByCategory(getContext(), liveCategories.get(category_pos).getId());
            }
            // An empty list shows the no-information text instead of the grid.
            if (channelList.size() > 0) {
                setEpgEvents();
                epg_progressBar.setVisibility(View.GONE);
                epg_view.setVisibility(View.VISIBLE);
                epg_view.setEpgList(result);
                if (currentPlayingChannel == null) {
                    // A saved position past the list end falls back to the first channel; for
                    // example, a saved 12 with 8 channels gives 0.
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
        // Only the first 1000 channels get grid rows. With 1500 channels, rows 0 to 999 still line
        // up with channelList indexes, because the map keeps that order.
        total_items = Math.min(channelList.size(), 1000);
        for (int i = 0; i < total_items; i++) {
            RealmResults<EPGModel> epgModels = GetRealmModels.getEpgModels(getContext(), channelList.get(i).getLiveTVModel());
            result.put(channelList.get(i).getLiveTVModel(), epgModels);
        }
    }

    /**
     * The position is always saved, but the channel is only added to the recent list when it is
     * not marked is_selected and its category is neither Constants.xxx_category_id nor
     * Constants.lock_id.
     */
    public void setRecentChannels(int pos) {
        sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(pos);
        EPGChannel channel = channelList.get(pos).getLiveTVModel();
        if (channel != null) {
            if (!channel.isIs_selected()) {
                if (!channel.getCategory_id().equals(Constants.xxx_category_id)) {
                    if (!channel.getCategory_id().equalsIgnoreCase(Constants.lock_id)) {
                        GetRealmModels.setRecentChannel(getContext(), channel.getStream_id());
                    }
                }
            }
        }
    }

    /**
     * With a null programme the title, description and time texts keep their previous values; only
     * the channel name and logo are refreshed from channel_pos.
     */
    private void setLiveTVInfoBar(EPGModel epgModel) {

        if (epgModel != null) {

            epg_current_programme_name.setText(epgModel.getProgramme_title());
            live_current_epg_description.setText(epgModel.getProgramme_desc());
            // The time shows as start and end in the EPG time format, joined by " - ".
            epg_current_programme_time.setText(String.format("%s - %s", simpleDateFormat.format(epgModel.getStart_time()), simpleDateFormat.format(epgModel.getEnd_time())));
        }

        // The channel number and name are joined with a dot; number 12 and name News show as
        // 12.News.
        channel_name.setText(channelList.get(channel_pos).getLiveTVModel().getNum() + "." + channelList.get(channel_pos).getLiveTVModel().getName());
        String icon = channelList.get(channel_pos).getLiveTVModel().getStream_icon();
        // Picasso shows no_tv_logo while a logo loads and if loading fails; a null or empty icon
        // URL loads that drawable directly.
        if (icon != null && !icon.isEmpty()) {
            Picasso.get()
                    .load(icon)
                    .error(R.drawable.no_tv_logo)
                    .placeholder(R.drawable.no_tv_logo)
                    .into(channel_image);
        } else {
            Picasso.get().load(R.drawable.no_tv_logo).into(channel_image);
        }

    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        // Only ACTION_DOWN events are handled. The method returns true when the key is consumed,
        // and false lets the activity handle it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                // Left and right go to the EPG grid, and the grid's return value decides whether
                // the key is consumed.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (epg_view != null) {
                        return epg_view.onKeyDown(event.getKeyCode(), event);
                    }
                    break;
                // The red and menu keys open HomeActivity's menu with focus on its first entry,
                // then fall through to return false.
                case KeyEvent.KEYCODE_PROG_RED:
                case KeyEvent.KEYCODE_MENU:
                    ((HomeActivity) getActivity()).menu_lay.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).transparent_view.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).menu_list.requestFocus();
                    ((HomeActivity) getActivity()).menu_list.setSelectedPosition(0);
                    break;
                // Centre is consumed only in full mode, where it restores the split layout;
                // otherwise it stays unhandled.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (is_full) {
                        setFullScreen(false);
                        return true;
                    }
                    break;
                // In full mode, BACK only leaves full mode. Otherwise it releases the player
                // before leaving for the live channel list.
                case KeyEvent.KEYCODE_BACK:
                    if (is_full) {
                        setFullScreen(false);
                        return true;
                    } else {
                        exoPlayerFragment.releasePlayer();
                        goToLiveFragment();
                        return true;
                    }
                // In full mode this steps to the previous channel and stops at index 0. Unlike a
                // grid click, it neither records a previous channel nor updates the info bar.
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (is_full) {
                        if (channel_pos > 0) {
                            channel_pos -= 1;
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
                // This steps to the next channel and stops at the last index of channelList.
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if (is_full) {
                        if (channel_pos < channelList.size() - 1) {
                            channel_pos += 1;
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
            }
        }

        return false;
    }

    /**
     * This puts a new LiveFragment in slot 0 of HomeActivity.fragmentList and shows it in
     * frame_layout with a back-stack entry. commitAllowingStateLoss lets the commit go through
     * even after state has been saved.
     */
    private void goToLiveFragment() {
        ((HomeActivity) requireActivity()).fragmentList.set(0, new LiveFragment());
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(0))
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
