/*
 * Shows a full-screen dialog with a catch-up programme's details (time range, title, description,
 * next programme, channel logo), plus transport buttons and a seek bar that drive the player of
 * the hosting LivePlayerActivity. The host builds it with newInstance and must register both
 * listeners before it is shown, because focus, key, click and seek callbacks call them directly.
 * Play/pause acts on the player itself, while rewind, forward, previous and next clicks pass the
 * clicked view id to SelectedEvent. A Handler-posted runnable polls player position and duration
 * about once a second to refresh the seek bar and time labels, and onPause, onStop and onDestroy
 * clear it.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.annotation.SuppressLint;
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
import com.galvalio.mytvonline.models.CatchUpEpg;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

/**
 * Implements the focus, seek bar and click listener interfaces itself, so this one instance
 * handles events for every button and the seek bar.
 */
public class ShowCatchInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    ImageView channel_image;
    TextView txt_program_time, txt_program_duration, txt_program, txt_program_description,
            txt_next_time, txt_next_program, txt_start_time, txt_end_time;
    ImageButton image_previous, image_rewind, image_play, image_forward, image_next;

    /**
     * Range is 0 to 100 (set in initView), and each value is read as a percentage of the player's
     * duration.
     */
    public SeekBar seekBar;

    /**
     * Filled only by newInstance and never put into arguments, so a fragment the system recreates
     * has null here, which is what onCreateView checks for.
     */
    CatchUpEpg current_event;
    String next_time, next_program, image_url;

    /**
     * is_center_click picks the first focus: the play button when true, the seek bar when false.
     * is_playing caches the player's playWhenReady when the dialog opens and before each play
     * click.
     */
    boolean is_center_click = true, is_playing = false;

    private FocusedEvent focusedEvent;
    private SelectedEvent selectedEvent;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Receives the view id of whichever rewind, forward, previous or next button was clicked.
     */
    public interface SelectedEvent{
        void onSelectedEvent(int id);
    }
    /**
     * Fired when any button gains focus, on each seek bar progress change (including those made by
     * the polling runnable), and on the media rewind and fast-forward keys.
     */
    public interface FocusedEvent{
        void onFocusedEvent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);  //Fullscreen dialog
    }

    /**
     * Sets the fields directly on the new instance, so they live only as long as this object.
     */
    public static ShowCatchInfoDlgFragment newInstance(CatchUpEpg current_event, String image_url, String next_time,
                                                       String next_program, boolean is_center_click) {
        ShowCatchInfoDlgFragment fragment = new ShowCatchInfoDlgFragment();
        fragment.current_event = current_event;
        fragment.next_time = next_time;
        fragment.next_program = next_program;
        fragment.image_url = image_url;
        fragment.is_center_click = is_center_click;
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (current_event == null) { // made again by the system (a configuration change, a restore) without what newInstance hands in
            dismiss();
            return null;
        }
        final View view = inflater.inflate(R.layout.fragment_catch_info, container);
        initView(view);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Start and stop timestamps are treated as seconds and scaled to milliseconds with a long
        // multiplier before Utils.Offset formats them.
        txt_program_time.setText(Utils.Offset(current_event.getStart_timestamp()*1000L,
                true) + " - " + Utils.Offset(current_event.getStop_timestamp()*1000L, true));
        txt_program.setText(Utils.decode64String(current_event.getTitle()));
        // A null or empty description falls back to the no_infomation string, as does the next
        // programme below; next_time is shown as given.
        if(current_event.getDescription() == null || current_event.getDescription().isEmpty()){
            txt_program_description.setText(getContext().getString(R.string.no_infomation));
        }else{
            txt_program_description.setText(Utils.decode64String(current_event.getDescription()));
        }
        txt_next_time.setText(next_time);
        if(next_program == null || next_program.isEmpty()){
            txt_next_program.setText(getContext().getString(R.string.no_infomation));
        }else{
            txt_next_program.setText(next_program);
        }

        if(is_center_click){
            image_play.requestFocus();
        }else{
            seekBar.requestFocus();
        }

        // Any exception here, such as a host that is not a LivePlayerActivity or a null player, is
        // swallowed and leaves is_playing false, so the play icon is shown.
        if(getActivity() != null){
            try {
                is_playing = ((LivePlayerActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception ignored) {}
        }
        if(is_playing) image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
        else image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);

        // Removing before posting keeps at most one pending copy of the update task, so ticks
        // never stack; clicks and seeks repeat this pattern.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();

        // Only ACTION_DOWN is handled. BACK dismisses, and the media rewind and fast-forward keys
        // seek through the activity when it has a player, then notify FocusedEvent even if it has
        // none. Any other key returns false and gets default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if(event.getAction()== KeyEvent.ACTION_DOWN){
                switch (keyCode){
                    case KeyEvent.KEYCODE_BACK: // [BACK] key
                        dialog.dismiss();
                        return true;

                    case KeyEvent.KEYCODE_MEDIA_REWIND:     // [rewind] key
                        if(((LivePlayerActivity) requireActivity()).player != null){
                            ((LivePlayerActivity) getActivity()).seekRewind();
                        }
                        focusedEvent.onFocusedEvent();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:   // [forward] key
                        if(((LivePlayerActivity) getActivity()).player != null) {
                            ((LivePlayerActivity) getActivity()).seekForward();
                        }
                        focusedEvent.onFocusedEvent();
                        return true;
                }
            }
            return false;
        });

        return view;
    }

    /**
     * Binds every view, routes focus and click events of the five buttons to this fragment, and
     * loads the channel logo.
     */
    private void initView(View view){
        image_previous = view.findViewById(R.id.image_previous);
        image_rewind = view.findViewById(R.id.image_rewind);
        image_play = view.findViewById(R.id.image_play);
        image_forward = view.findViewById(R.id.image_forward);
        image_next = view.findViewById(R.id.image_next);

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

        channel_image = view.findViewById(R.id.channel_image);
        txt_program = view.findViewById(R.id.txt_program);
        txt_program_time = view.findViewById(R.id.txt_program_time);
        txt_program_duration = view.findViewById(R.id.txt_program_duration);
        txt_program_description = view.findViewById(R.id.txt_program_description);
        txt_next_time = view.findViewById(R.id.txt_next_time);
        txt_next_program = view.findViewById(R.id.txt_next_program);

        seekBar = view.findViewById(R.id.seekBar);
        // A max of 100 turns progress into a percentage, matching the percentage the update task
        // writes.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_end_time = view.findViewById(R.id.txt_end_time);

        // A non-empty URL is loaded with no_tv_logo as placeholder and error image; otherwise
        // no_tv_logo is shown directly.
        if(image_url != null && !image_url.isEmpty()){
            Picasso.get().load(image_url)
                    .placeholder(R.drawable.no_tv_logo)
                    .error(R.drawable.no_tv_logo)
                    .into(channel_image);
        }else{
            Picasso.get().load(R.drawable.no_tv_logo)
                    .into(channel_image);
        }
    }

    /**
     * Does nothing beyond super; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * A focused button gets a white circle background and black tint and notifies FocusedEvent;
     * losing focus restores a transparent background and white tint.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.image_play:
                if (hasFocus) {
                    image_play.setBackgroundResource(R.drawable.circle_white);
                    image_play.setColorFilter( Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_play.setBackgroundResource(R.color.trans_parent);
                    image_play.setColorFilter( Color.argb(255, 255, 255, 255));
                }
                break;

            case R.id.image_previous:
                if (hasFocus) {
                    image_previous.setBackgroundResource(R.drawable.circle_white);
                    image_previous.setColorFilter( Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_previous.setBackgroundResource(R.color.trans_parent);
                    image_previous.setColorFilter( Color.argb(255, 255, 255, 255));
                }
                break;

            case R.id.image_rewind:
                if (hasFocus) {
                    image_rewind.setBackgroundResource(R.drawable.circle_white);
                    image_rewind.setColorFilter( Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_rewind.setBackgroundResource(R.color.trans_parent);
                    image_rewind.setColorFilter( Color.argb(255, 255, 255, 255));
                }
                break;

            case R.id.image_forward:
                if (hasFocus) {
                    image_forward.setBackgroundResource(R.drawable.circle_white);
                    image_forward.setColorFilter( Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_forward.setBackgroundResource(R.color.trans_parent);
                    image_forward.setColorFilter( Color.argb(255, 255, 255, 255));
                }
                break;

            case R.id.image_next:
                if (hasFocus) {
                    image_next.setBackgroundResource(R.drawable.circle_white);
                    image_next.setColorFilter( Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_next.setBackgroundResource(R.color.trans_parent);
                    image_next.setColorFilter( Color.argb(255, 255, 255, 255));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.image_play:
                try {
                    // Re-reads playWhenReady so the toggle follows the player's current state even
                    // if it changed elsewhere; if that throws, the cached value is used.
                    is_playing = ((LivePlayerActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception ignored) {}
                // The icon shows the next available action: pausing sets the play icon, resuming
                // sets the pause icon. With a null player neither branch changes anything.
                if(is_playing) {
                    if(((LivePlayerActivity) requireActivity()).player != null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                        ((LivePlayerActivity) requireActivity()).player.setPlayWhenReady(false);
                    }
                }else{
                    if(((LivePlayerActivity) requireActivity()).player != null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                        ((LivePlayerActivity) requireActivity()).player.setPlayWhenReady(true);
                    }
                }
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            // Rewind and forward are delegated to the host and then restart polling so the bar
            // reflects the seek; previous and next are only delegated.
            case R.id.image_rewind:
            case R.id.image_forward:
                selectedEvent.onSelectedEvent(view.getId());
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            case R.id.image_previous:
            case R.id.image_next:
                selectedEvent.onSelectedEvent(view.getId());
                break;
        }
    }

    /**
     * FocusedEvent fires on every change, but only a change made by the user, with a player
     * present, seeks. For example, a 3,600,000 ms duration at progress 25 seeks to 3,600,000 × 25
     * / 100 = 900,000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        focusedEvent.onFocusedEvent();
        if(getActivity() != null && ((LivePlayerActivity) getActivity()).player != null && fromUser) {
            handler.removeCallbacks(mUpdateTimeTask);
            seekBar.setProgress(progress);
            int totalDuration = (int) ((((LivePlayerActivity) requireActivity()).player.getDuration() * progress) / 100);
            ((LivePlayerActivity) requireActivity()).player.seekTo(totalDuration);
            txt_start_time.setText("" + Utils.milliSecondsToTimer(totalDuration));
            updateProgressBar();
        }
    }

    /**
     * Nothing happens when touch starts; each user progress change already cancels and reposts the
     * update task.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * On release, seeks again to the position Utils.progressToTimer derives from the final
     * progress and duration, updates the start label and restarts polling.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(getActivity() == null || ((LivePlayerActivity) requireActivity()).player == null) return;
        handler.removeCallbacks(mUpdateTimeTask);

        long totalDuration = ((LivePlayerActivity) requireActivity()).player.getDuration();
        int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

        ((LivePlayerActivity) requireActivity()).player.seekTo(currentPosition);
        txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
        updateProgressBar();
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * fragment; the task updates views, so that must be the main thread.
     */
    Handler handler = new Handler();
    /**
     * Each tick reads duration and position, writes both time labels and the seek bar percentage,
     * and then reposts itself 1000 ms later.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try{
                if(getActivity() != null){
                    if(((LivePlayerActivity) requireActivity()).player != null){
                        long totalDuration = ((LivePlayerActivity) getActivity()).player.getDuration();
                        long currentDuration = ((LivePlayerActivity) getActivity()).player.getCurrentPosition();

                        txt_end_time.setText("" + Utils.milliSecondsToTimer(totalDuration));
                        txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                        int progress = (Utils.getProgressPercentage(currentDuration, totalDuration));
                        ShowCatchInfoDlgFragment.this.seekBar.setProgress(progress);

                        // Above 98 percent (99 or 100) polling stops without reposting, until a
                        // click, seek or new view restarts it.
                        if(progress > 98){
                            handler.removeCallbacks(mUpdateTimeTask);
                            return;
                        }
                    }
                }
            }catch (Exception e){
                // A failure while reading or writing resets the bar to 0, but the task still
                // reposts, so polling continues.
                ShowCatchInfoDlgFragment.this.seekBar.setProgress(0);
            }
            // Running this thread again after 1 second
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The first tick comes 100 ms after the call and later ones every second; callers remove any
     * pending copy first so only one chain runs.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every pending tick. Nothing here reposts on resume: polling restarts only through
        // updateProgressBar calls from view creation, clicks and seeks.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same clearing as onPause, in case onStop arrives without a tick having been cleared.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final clearing so no posted task outlives the fragment.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Must be called before the dialog is shown, because clicks on rewind, forward, previous and
     * next call this listener directly.
     */
    public void setSelectedEventListener(SelectedEvent selectedEvent){
        this.selectedEvent = selectedEvent;
    }

    /**
     * Must be set before the dialog is shown, because focus, seek bar and media key callbacks call
     * it directly, even during view creation.
     */
    public void setFocusedEventListener(FocusedEvent focusedEvent){
        this.focusedEvent = focusedEvent;
    }
}
