/*
 * Shows a full-screen overlay on live TV with the current channel's number, name, logo, quality
 * badge and now/next guide, plus a horizontal row of recently watched channels and a row of eight
 * action buttons. One dialog key listener handles the remote. It moves focus between the info
 * panel with its history row and the button row, and reports most actions through SetClickListener
 * as a view id, a key code or a history index. Channel up/down updates the panel at once. After
 * 500 ms with no further press, ChannelPlayListener is asked to play that channel and the guide is
 * refreshed. The host creates it with newInstance and sets all three listeners before showing it,
 * since they are called without null checks.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.ChannelHistoryRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EPGEvent;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Acts as the focus and click listener for all eight round buttons, telling them apart by view id.
 */
public class ShowLiveInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener, View.OnClickListener{

    /**
     * Set by newInstance and used by onFocusChange and Utils.findNowEvent instead of getContext(),
     * so it is null in a system-recreated instance.
     */
    Context context;
    /**
     * Last position the history adapter reported, by focus or by key; DPAD_RIGHT compares it with
     * the end-of-row position.
     */
    int history_focused_pos = 0;
    /**
     * Channel list walked by CHANNEL_UP/DOWN; channel_pos indexes it and the wraparound below
     * keeps it within 0..size-1.
     */
    List<LiveChannelWithEpgModel> channels;
    int channel_pos = 0;
    ConstraintLayout button_lay;
    LinearLayout ly_series, ly_movie;
    LinearLayout ly_multi, ly_recording;
    /**
     * Channel shown in the panel; changeChannelInfo replaces it on each channel key, before
     * playback actually switches.
     */
    LiveChannelWithEpgModel current_channel;
    ImageButton image_epg, image_fav, image_multi, image_recording, image_setting, image_ptp, image_series, image_vod;
    ImageView img_definition;
    TextView txt_epg, txt_fav, txt_multi, txt_recording, txt_setting, txt_pip, txt_vod, txt_series;
    SeekBar seekBar;
    RecyclerView recycler_history;
    ConstraintLayout channel_info;
    TextView txt_next_program, txt_next_time;
    TextView txt_name, txt_program, txt_program_description, txt_program_time, txt_program_duration;
    EPGEvent current_event;
    /**
     * Filled by getCurrentEvent; they are still null until its first run.
     */
    String next_program, next_time;
    ImageView channel_image;
    /**
     * Recently watched channels for the history row, loaded from the recent category; separate
     * from the browsed channels list.
     */
    List<LiveChannelWithEpgModel> channelWithEpgModels;
    ChannelHistoryRecyclerAdapter channelHistoryRecyclerAdapter;
    String image_url;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Handler on the thread that built the fragment; it runs the delayed play ticker.
     */
    Handler handler = new Handler();
    /**
     * History index last chosen with a key.
     */
    int history_pos;
    /**
     * Quality label; empty hides the badge.
     */
    String definition = "";

    SetClickListener setClickListener;
    FocusListener focusListener;
    ChannelPlayListener channelPlayListener;
    /**
     * The pending ticker; each playTimer call replaces it after updateChannelInfo removed the old
     * one, so only the latest press plays.
     */
    Runnable playTicker;
    /**
     * play_time counts down in 500 ms steps before playback starts; now_id is the index of the
     * running EPG event, or -1 if none.
     */
    int play_time, now_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog style, which has to happen before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * The framework creates fragments through this no-argument constructor; nothing is set here,
     * so all data arrives through the fields newInstance fills.
     */
    public ShowLiveInfoDlgFragment(){

    }

    /**
     * Fills fields directly rather than an arguments bundle. pos must be a valid index into the
     * list, or get throws; with 5 channels, pos 0..4.
     */
    public static ShowLiveInfoDlgFragment newInstance(Context context, List<LiveChannelWithEpgModel> channelWithEpgModels, int pos, String _definition){
        ShowLiveInfoDlgFragment showLiveInfoDlgFragment = new ShowLiveInfoDlgFragment();
        showLiveInfoDlgFragment.channels = channelWithEpgModels;
        showLiveInfoDlgFragment.channel_pos = pos;
        showLiveInfoDlgFragment.current_channel = channelWithEpgModels.get(pos);
        showLiveInfoDlgFragment.context = context;
        showLiveInfoDlgFragment.definition = _definition;

        return showLiveInfoDlgFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (current_channel == null) { // made again by the system (a configuration change, a restore) without what newInstance hands in
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_live_info, container);

        // Must exist before initView runs, because initView reads the Stalker flag from it.
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        initView(view);

        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(), Constants.recent_id);
        // onKey true means a key chose the item. The position two past the end of the recent list
        // (12 when it has 10 channels) is reported as Integer.MAX_VALUE, any other position as the
        // index with from_history true. A mere focus change only notifies focusListener.
        channelHistoryRecyclerAdapter = new ChannelHistoryRecyclerAdapter(getContext(), channelWithEpgModels, (position, onKey) -> {
            history_focused_pos = position;
            if(onKey){
                history_pos = position;
                if(position == channelWithEpgModels.size() + 2)
                    setClickListener.onButtonClick(Integer.MAX_VALUE, true);
                else {
                    setClickListener.onButtonClick(history_pos, true);
                }
            } else {
                focusListener.onFocus();
            }
            return null;
        });
        // The history row starts out refusing focus; DPAD_DOWN with nothing focused switches it
        // on.
        channelHistoryRecyclerAdapter.setFocus(false);
        recycler_history.setAdapter(channelHistoryRecyclerAdapter);
        recycler_history.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));

        image_vod.setOnFocusChangeListener(this);
        image_series.setOnFocusChangeListener(this);
        image_epg.setOnFocusChangeListener(this);
        image_fav.setOnFocusChangeListener(this);
        image_multi.setOnFocusChangeListener(this);
        image_recording.setOnFocusChangeListener(this);
        image_setting.setOnFocusChangeListener(this);
        image_ptp.setOnFocusChangeListener(this);

        image_vod.setOnClickListener(this);
        image_series.setOnClickListener(this);
        image_epg.setOnClickListener(this);
        image_fav.setOnClickListener(this);
        image_multi.setOnClickListener(this);
        image_recording.setOnClickListener(this);
        image_setting.setOnClickListener(this);
        image_ptp.setOnClickListener(this);

        // Nothing in the overlay can take focus at first, so the "nothing focused" branches of
        // DPAD_DOWN, LEFT, RIGHT and CENTER below apply until a row is activated.
        recycler_history.setFocusable(false);
        image_series.setFocusable(false);
        image_vod.setFocusable(false);
        image_epg.setFocusable(false);
        image_fav.setFocusable(false);
        image_multi.setFocusable(false);
        image_recording.setFocusable(false);
        image_setting.setFocusable(false);
        image_ptp.setFocusable(false);

        txt_name.setText(current_channel.getLiveTVModel().getNum() + "   " + current_channel.getLiveTVModel().getName());

        // Empty hides the badge. "sd" and "hd" match ignoring case. Any other non-empty value,
        // such as "4k", shows the FHD image.
        if(!definition.isEmpty()){
            img_definition.setVisibility(View.VISIBLE);
            if(definition.equalsIgnoreCase("sd")){
                img_definition.setImageResource(R.drawable.image_sd);
            } else if(definition.equalsIgnoreCase("hd")){
                img_definition.setImageResource(R.drawable.image_hd);
            } else{
                img_definition.setImageResource(R.drawable.image_fhd);
            }
        } else {
            img_definition.setVisibility(View.GONE);
        }

        // In Stalker mode a relative icon name is prefixed with the host's logo path, while the
        // logo view shows the bundled no_tv_logo drawable. Otherwise the icon URL is loaded with
        // that drawable as placeholder and fallback. A null or empty icon gets the drawable too.
        image_url = current_channel.getLiveTVModel().getStream_icon();
        if(image_url != null && !image_url.isEmpty()){
            if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
                if(!image_url.startsWith("http")){
                    image_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/misc/logos/120/" + image_url;
                }
                Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(channel_image);
            } else {
                Picasso.get().load(image_url).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(channel_image);
            }
        } else {
            Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(channel_image);
        }

        // Fills the now/next guide right away; the views it writes to were bound by initView.
        getCurrentEvent();

        // The listener sees keys before the focused view. Returning true consumes the key, while
        // false lets normal dispatch go on, such as arrow-key focus moves. Only ACTION_DOWN is
        // handled, so key releases fall through to false.
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {

            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                switch (keyCode){
                    // unknown key codes and the remote's 10006 key act as the favourite button
                    case KeyEvent.KEYCODE_UNKNOWN:
                    case 10006:
                        setClickListener.onButtonClick(R.id.image_fav, false);
                        return true;
                    // MENU, PROG_RED and INFO close the overlay and return false, leaving the key
                    // unconsumed.
                    case KeyEvent.KEYCODE_MENU:
                        dialogInterface.dismiss();
                        return false;
                    case KeyEvent.KEYCODE_GUIDE:
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_GUIDE, false);
                        return true;
                    case KeyEvent.KEYCODE_PROG_RED:
                        dialogInterface.dismiss();
                        return false;
                    // Closes the overlay first, then reports the key.
                    case KeyEvent.KEYCODE_LAST_CHANNEL:
                        dialogInterface.dismiss();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_LAST_CHANNEL, false);
                        return true;
                    // Each digit key notifies focusListener first and then forwards its own key
                    // code.
                    case KeyEvent.KEYCODE_0:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_0, false);
                        return true;
                    case KeyEvent.KEYCODE_1:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_1, false);
                        return true;
                    case KeyEvent.KEYCODE_2:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_2, false);
                        return true;
                    case KeyEvent.KEYCODE_3:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_3, false);
                        return true;
                    case KeyEvent.KEYCODE_4:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_4, false);
                        return true;
                    case KeyEvent.KEYCODE_5:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_5, false);
                        return true;
                    case KeyEvent.KEYCODE_6:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_6, false);
                        return true;
                    case KeyEvent.KEYCODE_7:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_7, false);
                        return true;
                    case KeyEvent.KEYCODE_8:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_8, false);
                        return true;
                    case KeyEvent.KEYCODE_9:
                        focusListener.onFocus();
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_9, false);
                        return true;
                    // From the history row, the row stops taking focus and the key is consumed.
                    // From the button row, the info panel and history return, labels hide, the
                    // buttons become unfocusable, the button bar gets 70 dp side margins and the
                    // history row takes focus. With nothing focused, the break returns false.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if(recycler_history.hasFocus()){
                            recycler_history.setFocusable(false);
                            channelHistoryRecyclerAdapter.setFocus(false);
                            return true;
                        } else if (image_epg.hasFocus() || image_fav.hasFocus() || image_multi.hasFocus() || image_recording.hasFocus() || image_setting.hasFocus() || image_ptp.hasFocus() || image_vod.hasFocus() || image_series.hasFocus()){
                            channel_info.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                            recycler_history.setVisibility(View.VISIBLE);
                            txt_epg.setVisibility(View.GONE);
                            txt_fav.setVisibility(View.GONE);
                            txt_multi.setVisibility(View.GONE);
                            txt_recording.setVisibility(View.GONE);
                            txt_setting.setVisibility(View.GONE);
                            txt_pip.setVisibility(View.GONE);
                            txt_vod.setVisibility(View.GONE);
                            txt_series.setVisibility(View.GONE);

                            image_epg.setFocusable(false);
                            image_fav.setFocusable(false);
                            image_multi.setFocusable(false);
                            image_recording.setFocusable(false);
                            image_setting.setFocusable(false);
                            image_ptp.setFocusable(false);
                            image_vod.setFocusable(false);
                            image_series.setFocusable(false);

                            setMargins(button_lay, Utils.dp2px(getContext(), 70), 0, Utils.dp2px(getContext(), 70), 0);
                            recycler_history.requestFocus();
                            return false;
                        }
                        break;
                    // From the history row, the info panel hides and the buttons and labels
                    // appear. The EPG button takes focus and the bar gets a 20 dp bottom margin.
                    // With nothing focused, the history row is enabled and focused. Within the
                    // button row the key goes to default handling.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (recycler_history.hasFocus()) {
                            channel_info.setVisibility(View.GONE);
                            seekBar.setVisibility(View.GONE);
                            recycler_history.setVisibility(View.GONE);
                            image_series.setFocusable(true);
                            image_vod.setFocusable(true);
                            image_epg.setFocusable(true);
                            image_fav.setFocusable(true);
                            image_multi.setFocusable(true);
                            image_recording.setFocusable(true);
                            image_setting.setFocusable(true);
                            image_ptp.setFocusable(true);
                            txt_vod.setVisibility(View.VISIBLE);
                            txt_series.setVisibility(View.VISIBLE);
                            txt_epg.setVisibility(View.VISIBLE);
                            txt_fav.setVisibility(View.VISIBLE);
                            txt_multi.setVisibility(View.VISIBLE);
                            txt_pip.setVisibility(View.VISIBLE);
                            txt_recording.setVisibility(View.VISIBLE);
                            txt_setting.setVisibility(View.VISIBLE);
                            image_epg.requestFocus();
                            setMargins(button_lay, 0, 0, 0, Utils.dp2px(getContext(), 20));
                            return false;
                        } else if(!image_epg.hasFocus() && !image_fav.hasFocus() && !image_multi.hasFocus() && !image_recording.hasFocus() && !image_setting.hasFocus() && !image_ptp.hasFocus() && !image_vod.hasFocus() && !image_series.hasFocus()){
                            channelHistoryRecyclerAdapter.setFocus(true);
                            recycler_history.setFocusable(true);
                            recycler_history.requestFocus();
                        }
                        break;
                    // Inside either row the key goes to normal focus movement; with nothing
                    // focused it is reported and the overlay closes.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if(recycler_history.hasFocus()||image_epg.hasFocus()||image_fav.hasFocus()||image_multi.hasFocus()||image_recording.hasFocus()||image_setting.hasFocus() || image_ptp.hasFocus() || image_vod.hasFocus() || image_series.hasFocus()) {
                            return false;
                        }
                        setClickListener.onButtonClick(KeyEvent.KEYCODE_DPAD_LEFT, false);
                        dialogInterface.dismiss();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Inside the rows the key is consumed only on the history end position,
                        // e.g. 12 with 10 recent channels, so focus cannot move past it. With
                        // nothing focused it counts as an EPG button press.
                        if(recycler_history.hasFocus() || image_epg.hasFocus() || image_fav.hasFocus() || image_multi.hasFocus() || image_recording.hasFocus() || image_setting.hasFocus() || image_ptp.hasFocus() || image_vod.hasFocus() || image_series.hasFocus()){
                            return recycler_history.hasFocus() && history_focused_pos == channelWithEpgModels.size() + 2;
                        }
                        setClickListener.onButtonClick(R.id.image_epg, false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // With nothing focused, CENTER just closes the overlay; inside the rows it
                        // is left to the focused view.
                        if(recycler_history.hasFocus() || image_epg.hasFocus() || image_fav.hasFocus() || image_multi.hasFocus() || image_recording.hasFocus() || image_setting.hasFocus() || image_ptp.hasFocus() || image_vod.hasFocus() || image_series.hasFocus()){
                            return false;
                        }
                        dialogInterface.dismiss();
                        return true;
                    case KeyEvent.KEYCODE_INFO:
                        dialogInterface.dismiss();
                        return false;
                    // Wraps around: with 5 channels, up from 4 goes to 0 and down from 0 goes to
                    // 4. Both update the panel at once, and playback follows via the ticker.
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                        focusListener.onFocus();
                        if(channel_pos < channels.size() - 1){
                            channel_pos++;
                        } else {
                            channel_pos = 0;
                        }
                        changeChannelInfo(channel_pos);
                        return true;
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        focusListener.onFocus();
                        if(channel_pos > 0){
                            channel_pos--;
                        } else {
                            channel_pos = channels.size() - 1;
                        }
                        changeChannelInfo(channel_pos);
                        return true;
                }
            }
            // Other keys and all key releases are not consumed.
            return false;
        });

        return view;
    }

    /**
     * Shows the new channel's name and icon. Unlike onCreateView, the icon URL is loaded as is,
     * with no Stalker prefix, and the guide is left to the ticker.
     */
    private void changeChannelInfo(int pos) {
        current_channel = channels.get(pos);
        txt_name.setText(current_channel.getLiveTVModel().getNum() + " " + current_channel.getLiveTVModel().getName());

        image_url = current_channel.getLiveTVModel().getStream_icon();
        if(image_url != null && !image_url.isEmpty()){
            Picasso.get().load(image_url).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(channel_image);
        } else {
            Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).placeholder(R.drawable.no_tv_logo).into(channel_image);
        }

        updateChannelInfo();
    }

    private void updateChannelInfo() {
        // Cancels the pending ticker before playTimer replaces it, so a quick series of presses
        // plays only the last channel.
        handler.removeCallbacks(playTicker);
        playTimer();
    }

    /**
     * Trace: play_time starts at 1. The first run is immediate, sees 1, and runNextInfoTicker
     * drops it to 0 and reposts. 500 ms later the second run sees 0, plays channel_pos and
     * refreshes the guide.
     */
    private void playTimer() {
        play_time = 1;
        playTicker = () -> {
            if(play_time == 0){
                channelPlayListener.onSelectChannel(channel_pos);
                getCurrentEvent();
            } else {
                runNextInfoTicker();
            }
        };
        playTicker.run();
    }

    private void runNextInfoTicker() {
        play_time --;
        // Uses the uptime clock because postAtTime schedules against SystemClock.uptimeMillis.
        long next_time = SystemClock.uptimeMillis() + 500;
        handler.postAtTime(playTicker, next_time);
    }

    /**
     * Finds the running event on current_channel's EPG list, then the one after it, and writes
     * title, time, duration, description, next programme and progress into the panel.
     */
    private void getCurrentEvent() {
        // Returns the running event's index or -1, and needs the context field set by newInstance.
        now_id = Utils.findNowEvent(context, current_channel.getEpg_list());
        if (now_id != -1) {
            current_event = current_channel.getEpg_list().get(now_id);
            // The next programme is the following list entry; when the running event is the last
            // one, the next slots get the no-information text and "N/A".
            if (now_id + 1 < current_channel.getEpg_list().size()) {
                next_program = current_channel.getEpg_list().get(now_id + 1).getProgramme_title();
                next_time = current_channel.getEpg_list().get(now_id + 1).getProgramTime();
            } else {
                next_program = getString(R.string.no_infomation);
                next_time = "N/A";
            }
        } else {
            current_event = null;
            next_program = getString(R.string.no_infomation);
            next_time = "N/A";
        }


        // With an event, the seek bar shows its progress; without one, every field gets the
        // no-information text or "N/A" and the bar resets to 0.
        if (current_event != null) {
            txt_program.setText(current_event.getProgramme_title());
            txt_program_time.setText(current_event.getProgramTime());
            txt_program_duration.setText(current_event.getDuration() + " min");
            txt_program_description.setText(current_event.getProgramme_desc());

            txt_next_time.setText(next_time);
            txt_next_program.setText(next_program);

            seekBar.setProgress(current_event.getProgress());
        } else {
            txt_program.setText(getString(R.string.no_infomation));
            txt_program_time.setText("N/A");
            txt_program_duration.setText("N/A");
            txt_program_description.setText(getString(R.string.no_infomation));

            txt_next_time.setText(next_time);
            txt_next_program.setText(next_program);

            seekBar.setProgress(0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing unless the view's layout params support margins; requestLayout makes the new
     * margins take effect.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Binds every view to its field. The movies and record view ids feed the vod and recording
     * fields.
     */
    private void initView(View view){
        recycler_history = view.findViewById(R.id.recycler_history);
        channel_info = view.findViewById(R.id.channel_info);
        button_lay = view.findViewById(R.id.button_lay);
        image_epg = view.findViewById(R.id.image_epg);
        image_fav = view.findViewById(R.id.image_fav);
        image_multi = view.findViewById(R.id.image_multi);
        image_recording = view.findViewById(R.id.image_record);
        image_setting = view.findViewById(R.id.image_setting);
        image_ptp = view.findViewById(R.id.image_ptp);
        txt_name = view.findViewById(R.id.txt_name);
        txt_epg = view.findViewById(R.id.txt_epg);
        txt_fav = view.findViewById(R.id.txt_fav);
        txt_multi = view.findViewById(R.id.txt_multi);
        txt_recording = view.findViewById(R.id.txt_record);
        txt_setting = view.findViewById(R.id.txt_setting);
        txt_pip = view.findViewById(R.id.txt_pip);
        txt_vod = view.findViewById(R.id.txt_movies);
        txt_series = view.findViewById(R.id.txt_series);
        image_vod = view.findViewById(R.id.image_movies);
        image_series = view.findViewById(R.id.image_series);
        seekBar = view.findViewById(R.id.seekBar);
        channel_image = view.findViewById(R.id.channel_image);
        txt_program = view.findViewById(R.id.txt_program);
        txt_program_time = view.findViewById(R.id.txt_program_time);
        txt_program_duration = view.findViewById(R.id.txt_program_duration);
        txt_program_description = view.findViewById(R.id.txt_program_description);

        txt_next_time = view.findViewById(R.id.txt_next_time);
        txt_next_program = view.findViewById(R.id.txt_next_program);

        // On first creation these strings are still null, so the fields stay empty until
        // getCurrentEvent fills them.
        txt_next_time.setText(next_time);
        txt_next_program.setText(next_program);

        ly_multi = view.findViewById(R.id.ly_multi);
        ly_recording = view.findViewById(R.id.ly_recording);
        ly_movie = view.findViewById(R.id.ly_movies);
        ly_series = view.findViewById(R.id.ly_series);

        img_definition = view.findViewById(R.id.img_definition);

        // Stalker mode hides the series entry.
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            ly_series.setVisibility(View.GONE);
        }
    }


    /**
     * A focused button gets a white circle background and a black icon, and notifies
     * focusListener. Losing focus restores a transparent background and a white icon. The case ids
     * match the layout ids, so image_movies and image_record drive image_vod and image_recording.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.image_epg:
                if(hasFocus){
                    focusListener.onFocus();
                    image_epg.setBackgroundResource(R.drawable.circle_white);
                    image_epg.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    image_epg.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_epg.setBackgroundResource((R.color.trans_parent));
                    image_epg.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.trans_parent)));
                    image_epg.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_fav:
                if(hasFocus){
                    focusListener.onFocus();
                    image_fav.setBackgroundResource(R.drawable.circle_white);
                    image_fav.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    image_fav.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_fav.setBackgroundResource((R.color.trans_parent));
                    image_fav.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.trans_parent)));
                    image_fav.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_movies:
                if(hasFocus){
                    focusListener.onFocus();
                    image_vod.setBackgroundResource(R.drawable.circle_white);
                    image_vod.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    image_vod.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_vod.setBackgroundResource((R.color.trans_parent));
                    image_vod.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.trans_parent)));
                    image_vod.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_multi:
                if(hasFocus){
                    focusListener.onFocus();
                    image_multi.setBackgroundResource(R.drawable.circle_white);
                    image_multi.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    image_multi.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_multi.setBackgroundResource((R.color.trans_parent));
                    image_multi.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.trans_parent)));
                    image_multi.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_ptp:
                if(hasFocus){
                    focusListener.onFocus();
                    image_ptp.setBackgroundResource(R.drawable.circle_white);
                    image_ptp.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    image_ptp.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_ptp.setBackgroundResource((R.color.trans_parent));
                    image_ptp.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.trans_parent)));
                    image_ptp.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_record:
                if(hasFocus){
                    focusListener.onFocus();
                    image_recording.setBackgroundResource(R.drawable.circle_white);
                    image_recording.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    image_recording.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_recording.setBackgroundResource((R.color.trans_parent));
                    image_recording.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.trans_parent)));
                    image_recording.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_series:
                if(hasFocus){
                    focusListener.onFocus();
                    image_series.setBackgroundResource(R.drawable.circle_white);
                    image_series.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    image_series.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_series.setBackgroundResource((R.color.trans_parent));
                    image_series.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.trans_parent)));
                    image_series.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_setting:
                if(hasFocus){
                    focusListener.onFocus();
                    image_setting.setBackgroundResource(R.drawable.circle_white);
                    image_setting.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                    image_setting.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_setting.setBackgroundResource((R.color.trans_parent));
                    image_setting.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.trans_parent)));
                    image_setting.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards the clicked view's id with from_history false, through the same callback the
        // key listener uses.
        setClickListener.onButtonClick(view.getId(), false);
    }

    /**
     * selectedView holds a button view id, a KeyEvent key code, a history index, or
     * Integer.MAX_VALUE for the history end position. from_history is true only for picks made in
     * the history row.
     */
    public interface SetClickListener {
        void onButtonClick(int selectedView, boolean from_history);
    }

    /**
     * All three setters must be called before the overlay is shown, because the listeners are used
     * without null checks.
     */
    public void setSetClickListener(SetClickListener setClickListener){
        this.setClickListener = setClickListener;
    }

    /**
     * Called when a button gains focus, a history item gains focus, or a digit or channel key is
     * pressed.
     */
    public interface FocusListener {
        void onFocus();
    }

    public void setFocusListener(FocusListener focusListener){
        this.focusListener = focusListener;
    }

    public interface ChannelPlayListener {
        /**
         * pos indexes the channels list passed to newInstance; the play ticker calls this after
         * the 500 ms delay.
         */
        void onSelectChannel(int pos);
    }

    public void setChannelPlayListener(ChannelPlayListener channelPlayListener){
        this.channelPlayListener = channelPlayListener;
    }
}
