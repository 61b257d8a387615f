/*
 * Shows a full-screen dialog with details of a recorded program (file name, start time,
 * description, logo and the next program) and playback controls for the player owned by the
 * hosting LivePlayerActivity. Focus changes restyle the five transport buttons and notify a
 * FocusedEvent listener. Clicks either toggle play/pause directly or pass the button id to a
 * SelectedEvent listener. A Handler-driven runnable polls the player every second to refresh the
 * seek bar and time labels, and user seeks move the player. Instances must come from newInstance
 * with both listeners set before showing, and the host activity must be a LivePlayerActivity
 * because it is cast to one throughout.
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

import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.LivePlayerActivity;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.RecordedFileModels;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

public class ShowRecordInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    ImageButton image_previous, image_rewind, image_play, image_forward, image_next;
    ImageView channel_image;
    TextView txt_program, txt_program_time, txt_program_description, txt_next_time, txt_next_program,txt_program_duration;
    SharedPreferenceHelper sharedPreferenceHelper;
    public SeekBar seekBar;

    /**
     * Set only by newInstance. A null value in onCreateView means the fragment was recreated
     * without it.
     */
    RecordedFileModels current_event;
    String next_time;
    String next_program;
    private SelectedEvent selectedEvent;
    private FocusedEvent focusedEvent;
    /**
     * Chooses the initial focus: true focuses the play button, false focuses the seek bar.
     */
    boolean is_center_click = true;
    String image_url;
    /**
     * Cached play state read from the player's playWhenReady. It stays false if reading it throws.
     */
    boolean is_playing = false;
    TextView txt_start_time;
    TextView txt_end_time;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied here, before the dialog is built, so the full-screen theme takes
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

    }

    /**
     * Values are put straight into fields instead of an arguments Bundle, which is why
     * onCreateView must handle a null current_event.
     */
    public static ShowRecordInfoDlgFragment newInstance(RecordedFileModels current_event, String next_time, String next_program, boolean is_center_click) {

        ShowRecordInfoDlgFragment f = new ShowRecordInfoDlgFragment();
        f.current_event = current_event;
        f.next_time = next_time;
        f.next_program = next_program;
        f.is_center_click = is_center_click;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        if (current_event == null) { // made again by the system (a configuration change, a restore) without what newInstance hands in
            dismiss();
            return null;
        }

        // The two-argument inflate attaches the view to container when container is non-null.
        View view = inflater.inflate(R.layout.fragment_catch_info,container);
        initView(view);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        txt_program_time.setText(current_event.getStartTime());
        txt_program.setText(current_event.getFileName());
        txt_program_description.setText(current_event.getProgramDescription());
        // With the stalker HTML preference on, image_url is always empty after this branch, so the
        // fallback logo below is loaded. Otherwise the model's logo URL is used.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            if (image_url != null && !image_url.startsWith("http")){
                image_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/misc/logos/120/" + image_url;
            }
            image_url = "";
        }else {
            image_url = current_event.getLogoUrl();
        }

        // A null or empty URL loads the bundled no_tv_logo directly. A real URL shows that
        // drawable while loading and if loading fails.
        if (image_url != null && !image_url.isEmpty()) {
            Picasso.get().load(image_url).placeholder(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).into(channel_image);
        } else {
            Picasso.get().load(R.drawable.no_tv_logo).error(R.drawable.no_tv_logo).into(channel_image);
        }

        txt_next_time.setText(next_time);
        txt_next_program.setText(next_program);
        if (is_center_click) {
            image_play.requestFocus();
        } else {
            seekBar.requestFocus();
        }

        // Any failure reading the player, such as a missing player, is swallowed, so is_playing
        // keeps its previous value.
        if (getActivity() != null) {
            try {
                is_playing = ((LivePlayerActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception e) {

            }
        }
        // The icon shows the action a press would take: pause while playing, play while paused.
        if (is_playing) {
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
        } else {
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
        }
        // Pending ticks are removed before posting so only one polling chain runs at a time.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();

        /**
         * Handle Back, Rewind and Fast Forward keys on Key DOWN Event
         */
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (((LivePlayerActivity) requireActivity()).player!=null) {
                        ((LivePlayerActivity) getActivity()).seekRewind();
                    }
                    focusedEvent.onFocusedEvent();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (((LivePlayerActivity) getActivity()).player!=null) {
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
     * Finds every view and wires only the five transport buttons to this fragment as focus and
     * click listener.
     */
    private void initView(View view) {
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
        // A maximum of 100 makes seek bar progress a percentage of the duration.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_end_time = view.findViewById(R.id.txt_end_time);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A focused button gets a white circle and a black icon, and an unfocused one gets a
     * transparent background and a white icon. Only gaining focus notifies the FocusedEvent
     * listener.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.image_forward:
                if (b) {
                    image_forward.setBackgroundResource(R.drawable.circle_white);
                    image_forward.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_forward.setBackgroundResource(R.color.trans_parent);
                    image_forward.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_next:
                if (b) {
                    image_next.setBackgroundResource(R.drawable.circle_white);
                    image_next.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_next.setBackgroundResource(R.color.trans_parent);
                    image_next.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_play:
                if (b) {
                    image_play.setBackgroundResource(R.drawable.circle_white);
                    image_play.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_play.setBackgroundResource(R.color.trans_parent);
                    image_play.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_previous:
                if (b) {
                    image_previous.setBackgroundResource(R.drawable.circle_white);
                    image_previous.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_previous.setBackgroundResource(R.color.trans_parent);
                    image_previous.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_rewind:
                if (b) {
                    image_rewind.setBackgroundResource(R.drawable.circle_white);
                    image_rewind.setColorFilter(Color.argb(255, 0, 0, 0));
                    focusedEvent.onFocusedEvent();
                } else {
                    image_rewind.setBackgroundResource(R.color.trans_parent);
                    image_rewind.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Previous, rewind, forward and next pass their view id to the SelectedEvent listener. Rewind
     * and forward also restart polling so the bar follows the new position. Play is handled here
     * by flipping the player's playWhenReady.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_forward:
                selectedEvent.onSelectedEvent(R.id.image_forward);
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            case R.id.image_next:
                selectedEvent.onSelectedEvent(R.id.image_next);
                break;
            case R.id.image_play:
                // The play state is re-read from the player so the toggle follows its current
                // state rather than the value cached in onCreateView.
                try {
                    is_playing = ((LivePlayerActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception e) {

                }
                // The icon changes only when a player exists, so the icon and the player state
                // change together.
                if (is_playing) {
                    if (((LivePlayerActivity) requireActivity()).player!=null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                        ((LivePlayerActivity) requireActivity()).player.setPlayWhenReady(false);
                    }
                } else {
                    if (((LivePlayerActivity) requireActivity()).player!=null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                        ((LivePlayerActivity) requireActivity()).player.setPlayWhenReady(true);
                    }
                }
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            case R.id.image_previous:
                selectedEvent.onSelectedEvent(R.id.image_previous);
                break;
            case R.id.image_rewind:
                selectedEvent.onSelectedEvent(R.id.image_rewind);
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
        }
    }

    // NOTE: All impl code below are for the SeekBar
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        // This runs for every progress change, including each programmatic setProgress from the
        // polling runnable. The focus listener is therefore also notified about once a second
        // while polling.
        focusedEvent.onFocusedEvent();
        if (getActivity() != null) {
            if (((LivePlayerActivity) getActivity()).player != null) {
                // Only user-driven changes (the boolean flag) seek the player. Programmatic
                // updates from the runnable stop here.
                if (b) {
                    // Stop updates so they do not conflict with the user's seeking
                    handler.removeCallbacks(mUpdateTimeTask);

                    // Update seekbar
                    // set progress of the progressBar => 0 ~ 100
                    // get the seekPosition in milliseconds
                    // set to TextView
                    seekBar.setProgress(i);
                    // Maps the 0–100 progress onto the duration. For example, a duration of 600000
                    // with i = 25 seeks to 150000.
                    int seekPosition = (int)(((LivePlayerActivity) requireActivity()).player.getDuration()*i/100);

                    ((LivePlayerActivity) requireActivity()).player.seekTo(seekPosition);
                    // update the time (TextView)
                    txt_start_time.setText("" + Utils.milliSecondsToTimer(seekPosition));
                    // Polling resumes 100 ms after the seek.
                    updateProgressBar();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * At the end of a touch drag, the final progress is converted through Utils.progressToTimer
     * and the player seeks there once more.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getActivity() != null) {
            if (((LivePlayerActivity) requireActivity()).player != null) {

                // Stop updates so they do not conflict with the user's seeking
                handler.removeCallbacks(mUpdateTimeTask);

                // Check the total duration
                long totalDuration = ((LivePlayerActivity) requireActivity()).player.getDuration();

                // Convert percentage to actual milliseconds position
                int seekTo = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

                // Forward or rewind the player to that position in milliseconds
                ((LivePlayerActivity) requireActivity()).player.seekTo(seekTo);

                txt_start_time.setText("" + Utils.milliSecondsToTimer(seekTo));
                updateProgressBar();
            }
        }


    }

    /**
     * Every tick of the position poll is posted on this one handler, so removeCallbacks here stops
     * all polling.
     */
    Handler handler = new Handler();

    /**
     * Schedules the first tick after 100 ms. The runnable then reposts itself every 1000 ms.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Each tick reads duration and position, updates both time labels and the bar, then reposts
     * itself. Without an activity or player it skips the updates but still reposts.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (getActivity() != null) {
                    if (((LivePlayerActivity) requireActivity()).player != null) {

                        long totalDuration = ((LivePlayerActivity) getActivity()).player.getDuration();
                        long currentDuration = ((LivePlayerActivity) getActivity()).player.getCurrentPosition();

                        // Update txt_end_time
                        txt_end_time.setText(Utils.milliSecondsToTimer(totalDuration));

                        // Update current position
                        txt_start_time.setText(Utils.milliSecondsToTimer(currentDuration));

                        // Updating progress bar
                        int progress = (int) (Utils.getProgressPercentage(currentDuration, totalDuration));
                        seekBar.setProgress(progress);
                        // Once progress passes 98 (for example 99), polling stops and starts again
                        // only through another updateProgressBar call.
                        if (progress > 98) {
                            handler.removeCallbacks(mUpdateTimeTask);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during a tick resets the bar to 0, and polling still continues.
                seekBar.setProgress(0);
            }

            // Running this thread after 1000 milliseconds
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Clearing all callbacks keeps ticks from touching views once the dialog leaves the
        // foreground. Polling restarts only through updateProgressBar.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the handler again in case a tick was posted after onPause.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final clear so no posted tick outlives the fragment.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Must be set before any click, since onClick calls the listener directly.
     */
    public void setSelectedEventListener(SelectedEvent listener) {
        this.selectedEvent = listener;
    }

    /**
     * Must be set before showing, since focus, key and seek bar handling call the listener
     * directly.
     */
    public void setFocusedEventListener(FocusedEvent listener) {
        this.focusedEvent = listener;
    }

    /**
     * Receives the R.id of the clicked transport button, one of previous, rewind, forward or next.
     */
    public interface SelectedEvent {
        void onSelectedEvent(int value);
    }

    /**
     * Fired on button focus gain, on media rewind and fast-forward keys, and on every seek bar
     * progress change.
     */
    public interface FocusedEvent {
        void onFocusedEvent();
    }
}
