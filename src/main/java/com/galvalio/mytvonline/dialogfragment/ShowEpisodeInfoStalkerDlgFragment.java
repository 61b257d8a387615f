/*
 * Shows a full-screen overlay above a series playing in SeriesStalkerPlayActivity, with series
 * details, a seek bar, transport buttons and a horizontal episode list. The host passes data
 * through newInstance and registers SelectButtonClick and FocusedEvent before the view is built,
 * because focus changes during onCreateView already call FocusedEvent. D-pad up and down move a
 * three-step FocusStatus from the seek bar to the buttons to the episode list, and the list step
 * also moves a layout guideline. One Handler runs two things: a loop that copies the player
 * position into the seek bar and time labels once a second, and a short ticker that hides
 * rewind_image and forward_image. Pause, stop and destroy clear both.
 */
package com.galvalio.mytvonline.dialogfragment;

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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.SeriesStalkerPlayActivity;
import com.galvalio.mytvonline.adapter.EpisodeStalkerAdapter;
import com.galvalio.mytvonline.apps.FocusStatus;
import com.galvalio.mytvonline.fragment.CustomHlistView;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.TMDBEpisodes;
import com.galvalio.mytvonline.utils.Utils;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

public class ShowEpisodeInfoStalkerDlgFragment extends DialogFragment implements View.OnFocusChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Episode numbers passed to EpisodeStalkerAdapter together with tmdbEpisodesList and
     * image_url.
     */
    List<Integer> episodeList;
    /**
     * Position the dialog opens on; it is also reselected each time D-pad down enters the episode
     * list.
     */
    int episode_pos;
    CustomHlistView episode_list;
    /**
     * When true, the dialog opens with focus on the play button (FocusStatus.second); otherwise it
     * opens on the seek bar (FocusStatus.first).
     */
    boolean is_center_click = false;

    ConstraintLayout main_lay;
    ImageView rewind_image, forward_image;

    ImageButton image_audio, image_subtitle, image_previous, image_rewind, image_play, image_forward, image_next;

    TextView txt_name, txt_year, txt_duration, txt_rating, txt_cast, txt_director, txt_description;

    String image_url;
    List<TMDBEpisodes> tmdbEpisodesList;
    boolean is_item_click = false;
    EpisodeStalkerAdapter episodeAdapter;
    Movie current_series;
    public SeekBar seekBar;
    TextView txt_start_time, txt_end_time;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so both
     * runnables below run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Last play state read from the player; the play button uses it to choose between pausing and
     * resuming.
     */
    boolean is_playing = false;


    public interface SelectButtonClick {
        /**
         * button_id holds a list position when is_item_click is true, and a view id such as
         * R.id.image_next when it is false.
         */
        void onButtonClick(final int button_id, final boolean is_item_click);
    }

    SelectButtonClick selectButtonClick;

    public interface FocusedEvent {
        /**
         * Called on list selection, button focus, seek bar changes and media rewind or fast
         * forward keys.
         */
        void onFocusedEvent();
    }

    FocusedEvent focusedEvent;

    //focus status
    private FocusStatus focusStatus = FocusStatus.first;

    public FocusStatus getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(FocusStatus focusStatus) {
        this.focusStatus = focusStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme before the dialog window is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * The arguments go straight into fields and not into a Bundle, so the host must create each
     * dialog through this method.
     */
    public static ShowEpisodeInfoStalkerDlgFragment newInstance(List<Integer> episodeList, List<TMDBEpisodes> tmdbEpisodesList,
                                                                Movie current_series,
                                                                int episode_pos, boolean is_center_click, String imge_url) {
        final ShowEpisodeInfoStalkerDlgFragment dialog = new ShowEpisodeInfoStalkerDlgFragment();
        dialog.episodeList = episodeList;
        dialog.episode_pos = episode_pos;
        dialog.is_center_click = is_center_click;
        dialog.image_url = imge_url;
        dialog.current_series = current_series;
        dialog.tmdbEpisodesList = tmdbEpisodesList;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series_info, container);
        initView(view);

        // The adapter can only be built after initView, which looks up episode_list from the
        // inflated layout.
        episodeAdapter = new EpisodeStalkerAdapter(getContext(), episodeList, tmdbEpisodesList, image_url);
        episode_list.setAdapter(episodeAdapter);
        // Clicking an episode marks it in the adapter and reports its position with is_item_click
        // true.
        episode_list.setOnItemClickListener((parent, view1, position, id) -> {
            is_item_click = true;
            episodeAdapter.selectItem(position);
            selectButtonClick.onButtonClick(position, true);
        });

        episode_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on every selection change, including the setSelection call made when D-pad
                // down moves focus into the list.
                focusedEvent.onFocusedEvent();
                setEpisodeInfo(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Fills the detail text before focus is requested, so the overlay opens with content.
        setEpisodeInfo(episode_pos);
        if (is_center_click) {
            setFocusStatus(FocusStatus.second);
            image_play.requestFocus();
        } else {
            setFocusStatus(FocusStatus.first);
            seekBar.requestFocus();
        }
        // Reads the player's current state so the play icon matches it; if the read throws,
        // is_playing stays false and the play icon is shown.
        if (getActivity() != null) {
            try {
                is_playing = ((SeriesStalkerPlayActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception e) {

            }
        }

        if (is_playing) {
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
        } else {
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
        }

        // Removes any pending update before starting one, so only one progress loop is ever
        // queued.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();

        // Handles key-down only; returning false lets the dialog's default focus search move
        // focus.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        switch (getFocusStatus()) {
                            // From the buttons, D-pad up only records the seek bar step and is not
                            // consumed, so default navigation moves focus up.
                            case second:
                                setFocusStatus(FocusStatus.first);
                                break;
                            // From the episode list, D-pad up returns to the play button and
                            // restores the 0.90 guideline.
                            case third:
                                setFocusStatus(FocusStatus.second);
                                image_play.requestFocus();
                                setFull(false);
                                return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        switch (getFocusStatus()) {
                            // From the seek bar, D-pad down jumps to the play button whatever
                            // button lies directly below.
                            case first:
                                setFocusStatus(FocusStatus.second);
                                image_play.requestFocus();
                                return true;
                            // Entering the list sets the guideline to 0.70 and reselects
                            // episode_pos, in the adapter and as the list selection, before focus
                            // moves there.
                            case second:
                                setFocusStatus(FocusStatus.third);
                                setFull(true);
                                episode_list.setSelection(episode_pos);
                                episodeAdapter.selectItem(episode_pos);
                                episode_list.requestFocus();
                                return true;
                        }
                        break;
                    // Flips playWhenReady and the icon together. The key is consumed even when the
                    // player is null.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (((SeriesStalkerPlayActivity) requireActivity()).player != null) {
                            if (((SeriesStalkerPlayActivity) requireActivity()).player.getPlayWhenReady()) {
                                ((SeriesStalkerPlayActivity) requireActivity()).player.setPlayWhenReady(false);
                                image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                            } else {
                                ((SeriesStalkerPlayActivity) requireActivity()).player.setPlayWhenReady(true);
                                image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                            }
                        }
                        return true;
                    // Hides both indicator images, asks the activity to seek back, then restarts
                    // the hide ticker.
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        if (((SeriesStalkerPlayActivity) requireActivity()).player != null) {
                            ((SeriesStalkerPlayActivity) getActivity()).seekRewind();
                            if (forward_image.getVisibility() == View.VISIBLE) {
                                forward_image.setVisibility(View.GONE);
                            }
                            rewind_image.setVisibility(View.GONE);
                            updateTimer();
                        }
                        focusedEvent.onFocusedEvent();
                        return true;

                    // Same as rewind except the ticker is restarted before the activity seeks
                    // forward.
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        if (((SeriesStalkerPlayActivity) getActivity()).player != null) {
                            if (rewind_image.getVisibility() == View.VISIBLE) {
                                rewind_image.setVisibility(View.GONE);
                            }
                            forward_image.setVisibility(View.GONE);
                            updateTimer();
                            ((SeriesStalkerPlayActivity) getActivity()).seekForward();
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
     * Cancels a pending tick first so repeated presses restart the countdown instead of running
     * two.
     */
    private void updateTimer() {
        handler.removeCallbacks(hide_Ticker);
        startTimer();
    }

    /**
     * Countdown in ticks of about one second; it reaches below zero after two reposts.
     */
    int hide_time;
    Runnable hide_Ticker;

    /**
     * Trace: run with hide_time 1 reposts and leaves 0; one second later 0 reposts and leaves -1;
     * one second after that -1 is below zero and visible images are hidden, about two seconds in
     * total.
     */
    private void startTimer() {
        hide_time = 1;
        hide_Ticker = () -> {
            if (hide_time < 0) {
                if (rewind_image.getVisibility() == View.VISIBLE) {
                    rewind_image.setVisibility(View.GONE);
                }

                if (forward_image.getVisibility() == View.VISIBLE) {
                    forward_image.setVisibility(View.GONE);
                }

            } else {
                startHideTimer();
            }
        };

        hide_Ticker.run();
    }

    /**
     * postAtTime with uptimeMillis plus 1000 schedules the ticker one second from now on the
     * uptime clock that Handler uses.
     */
    private void startHideTimer() {
        hide_time--;
        long now = SystemClock.uptimeMillis();
        long next = now + 1000;
        handler.postAtTime(hide_Ticker, next);
    }

    /**
     * The first update runs after 100 ms and later ones every 1000 ms. Callers remove
     * mUpdateTimeTask before this to avoid doubled loops.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Shows the player's duration and position as text and as a 0 to 100 percentage on the seek
     * bar, then schedules itself again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (getActivity() != null && ((SeriesStalkerPlayActivity) requireActivity()).player != null) {
                    long duration = ((SeriesStalkerPlayActivity) getActivity()).player.getDuration();
                    long currentDuration = ((SeriesStalkerPlayActivity) getActivity()).player.getCurrentPosition();
                    txt_end_time.setText("" + Utils.milliSecondsToTimer(duration));
                    txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                    int progress = Utils.getProgressPercentage(currentDuration, duration);

                    seekBar.setProgress(progress);

                    // Above 98 percent the loop stops. It only runs again when a seek or a rewind
                    // or forward button calls updateProgressBar.
                    if (progress > 98) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception ex) {
                // Any failure in reading or formatting resets the bar to 0, and the loop continues
                // on the next tick.
                seekBar.setProgress(0);
            }
            handler.postDelayed(this, 1000);

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Removing every callback and message stops both the progress loop and the hide ticker
        // while the dialog is not in the foreground.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clones the current constraints so only guideline4 changes. 0.70 is used while the episode
     * list has focus and 0.90 otherwise.
     */
    private void setFull(boolean status) {
        if (status) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(main_lay);
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.70f);
            constraintSet.applyTo(main_lay);
        } else {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(main_lay);
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.90f);
            constraintSet.applyTo(main_lay);

        }
    }

    /**
     * All seven buttons share this fragment's focus and click handlers. rewind_image and
     * forward_image only display state and get no listeners.
     */
    private void initView(View view) {
        main_lay = view.findViewById(R.id.main_lay);
        episode_list = view.findViewById(R.id.episode_list);

        image_previous = view.findViewById(R.id.image_previous);
        image_rewind = view.findViewById(R.id.image_rewind);
        image_play = view.findViewById(R.id.image_play);
        image_forward = view.findViewById(R.id.image_forward);
        image_next = view.findViewById(R.id.image_next);
        image_audio = view.findViewById(R.id.image_audio);
        image_subtitle = view.findViewById(R.id.image_subtitle);
        image_audio.setOnFocusChangeListener(this);
        image_subtitle.setOnFocusChangeListener(this);
        image_previous.setOnFocusChangeListener(this);
        image_rewind.setOnFocusChangeListener(this);
        image_play.setOnFocusChangeListener(this);
        image_forward.setOnFocusChangeListener(this);
        image_next.setOnFocusChangeListener(this);
        image_previous.setOnClickListener(this);
        image_rewind.setOnClickListener(this);
        image_play.setOnClickListener(this);
        image_forward.setOnClickListener(this);
        image_next.setOnClickListener(this);
        image_audio.setOnClickListener(this);
        image_subtitle.setOnClickListener(this);

        rewind_image = view.findViewById(R.id.rewind_image);
        forward_image = view.findViewById(R.id.forward_image);

        txt_name = view.findViewById(R.id.txt_name);
        txt_year = view.findViewById(R.id.txt_year);
        txt_duration = view.findViewById(R.id.txt_duration);
        txt_rating = view.findViewById(R.id.txt_rating);
        txt_cast = view.findViewById(R.id.txt_cast);
        txt_director = view.findViewById(R.id.txt_director);
        txt_description = view.findViewById(R.id.txt_description);
        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_end_time = view.findViewById(R.id.txt_end_time);
        seekBar = view.findViewById(R.id.seekBar);
        // A max of 100 matches the percentages that the update loop and onProgressChanged use.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Every text comes from current_series, so the details stay the same whichever episode is
     * selected.
     */
    private void setEpisodeInfo(int position) {
        txt_name.setText(current_series.getName());
        txt_year.setText(current_series.getYear());
        txt_rating.setText(String.valueOf(current_series.getRate()));
        txt_description.setText(current_series.getDescription());
        txt_cast.setText(current_series.getActors());
        txt_director.setText(current_series.getDirector());
    }

    /**
     * Next, previous, audio and subtitle are only forwarded to the host. Rewind and forward also
     * hide the indicators, restart the ticker and restart the progress loop before forwarding.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_next:
            case R.id.image_audio:
            case R.id.image_subtitle:
            case R.id.image_previous:
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            case R.id.image_rewind:
                if (forward_image.getVisibility() == View.VISIBLE) {
                    forward_image.setVisibility(View.GONE);
                }
                rewind_image.setVisibility(View.GONE);
                updateTimer();
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            case R.id.image_forward:
                if (rewind_image.getVisibility() == View.VISIBLE) {
                    rewind_image.setVisibility(View.GONE);
                }
                forward_image.setVisibility(View.GONE);
                updateTimer();
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                selectButtonClick.onButtonClick(v.getId(), false);

                break;
            // The play state is read again here; if the read throws, the last known is_playing
            // decides whether to pause or resume.
            case R.id.image_play:
                try {
                    is_playing = ((SeriesStalkerPlayActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception e) {

                }
                if (is_playing) {
                    if (((SeriesStalkerPlayActivity) requireActivity()).player != null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                        ((SeriesStalkerPlayActivity) requireActivity()).player.setPlayWhenReady(false);
                    }
                } else {
                    if (((SeriesStalkerPlayActivity) requireActivity()).player != null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                        ((SeriesStalkerPlayActivity) requireActivity()).player.setPlayWhenReady(true);
                    }

                }
                break;
        }
    }

    /**
     * A focused button gets a white circle background and a black tint. When it loses focus, the
     * background becomes transparent and the tint white. Only gaining focus notifies FocusedEvent.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.image_audio:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_audio.setBackgroundResource(R.drawable.circle_white);
                    image_audio.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_audio.setBackgroundResource(R.color.trans_parent);
                    image_audio.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_subtitle:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_subtitle.setBackgroundResource(R.drawable.circle_white);
                    image_subtitle.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_subtitle.setBackgroundResource(R.color.trans_parent);
                    image_subtitle.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_previous:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_previous.setBackgroundResource(R.drawable.circle_white);
                    image_previous.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_previous.setBackgroundResource(R.color.trans_parent);
                    image_previous.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_rewind:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_rewind.setBackgroundResource(R.drawable.circle_white);
                    image_rewind.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_rewind.setBackgroundResource(R.color.trans_parent);
                    image_rewind.setColorFilter(Color.argb(255, 255, 255, 255));


                }
                break;
            case R.id.image_play:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_play.setBackgroundResource(R.drawable.circle_white);
                    image_play.setColorFilter(Color.argb(255, 0, 0, 0));

                } else {
                    image_play.setBackgroundResource(R.color.trans_parent);
                    image_play.setColorFilter(Color.argb(255, 255, 255, 255));
                }

                break;
            case R.id.image_forward:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_forward.setBackgroundResource(R.drawable.circle_white);
                    image_forward.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_forward.setBackgroundResource(R.color.trans_parent);
                    image_forward.setColorFilter(Color.argb(255, 255, 255, 255));


                }
                break;
            case R.id.image_next:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_next.setBackgroundResource(R.drawable.circle_white);
                    image_next.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_next.setBackgroundResource(R.color.trans_parent);
                    image_next.setColorFilter(Color.argb(255, 255, 255, 255));

                }
                break;
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Calls FocusedEvent on every change, including those the update loop causes with setProgress,
     * but only changes made by the user trigger a seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        focusedEvent.onFocusedEvent();
        if (getActivity() != null && ((SeriesStalkerPlayActivity) getActivity()).player != null) {
            if (fromUser) {
                handler.removeCallbacks(mUpdateTimeTask);
                seekBar.setProgress(progress);
                // The progress value is an int and the duration a long, so the product is computed
                // as a long. For example, 50 percent of a 3,600,000 ms duration gives 1,800,000 ms
                // before the cast to int.
                int currentPosition = (int) (((progress * ((SeriesStalkerPlayActivity) requireActivity()).player.getDuration()) / 100));
                (((SeriesStalkerPlayActivity) requireActivity()).player).seekTo(currentPosition);
                txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
                updateProgressBar();
            }
        }
    }


    /**
     * Seeks again from the bar's final value using Utils.progressToTimer, then restarts the update
     * loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getActivity() != null && ((SeriesStalkerPlayActivity) requireActivity()).player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = ((SeriesStalkerPlayActivity) requireActivity()).player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
            (((SeriesStalkerPlayActivity) requireActivity()).player).seekTo(currentPosition);
            txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
            updateProgressBar();

        }

    }

    /**
     * Set this before the dialog is shown, because list and button clicks call it without a null
     * check.
     */
    public void setOnSelectButtonClick(SelectButtonClick selectButtonClick) {
        this.selectButtonClick = selectButtonClick;
    }

    /**
     * Set this before the dialog is shown, because focus and seek bar events during onCreateView
     * call it without a null check.
     */
    public void setFocusedEventListener(FocusedEvent focusedEvent) {
        this.focusedEvent = focusedEvent;
    }

}
