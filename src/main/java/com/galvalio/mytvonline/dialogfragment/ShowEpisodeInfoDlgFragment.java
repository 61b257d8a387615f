/*
 * Shows a full-screen dialog over the series player with the series details, a seek bar, transport
 * buttons and a horizontal episode list, and drives the player owned by the hosting
 * XCSeriesPlayActivity. newInstance hands in the episodes, the series and the starting episode
 * position. onCreateView then builds the views, wires the listeners, sets the first focus and
 * starts a polling loop that copies the player position into the seek bar and time labels. A key
 * listener moves focus between three rows: the seek bar, the buttons and the episode list. Choices
 * the dialog does not handle itself go out through SelectButtonClick, while focus, selection and
 * seek changes are reported through FocusedEvent. One Handler runs both the progress loop and the
 * indicator-hiding timer, and its callbacks are dropped on pause, stop and destroy.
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
import com.galvalio.mytvonline.activities.xc.XCSeriesPlayActivity;
import com.galvalio.mytvonline.adapter.EpisodeXCAdapter;
import com.galvalio.mytvonline.apps.FocusStatus;
import com.galvalio.mytvonline.fragment.CustomHlistView;
import com.galvalio.mytvonline.models.EpisodeModel;
import com.galvalio.mytvonline.models.SeriesModel;
import com.galvalio.mytvonline.utils.Utils;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

/**
 * The host must call setOnSelectButtonClick and setFocusedEventListener before the dialog is
 * shown. Requesting focus in onCreateView fires onFocusChange, and selecting in the list fires
 * onItemSelected, and both of these call the listeners without a null check.
 */
public class ShowEpisodeInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ConstraintLayout main_lay;
    CustomHlistView episode_list;
    ImageButton image_previous, image_rewind, image_play, image_forward, image_next, image_audio, image_subtitle;
    ImageView rewind_image, forward_image;
    TextView txt_name, txt_year, txt_duration, txt_rating, txt_cast, txt_director, txt_description, txt_start_time, txt_end_time;
    public SeekBar seekBar;

    List<EpisodeModel> episodeList;
    EpisodeXCAdapter episodeAdapter;

    /**
     * Index into episodeList of the episode that is current when the dialog opens. The DPAD-down
     * move into the list selects and highlights this index.
     */
    int episode_pos;
    /**
     * is_center_click picks the first focus: the play button when true, the seek bar when false.
     * is_playing caches the player's playWhenReady so the play icon can be chosen.
     */
    boolean is_center_click = false, is_item_click = false, is_playing = false;
    SelectButtonClick selectButtonClick;
    FocusedEvent focusedEvent;

    String image_url;
    SeriesModel current_series;

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the fragment.
     * Both mUpdateTimeTask and hide_Ticker run on it.
     */
    Handler handler = new Handler();
    /**
     * Ticks left before the rewind and forward indicators are hidden. startTimer sets it and
     * startHideTimer counts it down.
     */
    int hide_time;
    Runnable hide_Ticker;
    /**
     * Records which focus row is active. The key listener reads it to decide where DPAD up and
     * down go, because the views themselves do not report this.
     */
    private FocusStatus focusStatus = FocusStatus.first;
    public FocusStatus getFocusStatus() {
        return focusStatus;
    }
    public void setFocusStatus(FocusStatus status) {
        focusStatus = status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Stores the arguments straight into fields rather than in a Bundle. The instance must
     * therefore be filled here before it is shown.
     */
    public static ShowEpisodeInfoDlgFragment newInstance(List<EpisodeModel> episodeList, SeriesModel current_series, int episode_pos, boolean is_center_click, String image_url) {
        final ShowEpisodeInfoDlgFragment f = new ShowEpisodeInfoDlgFragment();
        f.episodeList = episodeList;
        f.episode_pos = episode_pos;
        f.is_center_click = is_center_click;
        f.image_url = image_url;
        f.current_series = current_series;

        return f;
    }

    public ShowEpisodeInfoDlgFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_series_info, container);

        initView(rootView);

        // The adapter gets the same list reference and the image URL. Later calls to selectItem
        // mark an entry by its position.
        episodeAdapter = new EpisodeXCAdapter(getContext(), episodeList, image_url);
        episode_list.setAdapter(episodeAdapter);

        // An item click sends the list position, not a view id, to onButtonClick with is_click
        // true. This flag is how the receiver tells the position apart from the button ids sent by
        // onClick, which always pass false.
        episode_list.setOnItemClickListener((parent, view, position, id) -> {
            is_item_click = true;

            episodeAdapter.selectItem(position);
            selectButtonClick.onButtonClick(position, true);
        });

        // Moving the list selection reports activity to the host and refreshes the detail texts.
        // setEpisodeInfo reads only current_series, so the texts shown do not depend on the
        // position.
        episode_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                focusedEvent.onFocusedEvent();
                setEpisodeInfo(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setEpisodeInfo(episode_pos);


        // Sets focusStatus to match the view that receives focus. If they disagreed, the next DPAD
        // press would jump to the wrong row.
        if (is_center_click) {
            setFocusStatus(FocusStatus.second);
            image_play.requestFocus();
        } else {
            setFocusStatus(FocusStatus.first);
            seekBar.requestFocus();
        }

        // Any failure is swallowed, for example a host that is not an XCSeriesPlayActivity or a
        // null player. In that case is_playing keeps its earlier value, which is false on a first
        // show.
        if(getActivity() != null) {
            try {
                is_playing = ((XCSeriesPlayActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception ex) {}
        }

        if (is_playing) {
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
        } else {
            image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
        }

        // Removes any queued run before posting, so only one progress chain is ever active. The
        // first update comes after 100 ms and later ones every second.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();

        // Up/down moves focus between the seek bar (first), the control buttons (second) and the episode list (third)
        this.getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so each press acts once and not again on release. Keys
            // that are not handled return false and keep their default focus behaviour.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        switch (getFocusStatus()) {
                            // Up from the buttons only resets the status and does not consume the
                            // key. Default navigation then moves focus up to the seek bar.
                            case second: {
                                setFocusStatus(FocusStatus.first);
                                break;
                            }
                            // Up from the list gives focus back to the play button and restores
                            // the compact layout. The key is consumed so default navigation cannot
                            // move focus elsewhere.
                            case third: {
                                setFocusStatus(FocusStatus.second);
                                image_play.requestFocus();
                                setFull(false);
                                return true;
                            }
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        switch (getFocusStatus()) {
                            // Down from the seek bar goes straight to the play button, whichever
                            // button is nearest.
                            case first: {
                                setFocusStatus(FocusStatus.second);
                                image_play.requestFocus();
                                return true;
                            }
                            // Down from the buttons widens the list area, then sets and highlights
                            // episode_pos before focusing the list. This makes the current episode
                            // the one that receives focus.
                            case second: {
                                setFocusStatus(FocusStatus.third);
                                setFull(true);
                                episode_list.setSelection(episode_pos);
                                episodeAdapter.selectItem(episode_pos);
                                episode_list.requestFocus();
                                return true;
                            }
                        }
                        break;
                    }
                    // On rewind, both indicators are hidden and the hide timer is restarted.
                    // requireActivity throws if the fragment is detached, and the cast assumes an
                    // XCSeriesPlayActivity host.
                    case KeyEvent.KEYCODE_MEDIA_REWIND: {
                        if (((XCSeriesPlayActivity)requireActivity()).player != null) {
                            ((XCSeriesPlayActivity) getActivity()).seekRewind();
                            if (forward_image.getVisibility() == View.VISIBLE) {
                                forward_image.setVisibility(View.GONE);
                            }
                            rewind_image.setVisibility(View.GONE);

                            updateTimer();
                        }
                        focusedEvent.onFocusedEvent();
                        return true;
                    }
                    // Mirrors rewind, but calls the activity's seekForward after the timer has
                    // been restarted rather than before.
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                        if (((XCSeriesPlayActivity)getActivity()).player != null) {
                            if (rewind_image.getVisibility() == View.VISIBLE) {
                                rewind_image.setVisibility(View.GONE);
                            }
                            forward_image.setVisibility(View.GONE);

                            updateTimer();
                            ((XCSeriesPlayActivity) getActivity()).seekForward();
                        }
                        focusedEvent.onFocusedEvent();
                        return true;
                    }
                    // Toggles playWhenReady and sets the icon to show the action the next press
                    // will take: the pause icon while playing, the play icon while paused.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                        if (((XCSeriesPlayActivity) requireActivity()).player != null) {
                            if (((XCSeriesPlayActivity) requireActivity()).player.getPlayWhenReady()) {
                                ((XCSeriesPlayActivity) requireActivity()).player.setPlayWhenReady(false);
                                image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                            } else{
                                ((XCSeriesPlayActivity) requireActivity()).player.setPlayWhenReady(true);
                                image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                            }
                        }

                        return true;
                    }
                }
            }
            return false;
        });

        return rootView;
    }

    /**
     * Cancels any hide countdown that is pending before starting a new one. Without this, two
     * tickers would count down the shared hide_time.
     */
    private void updateTimer() {
        handler.removeCallbacks(hide_Ticker);

        startTimer();
    }

    /**
     * Traced from hide_time = 1. The first run happens now, sees 1, and the call sets it to 0 and
     * posts again one second later. That run sets it to -1 and posts again. The third run, about
     * two seconds after the start, sees -1, hides both indicators and stops.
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

                return;
            }

            startHideTimer();
        };

        hide_Ticker.run();
    }

    /**
     * Posts the ticker at an absolute uptime one second ahead. postAtTime uses the
     * SystemClock.uptimeMillis base, so wall-clock changes do not shift it.
     */
    private void startHideTimer() {
        hide_time -= 1;
        final long start = SystemClock.uptimeMillis();
        long next = start + 1000;
        handler.postAtTime(hide_Ticker, next);
    }

    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Reads the duration and position in milliseconds, writes both as timer text and sets the seek
     * bar percentage. The bar's max is 100, set in initView.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration;
            long currentDuration;
            try {
                if(getActivity() != null && ((XCSeriesPlayActivity)requireActivity()).player != null) {
                    totalDuration = ((XCSeriesPlayActivity)getActivity()).player.getDuration();
                    currentDuration = ((XCSeriesPlayActivity)getActivity()).player.getCurrentPosition();

                    txt_end_time.setText("" + Utils.milliSecondsToTimer(totalDuration));

                    txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                    int progress = (Utils.getProgressPercentage(currentDuration, totalDuration));

                    seekBar.setProgress(progress);

                    // Polling stops once progress passes 98, so near the end the bar and labels
                    // stop updating. A seek restarts the loop through updateProgressBar.
                    if (progress > 98) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception e) {
                seekBar.setProgress(0);
            }
            // Also reached when there is no activity or player, so the loop keeps polling until it
            // is cancelled.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacksAndMessages(null) clears everything on this Handler, both the progress
        // loop and the hide ticker. No runnable can then touch the views after the fragment leaves
        // the screen.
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
     * guideline4 sits at 70% of main_lay when the episode list row is active and at 90% otherwise.
     * It is changed by cloning the current constraints and applying them back, so other
     * constraints keep their values.
     */
    private void setFull(boolean isFull) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(main_lay);
        if (isFull) {
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.7f);
        } else {
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.9f);
        }
        constraintSet.applyTo(main_lay);
    }


    /**
     * Every transport button shares this fragment as its focus and click listener. The handlers
     * branch on the view id, so a new button needs a case in both onClick and onFocusChange.
     */
    private void initView(View v) {
        main_lay = v.findViewById(R.id.main_lay);

        episode_list = v.findViewById(R.id.episode_list);

        image_previous = v.findViewById(R.id.image_previous);
        image_rewind = v.findViewById(R.id.image_rewind);
        image_play = v.findViewById(R.id.image_play);
        image_forward = v.findViewById(R.id.image_forward);
        image_next = v.findViewById(R.id.image_next);
        image_audio = v.findViewById(R.id.image_audio);
        image_subtitle = v.findViewById(R.id.image_subtitle);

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

        rewind_image = v.findViewById(R.id.rewind_image);
        forward_image = v.findViewById(R.id.forward_image);

        txt_name = v.findViewById(R.id.txt_name);
        txt_year = v.findViewById(R.id.txt_year);
        txt_duration = v.findViewById(R.id.txt_duration);
        txt_rating = v.findViewById(R.id.txt_rating);
        txt_cast = v.findViewById(R.id.txt_cast);
        txt_director = v.findViewById(R.id.txt_director);
        txt_description = v.findViewById(R.id.txt_description);

        txt_start_time = v.findViewById(R.id.txt_start_time);
        txt_end_time = v.findViewById(R.id.txt_end_time);
        seekBar = v.findViewById(R.id.seekBar);
        // The bar is on a 0 to 100 percentage scale. Both the progress loop and onProgressChanged
        // depend on this scale.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Fills the texts from current_series alone. The year label shows getLast_modified and the
     * rating is converted with String.valueOf.
     */
    private void setEpisodeInfo(int episode_pos) {
        txt_name.setText(current_series.getName());
        txt_year.setText(current_series.getLast_modified());
        txt_rating.setText(String.valueOf(current_series.getRating()));
        txt_description.setText(current_series.getPlot());
        txt_cast.setText(current_series.getCast());
        txt_director.setText(current_series.getDirector());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Previous, next, audio and subtitle are only forwarded to the host as view ids.
            // Rewind and forward also reset the indicators, the hide timer and the progress loop
            // before forwarding. The seek itself is left to the host.
            case R.id.image_previous: {
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            }
            case R.id.image_rewind: {
                if (forward_image.getVisibility() == View.VISIBLE) {
                    forward_image.setVisibility(View.GONE);
                }
                rewind_image.setVisibility(View.GONE);

                updateTimer();
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            }
            // Reads playWhenReady again rather than trusting is_playing, because a media key or
            // the player may have changed it. If the read fails, the last cached value decides the
            // toggle.
            case R.id.image_play: {
                try {
                    is_playing = ((XCSeriesPlayActivity)requireActivity()).player.getPlayWhenReady();
                } catch (Exception e) {}

                if (is_playing) {
                    if (((XCSeriesPlayActivity) requireActivity()).player != null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_play);
                        ((XCSeriesPlayActivity) requireActivity()).player.setPlayWhenReady(false);
                    }
                } else{
                    if (((XCSeriesPlayActivity) requireActivity()).player != null) {
                        image_play.setImageResource(androidx.leanback.R.drawable.lb_ic_pause);
                        ((XCSeriesPlayActivity) requireActivity()).player.setPlayWhenReady(true);
                    }
                }
                break;
            }
            case R.id.image_forward: {
                if (rewind_image.getVisibility() == View.VISIBLE) {
                    rewind_image.setVisibility(View.GONE);
                }
                forward_image.setVisibility(View.GONE);

                updateTimer();
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            }
            case R.id.image_next: {
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            }
            case R.id.image_audio: {
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            }
            case R.id.image_subtitle: {
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused button gets a white circle background and a black tint, and it reports
        // activity to the host. When focus leaves, it gets a transparent background and a white
        // tint again.
        switch (v.getId()) {
            case R.id.image_previous: {
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_previous.setBackgroundResource(R.drawable.circle_white);
                    image_previous.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_previous.setBackgroundResource(R.color.trans_parent);
                    image_previous.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            }
            case R.id.image_rewind: {
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_rewind.setBackgroundResource(R.drawable.circle_white);
                    image_rewind.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_rewind.setBackgroundResource(R.color.trans_parent);
                    image_rewind.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            }
            case R.id.image_play: {
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_play.setBackgroundResource(R.drawable.circle_white);
                    image_play.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_play.setBackgroundResource(R.color.trans_parent);
                    image_play.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            }
            case R.id.image_forward: {
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_forward.setBackgroundResource(R.drawable.circle_white);
                    image_forward.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_forward.setBackgroundResource(R.color.trans_parent);
                    image_forward.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            }
            case R.id.image_next: {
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
            case R.id.image_audio: {
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_audio.setBackgroundResource(R.drawable.circle_white);
                    image_audio.setColorFilter(Color.argb(255, 0, 0, 0));
                } else {
                    image_audio.setBackgroundResource(R.color.trans_parent);
                    image_audio.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                break;
            }
            case R.id.image_subtitle: {
                if (hasFocus) {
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
    }

    /**
     * Every progress change reports activity to the host, including the ones the polling loop
     * makes. Only user changes seek: the loop is paused, the player jumps, and the loop is started
     * again.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        focusedEvent.onFocusedEvent();
        if (getActivity() != null && ((XCSeriesPlayActivity)getActivity()).player != null && fromUser) {
            handler.removeCallbacks(mUpdateTimeTask);
            seekBar.setProgress(progress);

            // The progress is turned into milliseconds as duration × progress / 100, multiplied as
            // a long before the int cast. For example, a 600000 ms episode at progress 25 seeks to
            // 150000.
            int seek_pos = (int) (((XCSeriesPlayActivity)requireActivity()).player.getDuration() * progress / 100);
            ((XCSeriesPlayActivity) requireActivity()).player.seekTo(seek_pos);

            txt_start_time.setText("" + Utils.milliSecondsToTimer(seek_pos));
            updateProgressBar();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks again to the final thumb position using Utils.progressToTimer, then restarts the
        // polling loop.
        if(getActivity() != null && ((XCSeriesPlayActivity)requireActivity()).player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = ((XCSeriesPlayActivity) requireActivity()).player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            ((XCSeriesPlayActivity) requireActivity()).player.seekTo(currentPosition);

            // update timer progress again
            txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
            updateProgressBar();
        }
    }
    /**
     * direction carries a view id from onClick, or a list position when is_click is true.
     */
    public interface SelectButtonClick {
        void onButtonClick(int direction, boolean is_click);
    }
    public void setOnSelectButtonClick(SelectButtonClick selectButtonClick) {
        this.selectButtonClick = selectButtonClick;
    }


    /**
     * Called on focus changes of the buttons, list selection changes, every seek bar progress
     * change and the rewind and fast-forward keys.
     */
    public interface FocusedEvent {
        void onFocusedEvent();
    }
    public void setFocusedEventListener(FocusedEvent focusedEvent) {
        this.focusedEvent = focusedEvent;
    }

}
