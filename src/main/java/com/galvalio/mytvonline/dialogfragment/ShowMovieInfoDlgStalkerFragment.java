/*
 * Shows a full-screen movie info and playback-control overlay above a player activity and keeps it
 * in step with that activity's player. newInstance stores the movie and two flags. onCreateView
 * binds the views, fills the text from the Movie, picks the initial focus, reads the play state
 * and starts a repeating Handler task that copies position and duration onto the seek bar and time
 * labels. Clicks, focus changes, media keys and seek bar moves either drive the player directly or
 * go to the host through SelectButtonClick and FocusedEvent. Both listeners must be set before the
 * dialog shows, and is_xc must match the host activity, because every player access casts
 * getActivity to XCMoviePlayerActivity or MoviePlayerStalkerActivity on that flag.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.MoviePlayerStalkerActivity;
import com.galvalio.mytvonline.activities.xc.XCMoviePlayerActivity;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.utils.Utils;

public class ShowMovieInfoDlgStalkerFragment extends DialogFragment implements View.OnFocusChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ImageButton image_audio, image_subtitle, image_previous, image_rewind, image_play, image_forward, image_next;
    TextView txt_name, txt_year, txt_duration, txt_rating, txt_cast, txt_director, txt_description, txt_start_time, txt_end_time;
    Movie movieInfoResponse;
    public SeekBar seekBar;
    SelectButtonClick selectButtonClick;
    private FocusedEvent focusedEvent;
    /**
     * When true, the play button gets the first focus; when false, the seek bar does.
     */
    boolean is_center_click = true;
    /**
     * Cached copy of the player's playWhenReady; it picks the play or pause icon and the direction
     * of the next play-button toggle.
     */
    boolean is_playing = false;
    /**
     * Picks the host activity type for every cast below: true means XCMoviePlayerActivity, false
     * means MoviePlayerStalkerActivity.
     */
    boolean is_xc = false;
    ImageView rewind_image, forward_image;
    /**
     * Countdown for the hide ticker: startTimer sets it to 1 and each tick lowers it, so the
     * overlay images hide once it drops below zero.
     */
    int hide_time;
    /**
     * The single Handler that runs both the progress task and the hide ticker, so
     * removeCallbacksAndMessages(null) in the lifecycle methods stops both at once.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen style lets the overlay cover the whole player instead of sitting in a
        // small centred dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * The movie and flags are kept in plain fields on the new instance and read later in
     * onCreateView, so newInstance must be used rather than the bare constructor.
     */
    public static ShowMovieInfoDlgStalkerFragment newInstance(Movie movieInfoResponse, boolean is_center_click, boolean is_xc) {
        ShowMovieInfoDlgStalkerFragment fragment = new ShowMovieInfoDlgStalkerFragment();
        fragment.movieInfoResponse = movieInfoResponse;
        fragment.is_center_click = is_center_click;
        fragment.is_xc = is_xc;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before setMovieInfo and the focus calls, since both read the view
        // fields it assigns.
        View view = inflater.inflate(R.layout.fragment_movie_info, container);
        initView(view);
        setMovieInfo();
        if (is_center_click) {
            image_play.requestFocus();
        } else {
            seekBar.requestFocus();
        }
        // Any failed cast or missing player is swallowed here, leaving is_playing false so the
        // play icon is shown.
        if (getActivity() != null) {
            try {
                if (is_xc)
                    is_playing = ((XCMoviePlayerActivity) getActivity()).player.getPlayWhenReady();
                else
                    is_playing = ((MoviePlayerStalkerActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception ex) {
            }
        }
        if (is_playing)
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
        else
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
        // Removing any pending progress task first keeps a second update loop from starting
        // alongside one already queued.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        // Media keys reach the dialog window rather than the activity while it shows, so they are
        // handled here; only ACTION_DOWN acts, so one key press toggles or seeks once.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Play/pause reads playWhenReady from the player itself instead of is_playing, so
                // it flips the real state and sets the icon to the action now available.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (is_xc) {
                        if (((XCMoviePlayerActivity) requireActivity()).player != null) {
                            if (((XCMoviePlayerActivity) requireActivity()).player.getPlayWhenReady()) {
                                ((XCMoviePlayerActivity) requireActivity()).player.setPlayWhenReady(false);
                                image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                            } else {
                                ((XCMoviePlayerActivity) requireActivity()).player.setPlayWhenReady(true);
                                image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                            }
                        }
                    } else {
                        if (((MoviePlayerStalkerActivity) requireActivity()).player != null) {
                            if (((MoviePlayerStalkerActivity) requireActivity()).player.getPlayWhenReady()) {
                                ((MoviePlayerStalkerActivity) requireActivity()).player.setPlayWhenReady(false);
                                image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                            } else {
                                ((MoviePlayerStalkerActivity) requireActivity()).player.setPlayWhenReady(true);
                                image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                            }
                        }
                    }
                    // Each handled key notifies the host through FocusedEvent; focusedEvent must
                    // be set, as it is called without a null check.
                    focusedEvent.onFocusedEvent();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (is_xc) {
                        if (((XCMoviePlayerActivity) requireActivity()).player != null) {
                            ((XCMoviePlayerActivity) getActivity()).seekRewind();
                            if (forward_image.getVisibility() == View.VISIBLE)
                                forward_image.setVisibility(View.GONE);
                            rewind_image.setVisibility(View.GONE);
                            updateTimer();
                        }
                    } else {
                        if (((MoviePlayerStalkerActivity) requireActivity()).player != null) {
                            ((MoviePlayerStalkerActivity) getActivity()).seekRewind();
                            if (forward_image.getVisibility() == View.VISIBLE)
                                forward_image.setVisibility(View.GONE);
                            rewind_image.setVisibility(View.GONE);
                            updateTimer();
                        }
                    }
                    focusedEvent.onFocusedEvent();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (is_xc) {
                        if (((XCMoviePlayerActivity) getActivity()).player != null) {
                            ((XCMoviePlayerActivity) getActivity()).seekForward();
                            if (rewind_image.getVisibility() == View.VISIBLE)
                                rewind_image.setVisibility(View.GONE);
                            forward_image.setVisibility(View.GONE);
                            updateTimer();
                        }
                    } else {
                        if (((MoviePlayerStalkerActivity) getActivity()).player != null) {
                            ((MoviePlayerStalkerActivity) getActivity()).seekForward();
                            if (rewind_image.getVisibility() == View.VISIBLE)
                                rewind_image.setVisibility(View.GONE);
                            forward_image.setVisibility(View.GONE);
                            updateTimer();
                        }
                    }
                    focusedEvent.onFocusedEvent();
                    return true;
                }
            }
            // Returning false for every other key or action leaves it to the dialog's default
            // handling.
            return false;
        });
        return view;
    }

    /**
     * The first update runs 100 ms after scheduling; the task then reposts itself every 1000 ms.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Copies duration, position and progress from the host player to the labels and seek bar once
     * per run. When the activity or player is missing it does nothing but still reposts, so
     * updates start as soon as a player appears.
     */
    Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (is_xc) {
                    if (getActivity() == null || ((XCMoviePlayerActivity) requireActivity()).player == null) {
                    } else {
                        long totalDuration = ((XCMoviePlayerActivity) getActivity()).player.getDuration();
                        long currentDuration = ((XCMoviePlayerActivity) getActivity()).player.getCurrentPosition();
                        txt_end_time.setText("" + Utils.milliSecondsToTimer(totalDuration));
                        txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));
                        // Utils turns position and total duration into the seek bar value on the 0
                        // to 100 scale set in initView.
                        int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                        seekBar.setProgress(progress);
                        // Above 98 the loop stops and returns without reposting; clicking rewind,
                        // forward or moving the seek bar restarts it through updateProgressBar.
                        if (progress > 98) {
                            handler.removeCallbacks(mUpdateTimeTask);
                            return;
                        }
                    }
                } else {
                    if (getActivity() == null || ((MoviePlayerStalkerActivity) requireActivity()).player == null) {
                    } else {
                        long totalDuration = ((MoviePlayerStalkerActivity) getActivity()).player.getDuration();
                        long currentDuration = ((MoviePlayerStalkerActivity) getActivity()).player.getCurrentPosition();
                        txt_end_time.setText("" + Utils.milliSecondsToTimer(totalDuration));
                        txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));
                        int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                        seekBar.setProgress(progress);
                        if (progress > 98) {
                            handler.removeCallbacks(mUpdateTimeTask);
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                // On any failure, such as a failed cast, the bar resets to 0 and the loop carries
                // on to the repost below.
                seekBar.setProgress(0);
            }
            // Reposting the same Runnable keeps the once-per-second refresh going until it is
            // removed or progress passes 98.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Holds the current hide ticker so updateTimer can cancel a pending one before startTimer
     * builds a new one.
     */
    Runnable hide_Ticker;

    /**
     * Cancelling the pending tick before restarting means repeated rewind or forward actions
     * restart the countdown rather than running several at once.
     */
    private void updateTimer() {
        handler.removeCallbacks(hide_Ticker);
        startTimer();
    }

    /**
     * Sets hide_time to 1 and runs the first tick at once. Trace: tick 1 sees 1, lowers it to 0
     * and posts a tick one second later; tick 2 sees 0, lowers it to -1 and posts again; tick 3
     * sees -1 and hides any visible rewind or forward image. The images go about two seconds after
     * the last call.
     */
    private void startTimer() {
        hide_time = 1;
        hide_Ticker = () -> {
            if (hide_time < 0) {
                if (rewind_image.getVisibility() == View.VISIBLE) rewind_image.setVisibility(View.GONE);
                if (forward_image.getVisibility() == View.VISIBLE) forward_image.setVisibility(View.GONE);
                return;
            }
            startHideTimer();
        };
        hide_Ticker.run();
    }

    /**
     * Posts with postAtTime on the uptimeMillis clock, which Handler uses for scheduling, so the
     * next tick runs one second after this one.
     */
    private void startHideTimer() {
        hide_time--;
        long newTime = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hide_Ticker, newTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing every pending callback and message stops the progress loop and the hide ticker
        // from touching the views once the dialog leaves the foreground.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeated in onStop and onDestroy so nothing stays queued on the Handler however the
        // fragment is torn down.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fills the labels from movieInfoResponse, which must be non-null, since its getters are
     * called directly.
     */
    private void setMovieInfo() {
        txt_name.setText(movieInfoResponse.getName());
        txt_year.setText(movieInfoResponse.getYear());
        // The time field is read as whole seconds and shown as whole minutes with integer
        // division: "5400" gives 90min and "5430" also gives 90min. A value that is not a number
        // leaves the label as the layout set it.
        if (movieInfoResponse.getTime() != null && !movieInfoResponse.getTime().isEmpty()) {
            try {
                txt_duration.setText(Integer.parseInt(movieInfoResponse.getTime()) / 60 + "min");
            } catch (Exception dd) {
            }
        }
        txt_description.setText("N/A");
        txt_cast.setText(movieInfoResponse.getActors());
        txt_director.setText(movieInfoResponse.getDirector());
        txt_description.setText(movieInfoResponse.getDescription());
        txt_rating.setText(movieInfoResponse.getRate());
    }

    /**
     * Every control button gets this fragment as both focus and click listener, so onFocusChange
     * and onClick tell them apart by view id.
     */
    private void initView(View view) {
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
        // A maximum of 100 makes each seek bar value a percent of the duration, which the seek
        // code below relies on.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocused) {
        switch (view.getId()) {
            case R.id.image_audio:
                if (hasFocused) {
                    focusedEvent.onFocusedEvent();
                    image_audio.setBackgroundResource(R.drawable.circle_white);
                    image_audio.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_audio.setBackgroundResource(R.color.trans_parent);
                    image_audio.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_forward:
                if (hasFocused) {
                    focusedEvent.onFocusedEvent();
                    image_forward.setBackgroundResource(R.drawable.circle_white);
                    image_forward.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_forward.setBackgroundResource(R.color.trans_parent);
                    image_forward.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_next:
                if (hasFocused) {
                    focusedEvent.onFocusedEvent();
                    image_next.setBackgroundResource(R.drawable.circle_white);
                    image_next.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_next.setBackgroundResource(R.color.trans_parent);
                    image_next.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_play:
                if (hasFocused) {
                    focusedEvent.onFocusedEvent();
                    image_play.setBackgroundResource(R.drawable.circle_white);
                    image_play.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_play.setBackgroundResource(R.color.trans_parent);
                    image_play.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_previous:
                if (hasFocused) {
                    focusedEvent.onFocusedEvent();
                    image_previous.setBackgroundResource(R.drawable.circle_white);
                    image_previous.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_previous.setBackgroundResource(R.color.trans_parent);
                    image_previous.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_rewind:
                if (hasFocused) {
                    focusedEvent.onFocusedEvent();
                    image_rewind.setBackgroundResource(R.drawable.circle_white);
                    image_rewind.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_rewind.setBackgroundResource(R.color.trans_parent);
                    image_rewind.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            case R.id.image_subtitle:
                if (hasFocused) {
                    focusedEvent.onFocusedEvent();
                    image_subtitle.setBackgroundResource(R.drawable.circle_white);
                    image_subtitle.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_subtitle.setBackgroundResource(R.color.trans_parent);
                    image_subtitle.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Forward hides the seek images, restarts the hide ticker and restarts the progress
            // loop, which may have stopped past 98, then passes the id to the host listener.
            case R.id.image_forward:
                if (rewind_image.getVisibility() == View.VISIBLE)
                    rewind_image.setVisibility(View.GONE);
                forward_image.setVisibility(View.GONE);
                updateTimer();
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                selectButtonClick.onButtonClick(v.getId());
                break;
            case R.id.image_play:
                // Reads playWhenReady fresh on each click so the toggle stays correct after
                // play/pause keys, which change the player without updating is_playing. If the
                // read throws, the last cached value is used.
                try {
                    if (is_xc)
                        is_playing = ((XCMoviePlayerActivity) requireActivity()).player.getPlayWhenReady();
                    else
                        is_playing = ((MoviePlayerStalkerActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception ex) {
                }
                // The icon shows the action now available: pausing shows the play icon and
                // resuming shows the pause icon.
                if (is_playing) {
                    if (is_xc) {
                        if (((XCMoviePlayerActivity) requireActivity()).player != null) {
                            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                            ((XCMoviePlayerActivity) requireActivity()).player.setPlayWhenReady(false);
                        }
                    } else {
                        if (((MoviePlayerStalkerActivity) requireActivity()).player != null) {
                            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                            ((MoviePlayerStalkerActivity) requireActivity()).player.setPlayWhenReady(false);
                        }
                    }
                } else {
                    if (is_xc) {
                        if (((XCMoviePlayerActivity) requireActivity()).player != null) {
                            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                            ((XCMoviePlayerActivity) requireActivity()).player.setPlayWhenReady(true);
                        }
                    } else {
                        if (((MoviePlayerStalkerActivity) requireActivity()).player != null) {
                            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                            ((MoviePlayerStalkerActivity) requireActivity()).player.setPlayWhenReady(true);
                        }
                    }
                }
                break;
            // Rewind does the same steps as forward, with the roles of the two seek images
            // swapped.
            case R.id.image_rewind:
                if (forward_image.getVisibility() == View.VISIBLE)
                    forward_image.setVisibility(View.GONE);
                rewind_image.setVisibility(View.GONE);
                updateTimer();
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                selectButtonClick.onButtonClick(v.getId());
                break;
            // These buttons have no local behaviour; the host listener acts on the view id.
            case R.id.image_audio:
            case R.id.image_next:
            case R.id.image_previous:
            case R.id.image_subtitle:
                selectButtonClick.onButtonClick(v.getId());
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        focusedEvent.onFocusedEvent();
        if (is_xc) {
            if (getActivity() != null && ((XCMoviePlayerActivity) getActivity()).player != null && fromUser) {
                // The update loop is paused while seeking so it cannot write an older position
                // back onto the bar, then restarted by updateProgressBar.
                handler.removeCallbacks(mUpdateTimeTask);
                seekBar.setProgress(progress);
                // The percent becomes milliseconds in long arithmetic before the int cast: a
                // 5,400,000 ms movie at progress 25 gives 5,400,000 * 25 / 100 = 1,350,000 ms.
                int currentPosition = (int) ((((XCMoviePlayerActivity) requireActivity()).player.getDuration() * progress) / 100);
                ((XCMoviePlayerActivity) requireActivity()).player.seekTo(currentPosition);
                txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
                updateProgressBar();
            }
        } else {
            if (getActivity() != null && ((MoviePlayerStalkerActivity) getActivity()).player != null && fromUser) {
                handler.removeCallbacks(mUpdateTimeTask);
                seekBar.setProgress(progress);
                int currentPosition = (int) ((((MoviePlayerStalkerActivity) requireActivity()).player.getDuration() * progress) / 100);
                ((MoviePlayerStalkerActivity) requireActivity()).player.seekTo(currentPosition);
                txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
                updateProgressBar();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (is_xc) {
            if (getActivity() == null || ((XCMoviePlayerActivity) requireActivity()).player == null) {
            } else {
                handler.removeCallbacks(mUpdateTimeTask);
                long totalDuration = ((XCMoviePlayerActivity) requireActivity()).player.getDuration();
                int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
                ((XCMoviePlayerActivity) requireActivity()).player.seekTo(currentPosition);
                txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
                updateProgressBar();
            }
        } else {
            if (getActivity() == null || ((MoviePlayerStalkerActivity) requireActivity()).player == null) {
            } else {
                handler.removeCallbacks(mUpdateTimeTask);
                long totalDuration = ((MoviePlayerStalkerActivity) requireActivity()).player.getDuration();
                int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
                ((MoviePlayerStalkerActivity) requireActivity()).player.seekTo(currentPosition);
                txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
                updateProgressBar();
            }
        }
    }

    /**
     * Must be set before any button click, since onClick calls selectButtonClick without a null
     * check.
     */
    public void setOnSelectButtonClick(SelectButtonClick selectButtonClick) {
        this.selectButtonClick = selectButtonClick;
    }

    /**
     * Must be set before the dialog gets focus, keys or seek bar changes, since all of them call
     * focusedEvent directly.
     */
    public void setFocusedEventListener(FocusedEvent focusedEventListener) {
        this.focusedEvent = focusedEventListener;
    }

    /**
     * Receives the clicked button's view id, such as R.id.image_next.
     */
    public interface SelectButtonClick {
        void onButtonClick(int action);
    }

    /**
     * Called with no arguments whenever a control gains focus, a media key is handled or the seek
     * bar value changes.
     */
    public interface FocusedEvent {
        void onFocusedEvent();
    }
}
