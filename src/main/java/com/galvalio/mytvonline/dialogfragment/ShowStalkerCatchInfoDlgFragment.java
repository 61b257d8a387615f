/*
 * Shows one program-guide event in a full-screen dialog over the host LivePlayerActivity: its
 * name, times, description, the following program and a channel logo, along with five transport
 * buttons and a seek bar that drive that activity's player. The host must build it with
 * newInstance and set both the SelectedEvent and FocusedEvent listeners before showing it, because
 * focus changes, media keys and seek-bar moves call them without a null check. A Handler re-runs
 * mUpdateTimeTask about once a second to copy the player's position and duration into the seek bar
 * and time labels. Each seek or play toggle cancels that loop and restarts it after 100 ms, and
 * pause, stop and destroy clear the handler.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.LivePlayerActivity;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.StalkerEpgModel;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

/**
 * Every player access casts the hosting activity to LivePlayerActivity, so this dialog only works
 * when shown from that activity.
 */
public class ShowStalkerCatchInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    ImageButton image_previous, image_rewind, image_play, image_forward, image_next;
    ImageView channel_image;
    TextView txt_program, txt_program_time, txt_program_duration, txt_program_description, txt_next_time, txt_next_program;
    private SelectedEvent selectedEvent;
    private FocusedEvent focusedEvent;
    /**
     * Picks the first focused control in onCreateView: the play button when true, the seek bar
     * when false.
     */
    boolean is_center_click = true;
    /**
     * Cached copy of the player's playWhenReady flag. It keeps its old value whenever reading the
     * player throws.
     */
    boolean is_playing = false;
    public SeekBar seekBar;
    TextView txt_start_time, txt_end_time;
    /**
     * The no-argument constructor binds the Handler to the Looper of the thread creating the
     * fragment, so mUpdateTimeTask runs there and can touch views.
     */
    Handler handler = new Handler();
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * These values and is_center_click are set only by newInstance as plain fields, not through
     * the arguments Bundle, so a fragment the system rebuilds has them null.
     */
    StalkerEpgModel current_event;
    String next_time, next_program, image_url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is created, for the full-screen style to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * This is the only path that fills current_event, which onCreateView requires to be non-null.
     */
    public static ShowStalkerCatchInfoDlgFragment newInstance(StalkerEpgModel current_event, String image_url, String next_time, String next_program, boolean is_center_click) {
        ShowStalkerCatchInfoDlgFragment dialog = new ShowStalkerCatchInfoDlgFragment();
        dialog.current_event = current_event;
        dialog.next_time = next_time;
        dialog.next_program = next_program;
        dialog.image_url = image_url;
        dialog.is_center_click = is_center_click;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (current_event == null) { // made again by the system (a configuration change, a restore) without what newInstance hands in
            dismiss();
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_catch_info, container);
        initView(root);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        txt_program_time.setText(current_event.getT_time() + " - " + current_event.getT_time_to());
        txt_program.setText(current_event.getName());
        // A null or empty description shows the no_infomation string instead.
        if(current_event.getDescr() != null && !current_event.getDescr().isEmpty()){
            txt_program_description.setText(current_event.getDescr());
        }else{
            txt_program_description.setText(getContext().getString(R.string.no_infomation));
        }
        txt_next_time.setText(next_time);
        if(next_program != null && !next_program.isEmpty()) {
            txt_next_program.setText(next_program);
        }else{
            txt_next_program.setText(getContext().getString(R.string.no_infomation));
        }

        // With the seek bar focused, D-pad left and right change its progress straight away. That
        // reaches onProgressChanged as a user change and seeks.
        if(is_center_click)
            image_play.requestFocus();
        else
            seekBar.requestFocus();

        // Any failure here, such as a null player, leaves is_playing false, so the button shows
        // the play icon.
        if(getActivity() != null){
            try {
                is_playing = ((LivePlayerActivity)getActivity()).player.getPlayWhenReady();
            }catch (Exception ex){
            }
        }

        // The icon shows the action a click will take: pause while playing, play while paused.
        if(is_playing)
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
        else
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);

        // Each run of mUpdateTimeTask posts itself again, so clearing any pending run before
        // posting keeps a single update loop alive.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();

        // Only ACTION_DOWN is handled. Back dismisses, and the two media seek keys call the
        // activity's seek methods and then notify the host. Every other key returns false, so
        // D-pad focus moves and seek-bar steps keep their default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    //seek back
                    if(((LivePlayerActivity)requireActivity()).player != null)
                        ((LivePlayerActivity)getActivity()).seekRewind();
                    // The host is notified even when the player is null and no seek took place.
                    focusedEvent.onFocusedEvent();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD){
                    //seek forward
                    if(((LivePlayerActivity)getActivity()).player != null)
                        ((LivePlayerActivity)getActivity()).seekForward();
                    focusedEvent.onFocusedEvent();
                    return true;
                }
            }
            return false;
        });

        return root;
    }

    /**
     * All five buttons share this fragment as focus and click listener and are told apart by view
     * id in the switches below.
     */
    private void initView(View v){
        image_previous = (ImageButton)v.findViewById(R.id.image_previous);
        image_rewind = (ImageButton)v.findViewById(R.id.image_rewind);
        image_play = (ImageButton)v.findViewById(R.id.image_play);
        image_forward = (ImageButton)v.findViewById(R.id.image_forward);
        image_next = (ImageButton)v.findViewById(R.id.image_next);
        image_previous.setOnFocusChangeListener(this);
        image_rewind.setOnFocusChangeListener(this);
        image_play.setOnFocusChangeListener(this);
        image_forward.setOnFocusChangeListener(this);
        image_next.setOnFocusChangeListener(this);
        image_previous.setOnClickListener(this);
        image_play.setOnClickListener(this);
        image_rewind.setOnClickListener(this);
        image_next.setOnClickListener(this);
        image_forward.setOnClickListener(this);

        channel_image = (ImageView)v.findViewById(R.id.channel_image);
        txt_program = (TextView)v.findViewById(R.id.txt_program);
        txt_program_time = (TextView)v.findViewById(R.id.txt_program_time);
        txt_program_duration = (TextView)v.findViewById(R.id.txt_program_duration);
        txt_program_description = (TextView)v.findViewById(R.id.txt_program_description);
        txt_next_time = (TextView)v.findViewById(R.id.txt_next_time);
        txt_next_program = (TextView)v.findViewById(R.id.txt_next_program);
        seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        // A max of 100 makes progress a percentage, which matches the divide by 100 in
        // onProgressChanged and the percentage written by mUpdateTimeTask.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        txt_start_time = (TextView)v.findViewById(R.id.txt_start_time);
        txt_end_time = (TextView)v.findViewById(R.id.txt_end_time);

        // A null or empty URL loads the bundled no_tv_logo drawable directly. Otherwise that
        // drawable is the placeholder while loading and the fallback if loading fails.
        if(image_url != null && !image_url.isEmpty()){
            Picasso.get().load(image_url).placeholder(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).into(channel_image);
        }else{
            Picasso.get().load(R.drawable.no_tv_logo).into(channel_image);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The focused button gets a white circle with a black tint, and losing focus restores a
        // transparent background with a white tint. Only gaining focus notifies the host, and
        // views outside these five ids are ignored.
        switch (view.getId()){
            case R.id.image_previous:
                if(b){
                    image_previous.setBackgroundResource(R.drawable.circle_white);
                    image_previous.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                }else{
                    image_previous.setBackgroundResource(R.color.trans_parent);
                    image_previous.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_rewind:
                if(b){
                    image_rewind.setBackgroundResource(R.drawable.circle_white);
                    image_rewind.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                }else{
                    image_rewind.setBackgroundResource(R.color.trans_parent);
                    image_rewind.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_play:
                if(b){
                    image_play.setBackgroundResource(R.drawable.circle_white);
                    image_play.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                }else{
                    image_play.setBackgroundResource(R.color.trans_parent);
                    image_play.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_forward:
                if(b){
                    image_forward.setBackgroundResource(R.drawable.circle_white);
                    image_forward.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                }else{
                    image_forward.setBackgroundResource(R.color.trans_parent);
                    image_forward.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_next:
                if(b){
                    image_next.setBackgroundResource(R.drawable.circle_white);
                    image_next.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                }else{
                    image_next.setBackgroundResource(R.color.trans_parent);
                    image_next.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Forward and rewind change the play position, so after handing the id to the host the
            // progress loop restarts to show the new place. Previous and next are only handed on.
            case R.id.image_forward:
            case R.id.image_rewind:
                selectedEvent.onSelectedEvent(view.getId());
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            case R.id.image_previous:
            case R.id.image_next:
                selectedEvent.onSelectedEvent(view.getId());
                break;
            case R.id.image_play:
                try {
                    // Re-reading the player at click time lets the toggle follow state changed
                    // elsewhere, for example by the media keys.
                    is_playing = ((LivePlayerActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception ignored) {
                }
                // The icon and playWhenReady change only when the player is non-null. If the read
                // above threw, the toggle uses the previous is_playing.
                if(is_playing){
                    if(((LivePlayerActivity)requireActivity()).player != null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                        ((LivePlayerActivity)requireActivity()).player.setPlayWhenReady(false);
                    }
                }else{
                    if(((LivePlayerActivity)requireActivity()).player != null){
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                        ((LivePlayerActivity)requireActivity()).player.setPlayWhenReady(true);
                    }
                }
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        focusedEvent.onFocusedEvent();
        // Only user moves seek. For example, a 3,600,000 ms duration with i = 25 gives 3,600,000 ×
        // 25 / 100 = 900,000 ms. The product is computed as a long before the cast to int.
        if(getActivity() != null && ((LivePlayerActivity)getActivity()).player != null && b){
            handler.removeCallbacks(mUpdateTimeTask);
            seekBar.setProgress(i);
            int time_position = (int)(((LivePlayerActivity)requireActivity()).player.getDuration() * i / 100);
            ((LivePlayerActivity)requireActivity()).player.seekTo(time_position);
            txt_start_time.setText("" + Utils.milliSecondsToTimer(time_position));
            updateProgressBar();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On touch release the final progress is turned into milliseconds by Utils.progressToTimer
        // and the player seeks there, even if onProgressChanged already sought to the same spot.
        if(getActivity() != null && ((LivePlayerActivity)requireActivity()).player != null){
            handler.removeCallbacks(mUpdateTimeTask);
            long total_duration = ((LivePlayerActivity)requireActivity()).player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), total_duration);
            ((LivePlayerActivity)requireActivity()).player.seekTo(currentPosition);
            txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
            updateProgressBar();
        }
    }

    /**
     * Writes the player's total duration and current position to the end and start labels, then
     * sets the bar to their percentage. A percentage above 98 ends the loop without posting again.
     * A missing activity or player skips the update but keeps polling.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try{
                if(getActivity() != null && ((LivePlayerActivity)requireActivity()).player != null) {
                    long totalDuration = ((LivePlayerActivity) getActivity()).player.getDuration();
                    long currentDuration = ((LivePlayerActivity) getActivity()).player.getCurrentPosition();

                    // Displaying Total Duration time
                    txt_end_time.setText("" + Utils.milliSecondsToTimer(totalDuration));
                    // Displaying time completed playing
                    txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                    // Updating progress bar
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);
                    if(progress > 98) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            }catch (Exception e) {
                // Any exception during the update zeroes the bar and still falls through to the
                // repost below, so polling continues.
                seekBar.setProgress(0);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public void updateProgressBar() {
        // The first run comes 100 ms after the call. Callers remove any pending run first so runs
        // are not doubled.
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token clears every queued run and message. No onResume override restarts the
        // loop, so updates resume only after a click or seek calls updateProgressBar.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing an already empty queue does nothing, so repeating the clear in onStop and
        // onDestroy is harmless.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the clicked button's view id (image_previous, image_rewind, image_forward or
     * image_next), which the host uses to choose the action.
     */
    public interface SelectedEvent {
        void onSelectedEvent(int cur_id);
    }

    public void setSelectedEventListener(SelectedEvent selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    /**
     * Fired with no details when a button gains focus, on either media seek key, and on every
     * seek-bar progress change.
     */
    public interface FocusedEvent {
        void onFocusedEvent();
    }

    public void setFocusedEventListener(FocusedEvent focusedEvent) {
        this.focusedEvent = focusedEvent;
    }
}
