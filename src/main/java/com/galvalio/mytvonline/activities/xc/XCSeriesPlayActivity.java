/*
 * Plays the episodes of one Xtream-style series in full screen with ExoPlayer and moves between
 * episodes in order. onCreate reads the series, season and starting episode from the Intent and
 * the episode list from SharedPreferenceHelper, then playEpisode builds the stream URL and
 * playVideo creates the player on demand. releaseMediaPlayer is called before every switch and on
 * stop; it saves a resume point that seekToPosition offers again the next time that episode
 * starts. A dialog fragment on the remote keys gives episode navigation, seeking and audio or
 * subtitle choice, and a one-second ticker on the shared Handler hides it again.
 */
package com.galvalio.mytvonline.activities.xc;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.dialog.PositionDlg;
import com.galvalio.mytvonline.dialogfragment.ExitDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowEpisodeInfoDlgFragment;
import com.galvalio.mytvonline.dialogfragment.SubtitleAudioTrackDlgFragment;
import com.galvalio.mytvonline.dialogfragment.VodErrorDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EpisodeModel;
import com.galvalio.mytvonline.models.PositionModel;
import com.galvalio.mytvonline.models.SeriesModel;
import com.galvalio.mytvonline.player.DemoUtil;
import com.galvalio.mytvonline.utils.Utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XCSeriesPlayActivity extends AppCompatActivity {
    /**
     * Shared by all instances; it only accepts cookies from the server that set them, and onCreate
     * installs it as the process-wide default CookieHandler so the HTTP data sources send those
     * cookies back.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    AspectRatioFrameLayout video_surface_frame;
    StyledPlayerView playerView;
    LinearLayout def_lay;
    public ExoPlayer player;
    ProgressBar progressBar;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    String series_id;
    SeriesModel current_series;
    /**
     * Ordered episodes of the current season; episode_pos is an index into this list and
     * resume_key is derived from it.
     */
    List<EpisodeModel> episodeModelList;
    Handler handler = new Handler();
    Runnable mTicker;
    SharedPreferenceHelper sharedPreferenceHelper;
    String cont_url = "";
    String resume_key, season_name, image_url, episode_name;
    int episode_pos = 0;
    ShowEpisodeInfoDlgFragment episodeInfoDlgFragment;
    SubtitleAudioTrackDlgFragment trackDlgFragment;
    ExitDlgFragment exitDlgFragment;
    VodErrorDlgFragment vodErrorDlgFragment;

    /**
     * Last chosen row in the subtitle and audio pick lists, passed back to the dialog to mark the
     * current choice; -1 means nothing has been picked yet.
     */
    int subtitle_position = -1, audio_position = -1;
    /**
     * Ticks left before the ticker hides the episode info dialog; it counts down once per second.
     */
    int maxTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcseries_play);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        video_surface_frame = findViewById(R.id.video_surface_frame);
        playerView = findViewById(R.id.player_view);
        def_lay = findViewById(R.id.def_lay);
        progressBar = findViewById(R.id.progress_bar);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        playerView.setUseController(false);
        playerView.requestFocus();
        dataSourceFactory = DemoUtil.getDataSourceFactory(this);

        CookieHandler currentHandler = CookieHandler.getDefault();
        // Compared by identity so the default is replaced only when another handler is installed.
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // Embedded styles are ignored so the white-on-transparent style below and the fixed text
        // size apply to every subtitle track.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);

        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(
                Color.WHITE,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                0,
                0,
                null
        );
        playerView.getSubtitleView().setFixedTextSize(3, 46);
        playerView.getSubtitleView().setStyle(captionStyleCompat);

        // These parameters are applied to each new DefaultTrackSelector in playVideo, so they hold
        // for every episode; video is capped at 1920x1080.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(this)
                .setRendererDisabled(3, true)
                .setMaxVideoSize(1920, 1080)
                .build();

        season_name = getIntent().getStringExtra("season_name");
        episode_pos = getIntent().getIntExtra("episode_pos", 0);
        image_url = getIntent().getStringExtra("image_url");


        String series_name = getIntent().getStringExtra("series_name");
        // The series is looked up by name, and its id is read at once, so a name with no match
        // fails here before playback starts.
        current_series = GetRealmModels.getSeriesByName(this, series_name);
        series_id = current_series.getSeries_id();
        episodeModelList = sharedPreferenceHelper.getSharedPreferenceEpisodeModels();

        playEpisode(episode_pos);

    }

    /**
     * Builds the stream for episode pos and hands it to playVideo. The URL has the form
     * host/series/username/password/id.extension, and the resume key is series name, season name
     * and index joined, so Show, Season 1 and index 4 give "ShowSeason 14".
     */
    private void playEpisode(int pos) {
        episode_name = episodeModelList.get(pos).getTitle();
        resume_key =  current_series.getName() + season_name + pos;
        cont_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/series/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/"
                + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + episodeModelList.get(pos).getId() + "." +
                episodeModelList.get(pos).getContainer_extension();

        // The MIME type is inferred from the URL extension; for a plain file extension no adaptive
        // type is found and the media source factory detects the container itself.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(
                Util.inferContentType(Uri.parse(cont_url), ""));
        MediaItem.Builder mediaItem = new MediaItem.Builder();
        mediaItem.setUri(Uri.parse(cont_url))
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle("title").build())
                .setMimeType(mimeType);
        playVideo(mediaItem.build());
    }

    /**
     * Callers release the old player before switching episodes, so the player is usually built
     * fresh here with the saved track parameters, listener and logger; playback does not start
     * until seekToPosition prepares it.
     */
    private void playVideo(MediaItem mediaItem) {
        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        toggleFullscreen(true);
        if (player == null) {
            RenderersFactory factory = DemoUtil.buildRenderersFactory(this, true);
            DefaultMediaSourceFactory factory1 = new DefaultMediaSourceFactory(dataSourceFactory);

            trackSelector = new DefaultTrackSelector(this);
            trackSelector.setParameters(trackSelectorParameters);

            player = new ExoPlayer.Builder(this, factory)
                    .setMediaSourceFactory(factory1)
                    .setTrackSelector(trackSelector)
                    .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        player.setMediaItem(mediaItem);
        // Prepare and play are left to seekToPosition because they may wait for the user to answer
        // the resume dialog.
        seekToPosition();
    }

    /**
     * When a saved position exists, a dialog asks whether to resume; Yes seeks before prepare so
     * playback starts at that point, while No and the no-save case start from the beginning and
     * show the episode info dialog.
     */
    private void seekToPosition() {
        if (getCurrentPosition(resume_key) != -1) {
            PositionDlg positionDlg = new PositionDlg(this, getCurrentPosition(resume_key), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    player.seekTo(getCurrentPosition(resume_key));
                    player.prepare();
                    player.play();
                }

                @Override
                public void OnNoClick(Dialog dialog) {
                    player.prepare();
                    player.play();
                    showEpisodeInfoFragment(false);
                }
            });
            positionDlg.show();
        } else {
            player.prepare();
            player.play();
            showEpisodeInfoFragment(false);
        }
    }

    /**
     * Returns the saved time in milliseconds for the first entry whose name matches, ignoring
     * case, or -1 when none does. Entries live under the user id followed by "media_position", so
     * each user has a separate list.
     */
    private long getCurrentPosition(String name) {
        long time = -1;
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        for (PositionModel model : positionModels) {
            if (model.getName().equalsIgnoreCase(name)) {
                time = model.getTime();
                break;
            }
        }
        return time;
    }

    /**
     * Drives automatic flow: on end it moves to the next episode and finishes after the last one
     * with no wrap-around; buffering and ready toggle the spinner.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                // The old player must be released before playEpisode, because playVideo only
                // builds a new one when player is null.
                releaseMediaPlayer();
                if(episode_pos < episodeModelList.size()-1) {
                    episode_pos++;
                    playEpisode(episode_pos);
                } else {
                    finish();
                }
            } else if (playbackState == Player.STATE_READY) {
                progressBar.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // A stream that fell behind the live window is rebuilt for the same episode; any other
            // error leaves playback stopped and shows the error dialog, whose OK goes on to the
            // next episode.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                releaseMediaPlayer();
                playEpisode(episode_pos);
            } else {
                releaseMediaPlayer();
                progressBar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
                vodErrorDlgFragment();
            }
        }
    }

    /**
     * Sets or clears only the fullscreen bit in the window flags and leaves every other flag as it
     * was.
     */
    private void toggleFullscreen(boolean like) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if(like) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * Releasing here and in onStop saves the resume point and cancels the hide ticker; onStart
     * then rebuilds playback for the same episode.
     */
    @Override
    protected void onUserLeaveHint() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first launch onCreate has already created the player, so this only rebuilds after
        // onStop or onUserLeaveHint released it.
        if (player == null) {
            playEpisode(episode_pos);
        }
    }

    @Override
    protected void onStop() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Saves a resume point only when more than 5 seconds have played and more than 30 seconds
     * remain. For example, at 1,200,000 ms of 2,400,000 ms the entry stores time 1,200,000 and
     * progress 50 percent; an episode that ran to its end is therefore not saved.
     */
    private void releaseMediaPlayer() {
        // ExoPlayer cleanup
        if (player == null) {
            return;
        }
        if(player.getCurrentPosition() > 5000 &&
                (player.getCurrentPosition() + 30000) < player.getDuration()) {
            PositionModel m = new PositionModel();
            m.setName(resume_key);
            m.setPro((int) ((player.getCurrentPosition()*100)/player.getDuration()));
            m.setTime(player.getCurrentPosition());
            // Old entries with the same key are removed first, so each key has at most one entry
            // and the newest one sits at the head of the list.
            checkAddedRecent(m);
            // The list is read again after checkAddedRecent has written its filtered copy, so the
            // removal is not lost.
            List<PositionModel> positionModelList = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
            positionModelList.add(0, m);
            sharedPreferenceHelper.setSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position", positionModelList);
        }

        player.stop();
        player.release();
        player = null;
        // Cleared so the track dialogs return early while no player exists.
        trackSelector = null;
    }

    private void checkAddedRecent(PositionModel positionModel) {
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        Iterator<PositionModel> iterator = positionModels.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next().getName();
            if (item.equals(positionModel.getName())) {
                iterator.remove();
            }
        }
        sharedPreferenceHelper.setSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position", positionModels);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Cancels the pending tick before restarting, so each focus change in the info dialog resets
     * the countdown instead of adding a second ticker.
     */
    private void updateTimer() {
        handler.removeCallbacks(mTicker);
        startTimer();
    }

    /**
     * A stored OSD setting of 0 gives 3 seconds, otherwise the setting times 5. For 3, the first
     * run posts the next tick and drops maxTime to 2, then 1, then 0, and the dialog is dismissed
     * on the fourth run, about 3 seconds later; a setting of 2 gives about 10 seconds.
     */
    private void startTimer() {
        if(sharedPreferenceHelper.getSharedPreferenceOsdPosition() == 0) {
            maxTime = 3;
        } else {
            maxTime = sharedPreferenceHelper.getSharedPreferenceOsdPosition() * 5;
        }
        mTicker = () -> {
            if (maxTime < 1) {
                if (episodeInfoDlgFragment != null && episodeInfoDlgFragment.isAdded()) {
                    episodeInfoDlgFragment.dismiss();
                }
            } else {
                runNextTicker();
            }
        };
        mTicker.run();
    }

    /**
     * Jumps 10 seconds ahead because duration is reset to 0 after each call; from 60,000 ms in a
     * 3,600,000 ms episode it seeks to 70,000, and within the last 10 seconds it seeks to just
     * before the end.
     */
    public void seekForward() {
        if (player != null) {
            long pos = player.getCurrentPosition();
            long total = player.getDuration();
            duration = duration + 10;
            if(total < 1000L * duration) {
                player.seekTo(total - 10);
            } else {
                player.seekTo(pos + 1000L * duration);
            }
            duration = 0;
        }
    }

    int duration;
    /**
     * Jumps 10 seconds back; from 25,000 ms it seeks to 15,000, and within the first 10 seconds it
     * seeks to the very start.
     */
    public void seekRewind() {
        if (player != null) {
            long pos = player.getCurrentPosition();
            duration = duration + 10;
            if(pos < 1000L * duration) {
                player.seekTo(1);
            } else {
                player.seekTo(pos - 1000L * duration);
            }
            duration = 0;
        }
    }

    /**
     * Posts the ticker one second ahead on uptime, so time spent in deep sleep does not count
     * toward hiding the dialog.
     */
    private void runNextTicker() {
        maxTime = maxTime - 1;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(mTicker, next);
    }

    /**
     * isOpenKey is passed to the dialog and is true for the center and play/pause keys. When a
     * dialog tagged "fragment_alert" already exists, this returns without showing a second one or
     * restarting the timer.
     */
    private void showEpisodeInfoFragment(boolean isOpenKey) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prevVersion = getSupportFragmentManager().findFragmentByTag("fragment_alert");
        if (prevVersion != null) {
            fragmentTransaction.remove(prevVersion);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        episodeInfoDlgFragment = ShowEpisodeInfoDlgFragment
                .newInstance(episodeModelList, current_series, episode_pos, isOpenKey, image_url);
        episodeInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        // When episode is true, id is the chosen episode index; otherwise it is the view id of a
        // dialog button.
        episodeInfoDlgFragment.setOnSelectButtonClick((id, episode) -> {
            if(episode) {
                episodeInfoDlgFragment.dismiss();
                episode_pos = id;
                releaseMediaPlayer();
                playEpisode(episode_pos);
            } else {
                switch (id) {
                    // Unlike the media keys, these buttons stop at the first and last episode
                    // instead of wrapping, so Next on the last episode restarts it.
                    case R.id.image_next:
                        if (episodeInfoDlgFragment.seekBar != null) {
                            episodeInfoDlgFragment.seekBar.setProgress(0);
                        }
                        episodeInfoDlgFragment.dismiss();
                        if(episode_pos < episodeModelList.size()-1) {
                            episode_pos++;
                        }
                        releaseMediaPlayer();
                        playEpisode(episode_pos);
                        break;
                    case R.id.image_previous:
                        if(episodeInfoDlgFragment.seekBar != null) {
                            episodeInfoDlgFragment.seekBar.setProgress(0);
                        }
                        episodeInfoDlgFragment.dismiss();
                        if(episode_pos > 0) {
                            episode_pos--;
                        }
                        releaseMediaPlayer();
                        playEpisode(episode_pos);
                        break;

                    case R.id.image_audio:
                        episodeInfoDlgFragment.dismiss();
                        showAudioTracksList();
                        break;

                    case R.id.image_subtitle:
                        episodeInfoDlgFragment.dismiss();
                        showSubTracksList();
                        break;
                    case R.id.image_forward:
                        seekForward();
                        break;
                    case R.id.image_rewind:
                        seekRewind();
                        break;
                }
            }
        });
        episodeInfoDlgFragment.show(fm, "fragment_alert");
        updateTimer();
    }

    /**
     * Wraps around, so the media next key on the last of 10 episodes plays index 0; any open info
     * dialog is closed first and its seek bar reset.
     */
    private void playNext() {
        if(episode_pos < episodeModelList.size()-1) {
            episode_pos++;
        } else {
            episode_pos = 0;
        }
        if(episodeInfoDlgFragment != null && episodeInfoDlgFragment.isAdded()) {
            if(episodeInfoDlgFragment.seekBar != null) {
                episodeInfoDlgFragment.seekBar.setProgress(0);
            }
            episodeInfoDlgFragment.dismiss();
        }
        releaseMediaPlayer();
        playEpisode(episode_pos);
    }

    /**
     * Wraps around, so the media previous key on the first episode plays the last one.
     */
    private void playPrevious() {
        if(episode_pos > 0) {
            episode_pos--;
        } else {
            episode_pos = episodeModelList.size()-1;
        }
        if(episodeInfoDlgFragment != null && episodeInfoDlgFragment.isAdded()) {
            if(episodeInfoDlgFragment.seekBar != null) {
                episodeInfoDlgFragment.seekBar.setProgress(0);
            }
            episodeInfoDlgFragment.dismiss();
        }
        releaseMediaPlayer();
        playEpisode(episode_pos);
    }

    /**
     * Only key-down events are handled. Next and previous fall through to the default dispatch
     * after switching episodes, and any exception is printed and the event goes to the default
     * handler.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        showEpisodeInfoFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        showEpisodeInfoFragment(true);
                        return true;
                    // Back never reaches the default handler here; leaving goes through the exit
                    // dialog, whose OK releases the player so the resume point is saved.
                    case KeyEvent.KEYCODE_BACK:
                        showExitDlgFragment();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playNext();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        playPrevious();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        showEpisodeInfoFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // Toggles play and pause; if player is null the exception is caught below
                        // and the key falls through to the default handler.
                        player.setPlayWhenReady(!player.getPlayWhenReady());
                        showEpisodeInfoFragment(true);
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows at most one exit dialog; if one tagged "fragment_exit" exists, nothing new is shown.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prevVersion = getSupportFragmentManager().findFragmentByTag("fragment_exit");
        if (prevVersion != null) {
            fragmentTransaction.remove(prevVersion);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        exitDlgFragment = new ExitDlgFragment();
        exitDlgFragment.setSelectButtonListener(id -> {
            switch (id) {
                case R.id.btn_ok:
                    exitDlgFragment.dismiss();
                    releaseMediaPlayer();
                    finish();
                    break;
                case R.id.btn_cancel:
                    exitDlgFragment.dismiss();
                    break;
            }
        });
        exitDlgFragment.show(fm, "fragment_exit");
    }

    /**
     * OK goes on with playNext, which wraps to the first episode after the last, and Cancel closes
     * the activity.
     */
    private void vodErrorDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prevVersion = getSupportFragmentManager().findFragmentByTag("fragment_error");
        if (prevVersion != null) {
            fragmentTransaction.remove(prevVersion);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        vodErrorDlgFragment = VodErrorDlgFragment.newInstance(false);
        vodErrorDlgFragment.setSelectButtonListener(id -> {
            switch (id) {
                case R.id.btn_ok:
                    vodErrorDlgFragment.dismiss();
                    playNext();
                    break;
                case R.id.btn_cancel:
                    vodErrorDlgFragment.dismiss();
                    finish();
                    break;
            }
        });
        vodErrorDlgFragment.show(fm, "fragment_error");
    }

    /**
     * Lists every audio track as a language name in group order and adds "None" as the last row;
     * picking "None" clears the overrides for that index and picking a track sets an override for
     * its group and track.
     */
    private void showAudioTracksList() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int tp = C.TRACK_TYPE_AUDIO;
            // The audio track type constant is used directly as the renderer index here, while the
            // subtitle list looks the index up with getRendererIndex.
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(tp);

            String language;
            List<String> name_list = new ArrayList<>();

            for (int i = 0; i < groups.length; i++) {
                TrackGroup group = groups.get(i);
                for (int j = 0; j < group.length; j++) {
                    Format format = group.getFormat(j);
                    language = format.language;
                    name_list.add(Utils.getLanguageNameFromCode(language));
                }
            }
            name_list.add("None");

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Fragment prevVersion = getSupportFragmentManager().findFragmentByTag("fragment_audio");
            if (prevVersion != null) {
                fragmentTransaction.remove(prevVersion);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return;
            }
            trackDlgFragment = SubtitleAudioTrackDlgFragment.newInstance(true, audio_position, name_list);
            trackDlgFragment.setSelectItemClickListener(position -> {
                audio_position = position;
                if (position != name_list.size()-1) {
                    int groupIndex = 0;
                    // Maps a flat row back to group and track. With group sizes 2 and 3, row 3
                    // skips the first group (3 is not below 2, leaving 1) and stops in the second,
                    // giving group 1, track 1.
                    int tempGroup = position;
                    for (int i = 0; i < groups.length; i++) {
                        TrackGroup group = groups.get(i);
                        if (tempGroup < group.length) {
                            break;
                        }
                        tempGroup -= group.length;
                        groupIndex++;
                    }
                    applySubtitleSelection(groups, tp, groupIndex, tempGroup);
                } else {
                    applySubtitleSelection(groups, tp, -1, -1);
                }
            });
            trackDlgFragment.show(fm, "fragment_audio");
        } else {
            Toast.makeText(this, "No Audio", Toast.LENGTH_SHORT).show();
        }
    }

    private void showSubTracksList() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // Looks up the text renderer's index; when no renderer reports the text type, the type
            // constant itself is used.
            int tp = getRendererIndex(mappedTrackInfo, C.TRACK_TYPE_TEXT);
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(tp);

            String language;
            List<String> name_list = new ArrayList<>();

            for (int i = 0; i < groups.length; i++) {
                TrackGroup group = groups.get(i);
                for (int j = 0; j < group.length; j++) {
                    Format format = group.getFormat(j);
                    language = format.language;
                    name_list.add(Utils.getLanguageNameFromCode(language));
                }
            }
            name_list.add("None");

            // "None" is always added, so a size of 1 means no subtitle tracks and only a toast is
            // shown.
            if (name_list.size() > 1) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                Fragment prevVersion = getSupportFragmentManager().findFragmentByTag("fragment_subtitle");
                if (prevVersion != null) {
                    fragmentTransaction.remove(prevVersion);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    return;
                }
                trackDlgFragment = SubtitleAudioTrackDlgFragment.newInstance(false, subtitle_position, name_list);
                trackDlgFragment.setSelectItemClickListener(position -> {
                    subtitle_position = position;
                    if (position != name_list.size()-1) {
                        int groupIndex = 0;
                        int tempGroup = position;
                        for (int i = 0; i < groups.length; i++) {
                            TrackGroup group = groups.get(i);
                            if (tempGroup < group.length) {
                                break;
                            }
                            tempGroup -= group.length;
                            groupIndex++;
                        }
                        applySubtitleSelection(groups, tp, groupIndex, tempGroup);
                    } else {
                        applySubtitleSelection(groups, tp, -1, -1);
                    }
                });
                trackDlgFragment.show(fm, "fragment_subtitle");
            } else {
                Toast.makeText(this, "No Subtitle", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No Subtitle", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first renderer whose type matches, otherwise falls back to trackType unchanged.
     */
    private int getRendererIndex(MappingTrackSelector.MappedTrackInfo info, int trackType) {
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (info.getRendererType(i) == trackType) {
                return i;
            }
        }
        return trackType;
    }

    /**
     * Serves both the audio and subtitle lists. A -1 index clears all overrides for that renderer
     * so the selector picks by its own parameters, otherwise it forces the given group and track.
     * The new parameters are built from the current ones, so other settings remain.
     */
    private void applySubtitleSelection(TrackGroupArray groups, int type, int groupIndex, int trackIndex) {
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();
        if (groupIndex == -1 || trackIndex == -1) {
            parametersBuilder.clearSelectionOverrides(type);
        } else {
            parametersBuilder.setSelectionOverride(type, groups, new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
        }
        DefaultTrackSelector.Parameters parameters = parametersBuilder.build();
        trackSelector.setParameters(parameters);
    }
}
