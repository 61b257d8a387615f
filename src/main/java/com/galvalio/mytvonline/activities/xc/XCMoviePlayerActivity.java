/*
 * Plays a movie from a VOD category in full screen with ExoPlayer and lets a remote-control user
 * step through the category's list. onCreate reads the chosen category and list index from the
 * intent, loads that category's movies, builds a stream URL from stored credentials and the
 * movie's stream id, then calls playMovie, which builds a MediaItem and passes it to playVideo.
 * All player teardown goes through releaseMediaPlayer, which stores a resume position per user;
 * seekToPosition later reads it back to offer resuming. Key presses open an info dialog with seek,
 * next/previous and track buttons, which a Handler countdown closes after a delay, and the audio
 * and subtitle pickers turn a flat list choice into a track selector override.
 */
package com.galvalio.mytvonline.activities.xc;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialog.PositionDlg;
import com.galvalio.mytvonline.dialogfragment.ExitDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowMovieInfoDlgStalkerFragment;
import com.galvalio.mytvonline.dialogfragment.SubtitleAudioTrackDlgFragment;
import com.galvalio.mytvonline.dialogfragment.VodErrorDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.MovieInfoResponse;
import com.galvalio.mytvonline.models.MovieModel;
import com.galvalio.mytvonline.models.PositionModel;
import com.galvalio.mytvonline.player.DemoUtil;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.utils.Utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XCMoviePlayerActivity extends AppCompatActivity {

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Process-wide cookie store, created once in the static block and installed as the default
     * CookieHandler in onCreate; ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches
     * the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Set to null by releaseMediaPlayer, so every other method checks for null or runs only after
     * playVideo has built a new instance.
     */
    public ExoPlayer player;
    AspectRatioFrameLayout video_surface_frame;
    StyledPlayerView playerView;
    LinearLayout def_lay;
    ProgressBar progressBar;
    DefaultTrackSelector trackSelector;
    VodErrorDlgFragment vodErrorDlgFragment;
    ShowMovieInfoDlgStalkerFragment showMovieInfoDlgFragment;
    SubtitleAudioTrackDlgFragment trackDlgFragment;
    ExitDlgFragment exitDlgFragment;
    List<CategoryModel> categoryModels;
    List<MovieModel> movieModels;
    MovieModel current_movie;
    /**
     * Last item handed to playVideo; onStart rebuilds the player from it after releaseMediaPlayer
     * has dropped the player.
     */
    MediaItem playItem;
    SharedPreferenceHelper sharedPreferenceHelper;
    private TrackSelectionParameters trackSelectionParameters;
    private DataSource.Factory dataSourceFactory;
    String movie_name;
    /**
     * Stream URL of current_movie, kept so onPlayerError can retry the same stream.
     */
    String cont_url = "";
    /**
     * Index into movieModels of the playing movie; next, previous, playNext and the
     * end-of-playback handler all move it.
     */
    int movie_pos = 0;
    int category_pos = 0;
    String category_id = "";
    MovieInfoResponse movieInfoResponse;
    /**
     * Flat list index last chosen in the subtitle picker, -1 until a choice is made; it is passed
     * back to the picker as the current selection.
     */
    int subtitle_position = -1;
    int audio_position = -1;
    /**
     * Details shown in the info dialog; set to a placeholder before each info request and replaced
     * when the response arrives.
     */
    Movie movie;
    /**
     * Extra seek amount in seconds; the seek methods add 10 to it and reset it to 0, so each call
     * jumps exactly 10 seconds.
     */
    int duration;
    /**
     * Seconds left before the info dialog closes itself, counted down once per second by mTicker.
     */
    int maxTime;
    Handler handler = new Handler();
    Runnable mTicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcmovie_player);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        // Reads the category list and the position extras; category_id decides which movies are
        // loaded, and the list index must be valid for that list because
        // movieModels.get(movie_pos) below throws otherwise.
        categoryModels = NewTVApp.vod_categories_filter;
        category_pos = getIntent().getIntExtra("category_pos", 0);
        movie_pos = getIntent().getIntExtra("movie_pos", 0);
        category_id = getIntent().getStringExtra("category_id");

        // Movie info cached in preferences is reused further down only when its name matches the
        // chosen movie, compared without regard to case; otherwise getCurrentMovieInfo fetches it.
        movieInfoResponse = sharedPreferenceHelper.getSharedPreferenceMovieInfo();
        movieModels = GetRealmModels.getMoviesFromRealm(this, category_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());

        video_surface_frame = findViewById(R.id.video_surface_frame);
        playerView = findViewById(R.id.player_view);
        def_lay = findViewById(R.id.def_lay);
        progressBar = findViewById(R.id.progress_bar);
        playerView.setUseController(false);
        playerView.requestFocus();


        // Subtitles ignore styles embedded in the stream and draw as plain white text with no
        // background, window or edge at a fixed 46 pt.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_PT, 46);
        playerView.getSubtitleView().setStyle(captionStyleCompat);

        dataSourceFactory = DemoUtil.getDataSourceFactory(/* context= */ this);
        // Replaces the default handler only when another one is set, so opening this screen again
        // keeps the same cookie store.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // Text tracks start disabled, so no subtitles are shown until the user picks one and
        // applySubtitleSelection turns the type back on.
        trackSelectionParameters =
                new TrackSelectionParameters.Builder(this)
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        .build();

        movie_name = movieModels.get(movie_pos).getName();
        progressBar.setVisibility(View.VISIBLE);
        current_movie = movieModels.get(movie_pos);

        if (movieInfoResponse != null && movieInfoResponse.getMovie_data().getName().equalsIgnoreCase(current_movie.getName())) {
            setMovieInfo();
        } else {
            getCurrentMovieInfo();
        }

        // Builds the stream URL as host/movie/username/password/streamId.extension; the extension
        // from the list entry is also what playMovie uses to infer the stream type.
        cont_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/movie/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/" + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + current_movie.getStream_id() + "." + current_movie.getExtension();

        releaseMediaPlayer();
        playMovie(cont_url);
    }

    /**
     * Sets placeholder details first so movie is never null while the request runs, then requests
     * the full info for current_movie's stream id. Retrofit delivers the callback on the main
     * thread, and a failed call or an error while reading the response keeps the placeholder in
     * place.
     */
    private void getCurrentMovieInfo() {
        setNoDescriptionData();
        RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                .get_vod_info(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), current_movie.getStream_id())
                .enqueue(new Callback<MovieInfoResponse>() {

                    @Override
                    public void onResponse(Call<MovieInfoResponse> call, Response<MovieInfoResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            movieInfoResponse = response.body();
                            try {
                                setMovieInfo();
                            } catch (Exception e) {
                                setNoDescriptionData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MovieInfoResponse> call, Throwable t) {
                        setNoDescriptionData();
                    }
                });
    }

    /**
     * Combines the fetched info (actors, description, director, duration, TMDB id) with fields
     * from the list entry; an exception from a missing info part is caught by the caller in the
     * network callback.
     */
    private void setMovieInfo() {
        movie = new Movie(
                movieInfoResponse.getInfo().getActors(),
                current_movie.getAdded(),
                current_movie.getCategory_id(),
                "", movieInfoResponse.getInfo().getDescription(),
                movieInfoResponse.getInfo().getDirector(),
                current_movie.getStream_id(),
                current_movie.getName(),
                current_movie.getRating(),
                current_movie.getStream_icon(),
                "",
                movieInfoResponse.getInfo().getDuration(),
                "",
                movieInfoResponse.getInfo().getTmdb_id());
    }

    /**
     * Builds movie only from the list entry, leaving the description fields empty, so the info
     * dialog has something to show when no info is available.
     */
    private void setNoDescriptionData() {
        movie = new Movie(
                "",
                current_movie.getAdded(),
                current_movie.getCategory_id(),
                "",
                "",
                "",
                current_movie.getStream_id(),
                current_movie.getName(),
                current_movie.getRating(),
                current_movie.getStream_icon(),
                current_movie.getAdded(),
                "",
                "", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here also stores the resume position, and removing all callbacks stops the
        // dialog countdown from running after the activity is gone.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    private void playMovie(String url) {

        // An empty or null URL never reaches the player; it shows the fallback layout and the
        // error dialog instead.
        if (url == null || url.isEmpty()) {
            releaseMediaPlayer();
            progressBar.setVisibility(View.GONE);
            def_lay.setVisibility(View.VISIBLE);
            vodErrorDlgFragment();
            return;
        }

        releaseMediaPlayer();

        // Infers the content type from the URL's extension; the MIME type is set only for adaptive
        // formats such as HLS or DASH, and other files are left for the player to detect.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url), ""));
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(url))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(movie_name).build())
                .setMimeType(mimeType);

        playItem = builder.build();

        // Release runs before building the item so the previous movie's position is saved under
        // its own name before movie_name changes.
        playVideo(playItem);
    }

    /**
     * Builds a fresh player for each item: releaseMediaPlayer always sets player to null, so the
     * null branch always runs and each player gets its own listener and track selector.
     */
    private void playVideo(MediaItem item) {

        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        toggleFullscreen(true);

        releaseMediaPlayer();

        if (player == null) {
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this).setMediaSourceFactory(createMediaSourceFactory());
            setRenderersFactory(playerBuilder, /* preferExtensionDecoders= */ true);
            trackSelector = new DefaultTrackSelector(this);
            trackSelector.setParameters(trackSelectionParameters);
            playerBuilder.setTrackSelector(trackSelector);
            player = playerBuilder.build();
            // The same parameters go to both the selector and the player so that text tracks stay
            // disabled from the first track selection.
            player.setTrackSelectionParameters(trackSelectionParameters);
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger());
            // Passing true lets the player manage audio focus, pausing or ducking when another app
            // takes it.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        player.setMediaItem(item);
        // Preparing and starting are left to seekToPosition, so nothing plays until the resume
        // question is answered.
        seekToPosition();
    }

    /**
     * When a saved position exists, PositionDlg asks whether to resume; Yes seeks there before
     * preparing, and No starts from the beginning and shows the info dialog. Without a saved
     * position playback starts at once with the info dialog shown.
     */
    private void seekToPosition() {
        if (getCurrentPosition(movie_name) != -1) {
            PositionDlg dialog = new PositionDlg(XCMoviePlayerActivity.this, getCurrentPosition(movie_name), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    player.seekTo(getCurrentPosition(movie_name));
                    player.prepare();
                    player.play();
                }

                @Override
                public void OnNoClick(Dialog dialog) {
                    player.prepare();
                    player.play();
                    ShowMovieInfoDialogFragment(false);
                }
            });
            dialog.show();
        } else {
            player.prepare();
            player.play();
            ShowMovieInfoDialogFragment(false);
        }
    }

    /**
     * Scans the stored list for this user and returns the first entry whose name matches ignoring
     * case, or -1 when none does. New entries are inserted at index 0, so the newest match wins,
     * and since a position is only stored after 5 seconds, -1 can't clash with a real one.
     */
    private long getCurrentPosition(String name) {
        List<PositionModel> models = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        for (PositionModel positionModel : models) {
            if (positionModel.getName().equalsIgnoreCase(name)) {
                return positionModel.getTime();
            }
        }
        return -1;
    }

    private void toggleFullscreen(boolean isFullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isFullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * Pressing Home releases the player, which saves the position, and stops the countdown;
     * onStart then rebuilds from playItem, and seekToPosition offers to resume.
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
        if (player == null && playItem != null) {
            playVideo(playItem);
        }
    }

    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }
        // Saves only when more than 5 seconds have played and more than 30 seconds remain. For a
        // 6,000,000 ms movie at 3,000,000 ms this stores time 3,000,000 and pro 50 (percent
        // watched); at the natural end nothing is stored because less than 30 seconds remain.
        if (player.getCurrentPosition() > 5000 && player.getCurrentPosition() + 30000 < player.getDuration()) {
            PositionModel positionModel = new PositionModel();
            positionModel.setName(movie_name);
            long pro = player.getCurrentPosition() * 100 / player.getDuration();
            positionModel.setPro((int) pro);
            positionModel.setTime(player.getCurrentPosition());

            checkAddedRecent(positionModel);
            List<PositionModel> favorites = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
            // The new entry goes to the front of the list, which is what makes getCurrentPosition
            // find the newest position for a name first.
            favorites.add(0, positionModel);
            sharedPreferenceHelper.setSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position", favorites);
        }
        player.stop();
        player.release();
        player = null;
    }

    /**
     * Loads the stored position list for this user and drops from that loaded copy every entry
     * whose name equals the given one exactly, including case.
     */
    private void checkAddedRecent(PositionModel positionModel) {
        List<PositionModel> recents = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        Iterator<PositionModel> iterator = recents.iterator();
        while (iterator.hasNext()) {
            PositionModel model = iterator.next();
            if (model.getName().equals(positionModel.getName())) {
                iterator.remove();
            }
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns a media source factory that uses the shared data source factory and a DRM session
     * manager provider.
     */

    private MediaSource.Factory createMediaSourceFactory() {
        // Builds DRM support whose license requests use the HTTP data source factory from
        // DemoUtil, while media loads through the shared dataSourceFactory.
        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(DemoUtil.getHttpDataSourceFactory(this));
        return new DefaultMediaSourceFactory(this)
                .setDataSourceFactory(dataSourceFactory)
                .setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    private void setRenderersFactory(ExoPlayer.Builder playerBuilder, boolean preferExtensionDecoders) {
        playerBuilder.setRenderersFactory(
                DemoUtil.buildRenderersFactory(this, preferExtensionDecoders));
    }

    /**
     * Reacts to the state of the current player: it advances at the end, shows or hides the
     * spinner while buffering, and handles errors.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // At the end, playback moves to the next movie; on the last one movie_pos stays the
            // same, so the last movie starts again.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                releaseMediaPlayer();
                if (movie_pos < movieModels.size() - 1) {
                    movie_pos++;
                }
                movie_name = movieModels.get(movie_pos).getName();
                progressBar.setVisibility(View.VISIBLE);
                current_movie = movieModels.get(movie_pos);
                getCurrentMovieInfo();
                cont_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/movie/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/" + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + current_movie.getStream_id() + "." + current_movie.getExtension();
                releaseMediaPlayer();
                playMovie(cont_url);

            } else if (playbackState == ExoPlayer.STATE_READY) {
                progressBar.setVisibility(View.GONE);
            } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Falling behind the live window is handled by reloading the same URL; any other error
            // stops playback and shows the error dialog.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                releaseMediaPlayer();
                playMovie(cont_url);
            } else {
                releaseMediaPlayer();
                progressBar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
                vodErrorDlgFragment();
            }
        }
    }

    /**
     * The cancel button closes the screen and the OK button calls playNext. If a dialog with the
     * same tag is already attached, no second one is created.
     */
    private void vodErrorDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag("fragment_error");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        vodErrorDlgFragment = VodErrorDlgFragment.newInstance(true);
        vodErrorDlgFragment.setSelectButtonListener(view -> {
            switch (view) {
                case R.id.btn_cancel:
                    vodErrorDlgFragment.dismiss();
                    finish();
                    break;
                case R.id.btn_ok:
                    vodErrorDlgFragment.dismiss();
                    playNext();
            }
        });
        vodErrorDlgFragment.show(fm, "fragment_error");
    }

    /**
     * Unlike the next button in the info dialog, this wraps from the last movie back to the first
     * one (index 0).
     */
    private void playNext() {
        if (movie_pos < movieModels.size() - 1) {
            movie_pos = movie_pos + 1;
        } else {
            movie_pos = 0;
        }
        // Resets and closes an open info dialog so it doesn't keep showing the previous movie's
        // progress.
        if (showMovieInfoDlgFragment != null && showMovieInfoDlgFragment.isAdded()) {
            if (showMovieInfoDlgFragment.seekBar != null)
                showMovieInfoDlgFragment.seekBar.setProgress(0);
            showMovieInfoDlgFragment.dismiss();
        }

        movie_name = movieModels.get(movie_pos).getName();
        progressBar.setVisibility(View.VISIBLE);
        current_movie = movieModels.get(movie_pos);
        getCurrentMovieInfo();
        cont_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/movie/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/" + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + current_movie.getStream_id() + "." + current_movie.getExtension();
        releaseMediaPlayer();
        playMovie(cont_url);
    }

    /**
     * Removes any pending tick before starting a new countdown, so only one tick chain runs; the
     * info dialog calls this on every focus change, so moving through it restarts the timeout.
     */
    private void updateTimer() {
        handler.removeCallbacks(mTicker);
        startTimer();
    }

    /**
     * Sets the timeout from the OSD setting: 0 gives 3 seconds and any other value n gives n*5.
     * For n = 2, maxTime is 10; the first tick runs at once and counts down to 9, and on the
     * eleventh tick, about 10 seconds later, the value is 0 and the dialog is dismissed.
     */
    private void startTimer() {
        if (sharedPreferenceHelper.getSharedPreferenceOsdPosition() == 0) {
            maxTime = 3;
        } else {
            maxTime = sharedPreferenceHelper.getSharedPreferenceOsdPosition() * 5;
        }
        mTicker = () -> {
            if (maxTime < 1) {
                if (showMovieInfoDlgFragment != null && showMovieInfoDlgFragment.isAdded()) {
                    showMovieInfoDlgFragment.dismiss();
                }
                return;
            }
            runNextTicker();
        };
        mTicker.run();
    }

    /**
     * Jumps 10 seconds ahead of the current position, in ms. At 60,000 in a long movie it seeks to
     * 70,000; only when the whole duration is shorter than the 10,000 ms jump does it seek to 10
     * ms before the end.
     */
    public void seekForward() {
        if (player != null) {
            long position = player.getCurrentPosition();
            long total = player.getDuration();
            duration = duration + 10;
            if (total < duration * 1000) {
                player.seekTo(total - 10);
            } else {
                player.seekTo(position + duration * 1000);
            }
            duration = 0;
        }
    }

    /**
     * Jumps back 10 seconds, in ms: at 25,000 it seeks to 15,000, and anywhere under 10,000 it
     * seeks to 1 ms.
     */
    public void seekRewind() {
        if (player != null) {
            long position = player.getCurrentPosition();
            duration = duration + 10;
            if (position < duration * 1000) {
                player.seekTo(1);
            } else {
                player.seekTo(position - duration * 1000);
            }
            duration = 0;
        }
    }

    /**
     * Each tick uses one second of the budget and schedules the next tick one second later on the
     * main-thread handler.
     */
    private void runNextTicker() {
        maxTime = maxTime - 1;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(mTicker, next);
    }


    /**
     * Shows the info and controls dialog for movie as it stands at this moment, which may still be
     * the placeholder if the info request has not returned. If a dialog with the same tag is
     * already attached, it returns without showing a new one; otherwise it starts the close
     * countdown.
     */
    private void ShowMovieInfoDialogFragment(boolean is_base) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        showMovieInfoDlgFragment = ShowMovieInfoDlgStalkerFragment.newInstance(movie, is_base, true);
        showMovieInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        showMovieInfoDlgFragment.setOnSelectButtonClick(selected -> {
            switch (selected) {
                case R.id.image_rewind:
                    seekRewind();
                    break;
                case R.id.image_forward:
                    seekForward();
                    break;

                // Next stops at the last movie instead of wrapping, and previous stops at the
                // first; both reset the dialog, fetch info and restart playback through the same
                // steps as onCreate.
                case R.id.image_next:
                    if (showMovieInfoDlgFragment.seekBar != null)
                        showMovieInfoDlgFragment.seekBar.setProgress(0);
                    showMovieInfoDlgFragment.dismiss();

                    if (movie_pos < movieModels.size() - 1) {
                        movie_pos = movie_pos + 1;
                    }

                    movie_name = movieModels.get(movie_pos).getName();
                    progressBar.setVisibility(View.VISIBLE);
                    current_movie = movieModels.get(movie_pos);
                    getCurrentMovieInfo();
                    cont_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/movie/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/" + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + current_movie.getStream_id() + "." + current_movie.getExtension();
                    releaseMediaPlayer();
                    playMovie(cont_url);
                    break;

                case R.id.image_previous:
                    if (showMovieInfoDlgFragment.seekBar != null)
                        showMovieInfoDlgFragment.seekBar.setProgress(0);
                    showMovieInfoDlgFragment.dismiss();

                    if (movie_pos > 0) {
                        movie_pos = movie_pos - 1;
                    }
                    movie_name = movieModels.get(movie_pos).getName();
                    progressBar.setVisibility(View.VISIBLE);
                    current_movie = movieModels.get(movie_pos);
                    getCurrentMovieInfo();
                    cont_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/movie/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/" + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + current_movie.getStream_id() + "." + current_movie.getExtension();
                    releaseMediaPlayer();
                    playMovie(cont_url);

                    break;
                case R.id.image_audio:
                    showMovieInfoDlgFragment.dismiss();
                    showAudioTracksList();
                    break;
                case R.id.image_subtitle:
                    showMovieInfoDlgFragment.dismiss();
                    showSubTracksList();
                    break;
            }
        });
        showMovieInfoDlgFragment.show(fm, "fragment_alert");
        updateTimer();
    }

    /**
     * Lists every audio track of every group in the audio renderer, in group order, with "None"
     * added as the last item. The picked flat index is mapped back to a group and a track within
     * it; picking "None" disables audio.
     */
    private void showAudioTracksList() {

        if (trackSelector == null) return;

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        // Mapped track info is null before the selector has made its first selection, for example
        // before the stream has been prepared.
        if (mappedTrackInfo == null) {
            Toast.makeText(this, "No Audio", Toast.LENGTH_SHORT).show();
            return;
        }

        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(getRendererIndex(mappedTrackInfo, C.TRACK_TYPE_AUDIO));

        List<String> audios = new ArrayList<>();

        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup group = trackGroups.get(i);
            for (int j = 0; j < group.length; j++) {
                Format format = group.getFormat(j);
                String language = format.language;
                audios.add(Utils.getLanguageNameFromCode(language));
            }
        }
        // "None" is always the last item, which is how the click handler tells it apart from a
        // real track.
        audios.add("None");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_audio");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            ft.commit();
            return;
        }
        trackDlgFragment = SubtitleAudioTrackDlgFragment.newInstance(true, audio_position, audios);
        trackDlgFragment.setSelectItemClickListener(clickListener -> {
            this.audio_position = clickListener;
            if (audio_position != audios.size() - 1) {
                int groupIndex = 0;
                // Turns the flat list index into a group and track index by taking away each
                // group's size. With group sizes 2 and 3, index 3 minus 2 leaves 1 in group 1, so
                // the override is group 1, track 1.
                int offset = clickListener;
                for (int i = 0; i < trackGroups.length; i++) {
                    TrackGroup group = trackGroups.get(i);
                    if (offset < group.length) {
                        break;
                    } else {
                        offset -= group.length;
                        groupIndex++;
                    }
                }
                int trackIndexInGroup = offset;
                applySubtitleSelection(trackGroups, C.TRACK_TYPE_AUDIO, groupIndex, trackIndexInGroup);
            } else {
                applySubtitleSelection(trackGroups, C.TRACK_TYPE_AUDIO, -1, -1);
            }
        });
        trackDlgFragment.show(fm, "fragment_audio");
    }

    /**
     * Works like showAudioTracksList for the text renderer, but shows a toast when the only item
     * is "None", meaning there are no subtitle tracks.
     */
    private void showSubTracksList() {
        if (trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            Toast.makeText(this, "No Subtitle", Toast.LENGTH_SHORT).show();
            return;
        }

        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(getRendererIndex(mappedTrackInfo, C.TRACK_TYPE_TEXT));

        List<String> subtitles = new ArrayList<>();

        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup group = trackGroups.get(i);
            for (int j = 0; j < group.length; j++) {
                Format format = group.getFormat(j);
                String language = format.language;
                subtitles.add(Utils.getLanguageNameFromCode(language));
            }
        }
        subtitles.add("None");
        if (subtitles.size() > 1) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("fragment_subtitle");
            if (prev != null) {
                ft.remove(prev);
                ft.addToBackStack(null);
                ft.commit();
                return;
            }
            trackDlgFragment = SubtitleAudioTrackDlgFragment.newInstance(false, subtitle_position, subtitles);
            trackDlgFragment.setSelectItemClickListener(clickListener -> {
                this.subtitle_position = clickListener;
                if (subtitle_position != subtitles.size() - 1) {
                    int groupIndex = 0;
                    int offset = clickListener;
                    for (int i = 0; i < trackGroups.length; i++) {
                        TrackGroup group = trackGroups.get(i);
                        if (offset < group.length) {
                            break;
                        } else {
                            offset -= group.length;
                            groupIndex++;
                        }
                    }
                    int trackIndexInGroup = offset;
                    applySubtitleSelection(trackGroups, C.TRACK_TYPE_TEXT, groupIndex, trackIndexInGroup);
                } else {
                    applySubtitleSelection(trackGroups, C.TRACK_TYPE_TEXT, -1, -1);
                }
            });
            trackDlgFragment.show(fm, "fragment_subtitle");
        } else {
            Toast.makeText(this, "No Subtitle", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts from the selector's current parameters, so earlier choices for the other track type
     * are kept. The -1 pair clears overrides and disables the type; otherwise it enables the type
     * and forces the given group and track on that renderer.
     */
    private void applySubtitleSelection(TrackGroupArray trackGroups, int type, int groupIndex, int trackIndexInGroup) {
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
        int renderer = getRendererIndex(trackSelector.getCurrentMappedTrackInfo(), type);
        if (groupIndex == -1 || trackIndexInGroup == -1) {
            parametersBuilder.clearSelectionOverrides(renderer);
            parametersBuilder.setTrackTypeDisabled(type, true);
        } else {
            parametersBuilder.setTrackTypeDisabled(type, false);
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndexInGroup);
            parametersBuilder.setSelectionOverride(renderer, trackGroups, selectionOverride);
        }
        DefaultTrackSelector.Parameters parameters = parametersBuilder.build();
        trackSelector.setParameters(parameters);
        }

    /**
     * Returns the first renderer whose type matches, such as 1 for audio when the renderers are
     * video, audio, text; if none matches it returns the track type value itself.
     */
    private int getRendererIndex(MappingTrackSelector.MappedTrackInfo info, int trackType) {
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (info.getRendererType(i) == trackType) {
                return i;
            }
        }
        return trackType;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only key-down events of the listed keys are consumed; anything else, and any
            // exception thrown while handling, goes on to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (player != null) {
                            // Toggling playWhenReady pauses or resumes without losing the buffer,
                            // and the info dialog is then shown.
                            player.setPlayWhenReady(!player.getPlayWhenReady());
                            ShowMovieInfoDialogFragment(true);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        ShowMovieInfoDialogFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        ShowMovieInfoDialogFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        ShowMovieInfoDialogFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (player != null)
                           ShowMovieInfoDialogFragment(true);
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        ShowMovieInfoDialogFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        // Back opens the confirm-exit dialog instead of closing the activity at
                        // once.
                        showExitDlgFragment();
                        return true;
                    default:
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * OK releases the player, which saves the resume position, before finishing; cancel only
     * closes the dialog. If a dialog with the same tag is already attached, no new one is shown.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag("fragment_exit");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        exitDlgFragment = new ExitDlgFragment();
        exitDlgFragment.setSelectButtonListener(view -> {
            switch (view) {
                case R.id.btn_cancel:
                    exitDlgFragment.dismiss();
                    break;
                case R.id.btn_ok:
                    exitDlgFragment.dismiss();
                    releaseMediaPlayer();
                    finish();
                    break;
            }
        });
        exitDlgFragment.show(fm, "fragment_exit");
    }
}
