/*
 * Plays a list of VOD movies stored in shared preferences, one at a time, starting at the index
 * passed in the intent. For the chosen movie it asks the portal for a playable link. In one mode
 * this is a single command call; when the HTML portal mode is set, it is an episode lookup
 * followed by a link call. The cleaned link goes to playMovie and playVideo, which build a fresh
 * ExoPlayer, and every teardown of that player goes through releaseMediaPlayer, which stores a
 * per-user resume position that seekToPosition later offers back. Remote keys drive an info
 * overlay whose buttons step through the list, seek, or open audio and subtitle pickers that
 * rewrite the track selector's parameters, while failures at any stage show an error dialog whose
 * OK button moves on to the next movie.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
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
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialog.PositionDlg;
import com.galvalio.mytvonline.dialogfragment.ExitDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowMovieInfoDlgStalkerFragment;
import com.galvalio.mytvonline.dialogfragment.SubtitleAudioTrackDlgFragment;
import com.galvalio.mytvonline.dialogfragment.VodErrorDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CmdResponse;
import com.galvalio.mytvonline.models.EpisodeItemModel;
import com.galvalio.mytvonline.models.EpisodeItemResponse;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.PositionModel;
import com.galvalio.mytvonline.player.DemoUtil;
import com.galvalio.mytvonline.remote.GetEpgData;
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

/**
 * The activity owns the current player, up to three pending portal calls and the overlay timer;
 * onDestroy cancels all three calls and frees the player.
 */
public class MoviePlayerStalkerActivity extends TokenBaseActivity {

    /**
     * Null whenever no playback is set up: releaseMediaPlayer nulls it and playVideo builds a new
     * one, so key handlers and seek methods check it first.
     */
    public ExoPlayer player;
    /**
     * Main-thread handler that runs the overlay countdown; removeCallbacksAndMessages(null) on
     * teardown drops any pending tick.
     */
    Handler handler = new Handler();
    StyledPlayerView playerView;
    Movie current_movie;
    /**
     * Playlist loaded once in onCreate; movie_pos indexes into it, and the navigation code keeps
     * it between 0 and size - 1.
     */
    List<Movie> movieModelList;
    SharedPreferenceHelper sharedPreferenceHelper;
    ExitDlgFragment exitDlgFragment;
    VodErrorDlgFragment vodErrorDlgFragment;
    SubtitleAudioTrackDlgFragment trackDlgFragment;
    ShowMovieInfoDlgStalkerFragment showMovieInfoDlgFragment;

    Call<CmdResponse> cmdResponseCall;
    Call<EpisodeItemResponse> responseCall;
    Call<CmdResponse> vodLinkCall;
    /**
     * Last cleaned stream link, written by both lookup paths before it is handed to playMovie.
     */
    String cont_url = "";
    LinearLayout def_lay;

    MediaItem playItem;

    int movie_pos = 0;
    ProgressBar progressBar;
    AspectRatioFrameLayout video_surface_frame;

    String movie_name;

    /**
     * Seconds left before the info overlay is dismissed; set by startTimer and counted down by
     * runNextTicker.
     */
    int maxTime;
    Runnable mTicker;
    /**
     * Indexes last chosen in the subtitle and audio pickers, -1 before any choice; they are passed
     * back to the picker to mark the current item and count into a flat language list whose last
     * slot is None.
     */
    int subtitle_position = -1;
    int audio_position = -1;

    /**
     * Seek step accumulator in seconds: seekForward and seekRewind add 10 to it and reset it to 0
     * after seeking, so each press moves 10 seconds.
     */
    int duration;
    DefaultTrackSelector trackSelector;

    private DataSource.Factory dataSourceFactory;
    private TrackSelectionParameters trackSelectionParameters;

    /**
     * Installed as the process-wide default cookie handler in onCreate; ACCEPT_ORIGINAL_SERVER
     * keeps only cookies whose domain matches the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_player);

        // Fullscreen and keep-screen-on apply for the whole playback session; toggleFullscreen
        // later re-applies the fullscreen bit.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        movieModelList = sharedPreferenceHelper.getSharedPreferenceMovieModels();
        // Index of the first movie to play, defaulting to 0 when the extra is absent.
        movie_pos = getIntent().getIntExtra("movie_pos", 0);

        video_surface_frame = (AspectRatioFrameLayout) findViewById(R.id.video_surface_frame);

        playerView = findViewById(R.id.player_view);
        def_lay = findViewById(R.id.def_lay);
        progressBar = findViewById(R.id.progress_bar);

        // The built-in controller is off; the info overlay fragment and dispatchKeyEvent take its
        // place.
        playerView.setUseController(false);
        playerView.requestFocus();
        // Embedded caption styles are ignored so the fixed style below applies: white text with no
        // background, window or edge, at 46 points.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_PT, 46);
        playerView.getSubtitleView().setStyle(style);

        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        // The JVM default is only replaced when a different handler is set, so repeated launches
        // keep the same manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // Text tracks start disabled; subtitles appear only after applySubtitleSelection
        // re-enables the type for a chosen track.
        trackSelectionParameters = new TrackSelectionParameters.Builder(this)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .build();

        // Starts the asynchronous lookup; playback begins from its callback, not here.
        getMovieUrl(movie_pos);
    }

    /**
     * Resolves a playable link for the movie at movie_pos and starts it. Every caller passes the
     * movie_pos field, so the name read through this.movie_pos and current_movie refer to the same
     * entry. The portal mode preference picks the path: a single command request here, or
     * getVodItem then getVodLink in HTML mode.
     */
    private void getMovieUrl(int movie_pos) {
        movie_name = movieModelList.get(this.movie_pos).getName();
        // The spinner stays visible until the player reports ready or an error path hides it.
        progressBar.setVisibility(View.VISIBLE);

        current_movie = movieModelList.get(movie_pos);
        String cmd = current_movie.getCmd();
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
        // Identity cookie built from the stored MAC address, a fixed language and the app's time
        // zone; each request method here rebuilds the same form.
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        if (!sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            // A pending lookup is cancelled before a new one is made, so the field only ever holds
            // the latest request.
            if (cmdResponseCall != null) cmdResponseCall.cancel();
            // get movie url
            cmdResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                    .get_movie_cmd(cmd, "Bearer " + token, referer, cookie);
            try {
                cmdResponseCall.enqueue(new Callback<CmdResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CmdResponse> call, @NonNull Response<CmdResponse> response) {
                        // Both the body and its command model must exist and print as non-empty
                        // before the link is used; otherwise the error path runs and returns
                        // before any play attempt.
                        if (response.body() != null && !response.body().toString().isEmpty()
                                && response.body().getCmdModel() != null && !response.body().getCmdModel().toString().isEmpty()) {
                            String url = response.body().getCmdModel().getCmd();
                            cont_url = url.replaceAll("ffmpeg", "").replaceAll("auto", "").replaceAll("\\s", "");
                            // Reports the play and the last-played id to the portal; these
                            // requests run on their own and do not affect playback.
                            setLog(url, current_movie.getId());
                            setLastPlay(current_movie.getId());
                        } else {
                            // error
                            releaseMediaPlayer();
                            progressBar.setVisibility(View.GONE);
                            def_lay.setVisibility(View.VISIBLE);
                            vodErrorDlgFragment();
                            return;
                        }
                        releaseMediaPlayer();
                        playMovie(cont_url);
                    }

                    @Override
                    public void onFailure(@NonNull Call<CmdResponse> call, @NonNull Throwable t) {
                        releaseMediaPlayer();
                        progressBar.setVisibility(View.GONE);
                        def_lay.setVisibility(View.VISIBLE);
                        vodErrorDlgFragment();
                    }
                });
            } catch (Exception e) {
                releaseMediaPlayer();
                progressBar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
                vodErrorDlgFragment();
            }

        } else {
            // html
            getVodItem(current_movie);
        }
    }

    /**
     * HTML-mode step one: asks for the episode items of the movie, with the two fixed "0"
     * arguments and the movie's category, and forwards the id of the first item to getVodLink. A
     * missing or empty item list is treated as an error.
     */
    private void getVodItem(Movie movie) {
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "stalker_portal/c/index.html";
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        if (responseCall != null) responseCall.cancel();
        responseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                .get_episode_item(movie.getId(), "0", "0",
                        movie.getCategory_id(), "Bearer " + token, referer, cookie);
        responseCall.enqueue(new Callback<EpisodeItemResponse>() {
            @Override
            public void onResponse(@NonNull Call<EpisodeItemResponse> call, @NonNull Response<EpisodeItemResponse> response) {
                if (response.body() != null && response.body().getData() != null
                        && response.body().getData().getEpisodeItemData() != null
                        && response.body().getData().getEpisodeItemData().size() > 0) {
                    // Only the first item is used; any further items are ignored.
                    EpisodeItemModel item = response.body().getData().getEpisodeItemData().get(0);
                    getVodLink(item.getId());
                } else {
                    // error
                    releaseMediaPlayer();
                    progressBar.setVisibility(View.GONE);
                    def_lay.setVisibility(View.VISIBLE);
                    vodErrorDlgFragment();
                }
            }

            @Override
            public void onFailure(@NonNull Call<EpisodeItemResponse> call, @NonNull Throwable t) {
                // error
                releaseMediaPlayer();
                progressBar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
                vodErrorDlgFragment();
            }
        });
    }

    /**
     * HTML-mode step two: requests a link for a file path built from the item id, e.g. id 1234
     * gives "/media/file_1234.mpg", then cleans and plays the returned link the same way as the
     * command path.
     */
    private void getVodLink(String item_id) {
        String cmd = "/media/file_" + item_id + ".mpg";
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        if (vodLinkCall != null) vodLinkCall.cancel();
        vodLinkCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                .get_series_cmd_html(cmd, "", "Bearer " + token, referer, cookie);
        vodLinkCall.enqueue(new Callback<CmdResponse>() {
            @Override
            public void onResponse(@NonNull Call<CmdResponse> call, @NonNull Response<CmdResponse> response) {
                // Here the link string itself must be non-null, whereas the command path checks
                // the string form of the body and model.
                if (response.body() != null && response.body().getCmdModel() != null && response.body().getCmdModel().getCmd() != null) {
                    String url = response.body().getCmdModel().getCmd();
                    cont_url = url.replaceAll("ffmpeg", "").replaceAll("auto", "").replaceAll("\\s", "");
                    // Playback starts before the two portal reports, which in this mode receive
                    // the built file path rather than the returned link.
                    releaseMediaPlayer();
                    playMovie(cont_url);
                    setLastPlay(item_id);
                    setLog(cmd, item_id);
                } else {
                    // error
                    releaseMediaPlayer();
                    progressBar.setVisibility(View.GONE);
                    def_lay.setVisibility(View.VISIBLE);
                    vodErrorDlgFragment();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CmdResponse> call, @NonNull Throwable t) {
                // error
                releaseMediaPlayer();
                progressBar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
                vodErrorDlgFragment();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 23 and below the activity is no longer visible after onPause, so the player is
        // freed here. Later versions wait for onStop, because a paused activity can still be
        // visible in multi-window mode.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
            if (cmdResponseCall != null) cmdResponseCall.cancel();
            if (responseCall != null) responseCall.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            // Mirror of onPause for API 24 and up; releasing here also saves the resume position.
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
            if (cmdResponseCall != null) cmdResponseCall.cancel();
            if (responseCall != null) responseCall.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final cleanup: frees the player, stops the overlay ticker and cancels all three portal
        // calls.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        if (cmdResponseCall != null) cmdResponseCall.cancel();
        if (responseCall != null) responseCall.cancel();
        if (vodLinkCall != null) vodLinkCall.cancel();
    }

    /**
     * Builds the source factory from the shared data source factory. The DRM provider gets its own
     * HTTP factory for license requests, so protected streams open through the same builder.
     */
    private MediaSource.Factory createMediaSourceFactory() {
        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(DemoUtil.getHttpDataSourceFactory(this));
        return new DefaultMediaSourceFactory(this).setDataSourceFactory(dataSourceFactory).setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    private void setRenderersFactory(ExoPlayer.Builder playerBuilder, boolean preferExtensionDecoders) {
        // preferExtensionDecoders is forwarded to the helper, which decides how extension decoders
        // are ranked; playVideo passes true.
        playerBuilder.setRenderersFactory(DemoUtil.buildRenderersFactory(this, preferExtensionDecoders));
    }

    /**
     * Creates a player for the item and hands off to seekToPosition, which prepares and starts it.
     * Because releaseMediaPlayer runs first and leaves player null, the build branch is taken on
     * every call, so the track selector is recreated and earlier picker overrides are dropped.
     */
    private void playVideo(MediaItem mediaItem) {

        // Hides the error placeholder left by an earlier failure.
        if (def_lay.getVisibility() == View.VISIBLE) def_lay.setVisibility(View.GONE);
        toggleFullscreen(true);
        releaseMediaPlayer();

        if (player == null) {
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this)
                    .setMediaSourceFactory(createMediaSourceFactory());
            setRenderersFactory(playerBuilder, true);

            trackSelector = new DefaultTrackSelector(this);
            // The selector and the player both get the startup parameters, which keep text tracks
            // disabled.
            trackSelector.setParameters(trackSelectionParameters);
            playerBuilder.setTrackSelector(trackSelector);

            player = playerBuilder.build();
            player.setTrackSelectionParameters(trackSelectionParameters);
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger());
            AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
            // true lets the player manage audio focus, pausing when another app takes it.
            player.setAudioAttributes(audioAttributes, true);
            player.setPlayWhenReady(true);

            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        // The item is set but not prepared; seekToPosition prepares it after the resume choice.
        player.setMediaItem(mediaItem);
        seekToPosition();
    }

    /**
     * Looks up a saved position for movie_name, where -1 means none. With a saved position a
     * dialog offers to resume: Yes seeks there before prepare, No starts from the beginning and
     * shows the info overlay. Without one, playback starts at once and the overlay is shown. Each
     * lookup rereads the stored list.
     */
    private void seekToPosition() {
        if (getCurrentPosition(movie_name) != -1) {
            new PositionDlg(this, getCurrentPosition(movie_name), new PositionDlg.PositionDlgListener() {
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
            }).show();
        } else {
            player.prepare();
            player.play();
            ShowMovieInfoDialogFragment(false);
        }
    }

    /**
     * Scans the per-user position list, stored under the user id followed by media_position, for a
     * name matching case-insensitively and returns its time in milliseconds. releaseMediaPlayer
     * inserts new entries at index 0, so the most recent match is found first.
     */
    private long getCurrentPosition(String title) {
        List<PositionModel> recentTimes = sharedPreferenceHelper
                .getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        for (PositionModel positionModel : recentTimes) {
            if (positionModel.getName().equalsIgnoreCase(title)) {
                return positionModel.getTime();
            }
        }
        return -1;
    }

    private void toggleFullscreen(boolean enabled) {
        // Sets or clears only the fullscreen bit and writes the attributes back; other window
        // flags are kept.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (enabled) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves with Home or a similar action; releasing here stores the
        // resume position before the activity goes to the background.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    /**
     * Frees the player, first saving where the user stopped.
     */
    private void releaseMediaPlayer() {
        if (player == null) return;
        // A position is stored only when more than 5 s have played and over 30 s remain. For
        // example, at 600000 ms of a 5400000 ms film it saves time 600000 and percent
        // 600000*100/5400000 = 11 by integer division. At 3000 ms, or within the last 30 s,
        // nothing is saved. An unknown duration is a large negative constant, so the check also
        // fails.
        if (player.getCurrentPosition() > 5000 && player.getCurrentPosition() + 30000 < player.getDuration()) {
            PositionModel model = new PositionModel();
            model.setName(movie_name);
            model.setPro((int) (player.getCurrentPosition() * 100 / player.getDuration()));
            model.setTime(player.getCurrentPosition());
            checkAddedRecent(model);
            List<PositionModel> recentTimes = sharedPreferenceHelper
                    .getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
            // The new entry goes to the front of the freshly loaded list, which is then written
            // back under the same key.
            recentTimes.add(0, model);
            sharedPreferenceHelper.setSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position",
                    recentTimes);
        }
        // Stop, then release; setting player to null is what every later null check relies on.
        player.stop();
        player.release();
        player = null;
    }

    /**
     * Loads the stored list and removes from that loaded list each entry whose name equals the
     * model's name exactly; the iterator allows removal during the loop.
     */
    private void checkAddedRecent(PositionModel model) {
        List<PositionModel> recentTimes = sharedPreferenceHelper
                .getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        for (Iterator<PositionModel> iterator = recentTimes.iterator(); iterator.hasNext(); ) {
            PositionModel positionModel = iterator.next();
            if (positionModel.getName().equals(model.getName())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Restarts the overlay countdown by removing the pending tick before starting a new chain, so
     * only one ticker runs. It is called when the overlay opens and whenever the overlay reports
     * focus, so navigation keeps it on screen.
     */
    private void updateTimer() {
        handler.removeCallbacks(mTicker);
        startTimer();
    }

    /**
     * Sets the countdown from the OSD preference (3 seconds when it is 0, otherwise five times its
     * value) and runs the first tick at once. With a preference of 2, maxTime is 10; ticks at 0 to
     * 9 s count it down to 0, and the tick at 10 s dismisses the overlay.
     */
    private void startTimer() {

        if (sharedPreferenceHelper.getSharedPreferenceOsdPosition() == 0) {
            maxTime = 3;
        } else {
            maxTime = sharedPreferenceHelper.getSharedPreferenceOsdPosition() * 5;
        }

        mTicker = () -> {
            // At zero the chain stops: no further tick is posted, and the overlay is dismissed
            // only if it is still attached.
            if (maxTime < 1) {
                if ((showMovieInfoDlgFragment != null && showMovieInfoDlgFragment.isAdded())) {
                    showMovieInfoDlgFragment.dismiss();
                }
            } else {
                runNextTicker();
            }
        };
        mTicker.run();
    }

    /**
     * Turns a link into a media item titled with movie_name and plays it; a null or empty link
     * goes to the error path instead.
     */
    private void playMovie(String url) {
        if (url != null && !url.isEmpty()) {
            releaseMediaPlayer();

            // The MIME type comes from the URI: an .m3u8 link maps to the HLS type, while a plain
            // file link gives null, leaving the format to be detected from the stream.
            String adaptiveMimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url), ""));

            MediaItem.Builder builder = new MediaItem.Builder();
            builder.setUri(Uri.parse(url));
            MediaMetadata mediaMetadata = new MediaMetadata.Builder().setTitle(movie_name).build();
            builder.setMediaMetadata(mediaMetadata);
            builder.setMimeType(adaptiveMimeType);
            playItem = builder.build();

            playVideo(playItem);
        } else {
            releaseMediaPlayer();
            progressBar.setVisibility(View.GONE);
            def_lay.setVisibility(View.VISIBLE);
            vodErrorDlgFragment();
        }
    }

    /**
     * Moves 10 s ahead; the step builds up in the duration field and is reset to 0 afterwards. The
     * local duration is the media length in milliseconds. Only when that length is under 10000
     * does it seek to 10 ms before the end; otherwise, e.g. position 60000 in a 120000 film moves
     * to 70000.
     */
    public void seekForward() {
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            int seekTime = this.duration + 10;
            this.duration = seekTime;
            if (duration < this.duration * 1000) {
                player.seekTo(duration - 10);
            } else {
                player.seekTo(currentPosition + this.duration * 1000L);
            }
            this.duration = 0;
        }
    }

    /**
     * Moves 10 s back. Positions under 10000 ms go to 1 ms instead of below zero, e.g. 4000 seeks
     * to 1 and 25000 seeks to 15000.
     */
    public void seekRewind() {
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            int seekTime = duration + 10;
            duration = seekTime;
            if (currentPosition < duration * 1000) {
                player.seekTo(1);
            } else {
                player.seekTo(currentPosition - duration * 1000L);
            }
            duration = 0;
        }
    }

    /**
     * Counts one second off and posts the ticker one second later; postAtTime takes an
     * uptimeMillis time, which is why that clock is used.
     */
    private void runNextTicker() {
        maxTime--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(mTicker, next);
    }

    /**
     * Shows the info overlay for the current movie, passing click through to the fragment. If a
     * fragment tagged fragment_alert is already registered, it returns without showing another.
     * Button clicks come back here: previous and next step movie_pos without wrapping and reload,
     * rewind and forward seek, and audio and subtitle close the overlay and open a track picker.
     */
    private void ShowMovieInfoDialogFragment(boolean click) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag("fragment_alert");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
            mFragmentTransaction.addToBackStack(null);
            return;
        }
       showMovieInfoDlgFragment = ShowMovieInfoDlgStalkerFragment.newInstance(movieModelList.get(movie_pos), click, false);
        showMovieInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        showMovieInfoDlgFragment.setOnSelectButtonClick(buttonId -> {
            switch (buttonId) {
                case R.id.image_previous:
                    // The overlay's seek bar is reset and the overlay closed before the new
                    // lookup; at index 0 the same movie is reloaded.
                    if (showMovieInfoDlgFragment.seekBar != null)
                        showMovieInfoDlgFragment.seekBar.setProgress(0);
                    showMovieInfoDlgFragment.dismiss();
                    if (movie_pos > 0)
                        movie_pos--;
                    getMovieDetailInfo(movie_pos);
                    getMovieUrl(movie_pos);
                    break;
                case R.id.image_rewind:
                seekRewind();
                    break;
                case R.id.image_next:
                    if (showMovieInfoDlgFragment.seekBar != null)
                        showMovieInfoDlgFragment.seekBar.setProgress(0);
                    showMovieInfoDlgFragment.dismiss();
                    // At the last index movie_pos stays put, so the current movie is reloaded.
                    if (movie_pos < movieModelList.size() - 1)
                        movie_pos++;
                    getMovieDetailInfo(movie_pos);
                    getMovieUrl(movie_pos);
                    break;
                case R.id.image_audio:
                    showMovieInfoDlgFragment.dismiss();
                    showAudioTracksList();
                    break;
                case R.id.image_subtitle:
                    showMovieInfoDlgFragment.dismiss();
                    showSubTracksList();
                    break;
                case R.id.image_forward:
                    seekForward();
                    break;
            }
        });

        showMovieInfoDlgFragment.show(mFragmentManager, "fragment_alert");
        // Starts the auto-dismiss countdown for the new overlay.
        updateTimer();
    }

    private void getMovieDetailInfo(int pos) {
        // Opens the overlay in click mode for the entry at movie_pos.
        ShowMovieInfoDialogFragment(true);
    }

    /**
     * Handles key-down events for back, play/pause, the D-pad and the media seek keys, and
     * consumes each of them. Every other key, and every key-up event, goes to the default
     * dispatch. An exception during handling is printed and the event then falls through as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        showExitDlgFragment();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (player != null) {
                            // Toggles between playing and paused through playWhenReady, then shows
                            // the overlay in click mode.
                            player.setPlayWhenReady(!player.getPlayWhenReady());
                            ShowMovieInfoDialogFragment(true);
                        }
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        ShowMovieInfoDialogFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    // The media seek keys only open the overlay; seeking itself happens through
                    // its buttons.
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        ShowMovieInfoDialogFragment(false);
                        return true;
                    // Center opens the overlay in click mode, and only while a player exists.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (player != null) {
                            ShowMovieInfoDialogFragment(true);
                        }
                        return true;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks before leaving: OK releases the player, saving the resume position, then finishes;
     * Cancel just closes the dialog. If the fragment_exit tag is already present, nothing new is
     * shown.
     */
    private void showExitDlgFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag("fragment_exit");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
            mFragmentTransaction.addToBackStack(null);
            return;
        }
        exitDlgFragment = new ExitDlgFragment();
        exitDlgFragment.setSelectButtonListener(buttonId -> {
            switch (buttonId) {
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
        exitDlgFragment.show(mFragmentManager, "fragment_exit");
    }

    /**
     * Error display used by every failure path. Cancel finishes the activity and OK moves on with
     * playNext. A dialog already registered under fragment_error prevents a second one.
     */
    private void vodErrorDlgFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag("fragment_error");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
            mFragmentTransaction.addToBackStack(null);
            return;
        }
        vodErrorDlgFragment = VodErrorDlgFragment.newInstance(true);
        vodErrorDlgFragment.setSelectButtonListener(buttonId -> {
            switch (buttonId) {
                case R.id.btn_cancel:
                    vodErrorDlgFragment.dismiss();
                    finish();
                    break;
                case R.id.btn_ok:
                    vodErrorDlgFragment.dismiss();
                    playNext();
                    break;
            }
        });
        vodErrorDlgFragment.show(mFragmentManager, "fragment_error");
    }

    /**
     * Advances with wrap-around: at the last of 5 entries, index 4, it goes to 0, so unlike the
     * overlay's next button it never stays on the same entry. An open overlay is reset and closed
     * before the lookup and the new overlay.
     */
    private void playNext() {
        if (movie_pos < movieModelList.size() - 1) {
            movie_pos++;
        } else {
            movie_pos = 0;
        }
        if ((showMovieInfoDlgFragment != null && showMovieInfoDlgFragment.isAdded())) {
            if (showMovieInfoDlgFragment.seekBar != null)
                showMovieInfoDlgFragment.seekBar.setProgress(0);
            showMovieInfoDlgFragment.dismiss();
        }
        getMovieUrl(movie_pos);
        getMovieDetailInfo(movie_pos);
    }

    /**
     * Steps back with wrap-around: index 0 goes to the last entry, size - 1.
     */
    private void playPrevious() {
        if (movie_pos > 0) {
            movie_pos--;
        } else {
            movie_pos = movieModelList.size() - 1;
        }
        if ((showMovieInfoDlgFragment != null && showMovieInfoDlgFragment.isAdded())) {
            if (showMovieInfoDlgFragment.seekBar != null)
                showMovieInfoDlgFragment.seekBar.setProgress(0);
            showMovieInfoDlgFragment.dismiss();
        }
        getMovieUrl(movie_pos);
        getMovieDetailInfo(movie_pos);
    }

    /**
     * Reports the played video id with a set_played request. HTML mode uses the stalker_portal
     * load.php path and referer, the other mode portal.php with the /c/ referer; the reply is only
     * logged.
     */
    private void setLastPlay(String item_id) {
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String referer;
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        String url;

        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?type=vod&action=set_played&video_id="
                    + item_id + "&storage_id=undefined&JsHttpRequest=1-xml";
        } else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?type=vod&action=set_played&video_id="
                    + item_id + "&storage_id=undefined&JsHttpRequest=1-xml";
        }
        GetEpgData service = new GetEpgData(this);
        service.getEpgData(url, token, referer, cookie);
        service.onGetEpgResultsData(response -> {
            if (response != null) {
                Log.e("last_response", response.toString());
            }
        });
    }

    /**
     * Sends a play log entry carrying the id and command, using the same two endpoint paths as
     * setLastPlay; the reply is only logged.
     */
    private void setLog(String cmd, String item_id) {
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        String referer;

        String url;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?type=stb&action=log&"
                    + "real_action=play&param=&content_id=0&tmp_type=2&"
                    + "id=" + item_id + "&cmd=" + cmd + "&load=&subtitles=&error=&JsHttpRequest=1-xml";
        } else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?type=stb&action=log&"
                    + "real_action=play&param=&content_id=0&tmp_type=2&"
                    + "id=" + item_id + "&cmd=" + cmd + "&load=&subtitles=&error=&JsHttpRequest=1-xml";
        }
        GetEpgData service = new GetEpgData(this);
        service.getEpgData(url, token, referer, cookie);
        service.onGetEpgResultsData(response -> {
            if (response != null) {
                Log.e("log_response", response.toString());
            }
        });
    }

    /**
     * Connects player state to the screen: the spinner follows buffering and ready states, the end
     * of a film loads the next one, and errors either fetch the link again or show the error
     * dialog.
     */
    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // At the end the list advances without wrapping; on the last movie the same one is
            // fetched and played again.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                if (movie_pos < movieModelList.size() - 1 )
                    movie_pos++;
                getMovieUrl(movie_pos);
            } else if (playbackState == Player.STATE_READY) {
                progressBar.setVisibility(View.GONE);

            } else if (playbackState == Player.STATE_BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Falling behind the live window is handled by fetching a fresh link for the same
            // movie; any other error shows the error dialog.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                releaseMediaPlayer();
                getMovieUrl(movie_pos);
            } else {
                releaseMediaPlayer();
                progressBar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
                vodErrorDlgFragment();
            }
        }
    }

    /**
     * Lists every track of every group on the audio renderer as a language name, appends None last
     * and opens the picker. A picked position is split into group and track: with groups of sizes
     * 2 and 3, position 3 skips the first group (3 - 2 = 1) and selects track 1 of group 1. None
     * clears the overrides.
     */
    private void showAudioTracksList() {

        // No selector exists before the first playback, so nothing is shown.
        if (trackSelector == null)
            return;

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int audioRenderer = getRendererIndex(mappedTrackInfo, C.TRACK_TYPE_AUDIO);
            // Without an audio renderer the group array is empty and the picker offers only None.
            TrackGroupArray trackGroups = audioRenderer == C.INDEX_UNSET ? TrackGroupArray.EMPTY : mappedTrackInfo.getTrackGroups(audioRenderer);

            List<String> mLanguages = new ArrayList<>();

            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    mLanguages.add(Utils.getLanguageNameFromCode(trackGroup.getFormat(j).language));
                }
            }
            mLanguages.add("None");

            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            Fragment prev = mFragmentManager.findFragmentByTag("fragment_audio");
            // An open audio picker is removed and committed instead of a second one being opened.
            if (prev != null) {
                mFragmentTransaction.remove(prev);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
                return;
            }

            trackDlgFragment = SubtitleAudioTrackDlgFragment.newInstance(true, audio_position, mLanguages);
            trackDlgFragment.setSelectItemClickListener(position -> {
                audio_position = position;
                if (audio_position != mLanguages.size() - 1) {
                    int rendererIndex = C.INDEX_UNSET;
                    int trackIndex = audio_position;

                    for (int i = 0; i < trackGroups.length; i++) {
                        TrackGroup trackGroup = trackGroups.get(i);
                        if (trackIndex < trackGroup.length) {
                            rendererIndex = i;
                            break;
                        }
                        trackIndex -= trackGroup.length;
                    }
                    applySubtitleSelection(trackGroups, C.TRACK_TYPE_AUDIO, rendererIndex, trackIndex);
                } else {
                    applySubtitleSelection(trackGroups, C.TRACK_TYPE_AUDIO, C.INDEX_UNSET, C.INDEX_UNSET);
                }
            });
            trackDlgFragment.show(mFragmentManager, "fragment_audio");
        } else {
            Toast.makeText(this, "No Audio", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the audio picker but for the text renderer, except that a list holding only
     * None shows a toast, and choosing None disables text tracks again.
     */
    private void showSubTracksList() {

        if (trackSelector == null)
            return;

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int textRenderer = getRendererIndex(mappedTrackInfo, C.TRACK_TYPE_TEXT);
            TrackGroupArray trackGroups = textRenderer == C.INDEX_UNSET ? TrackGroupArray.EMPTY : mappedTrackInfo.getTrackGroups(textRenderer);

            List<String> mLanguages = new ArrayList<>();

            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    mLanguages.add(Utils.getLanguageNameFromCode(trackGroup.getFormat(j).language));
                }
            }
            mLanguages.add("None");

            // A size above 1 means at least one real text track besides None.
            if (mLanguages.size() > 1) {
                FragmentManager mFragmentManager = getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                Fragment prev = mFragmentManager.findFragmentByTag("fragment_subtitle");
                if (prev != null) {
                    mFragmentTransaction.remove(prev);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                    return;
                }

                trackDlgFragment = SubtitleAudioTrackDlgFragment.newInstance(false, subtitle_position, mLanguages);
                trackDlgFragment.setSelectItemClickListener(position -> {
                    subtitle_position = position;
                    if (subtitle_position != mLanguages.size() - 1) {
                        int rendererIndex = C.INDEX_UNSET;
                        int trackIndex = subtitle_position;

                        for (int i = 0; i < trackGroups.length; i++) {
                            TrackGroup trackGroup = trackGroups.get(i);
                            if (trackIndex < trackGroup.length) {
                                rendererIndex = i;
                                break;
                            }
                            trackIndex -= trackGroup.length;
                        }
                        applySubtitleSelection(trackGroups, C.TRACK_TYPE_TEXT, rendererIndex, trackIndex);
                    } else {
                        applySubtitleSelection(trackGroups, C.TRACK_TYPE_TEXT, C.INDEX_UNSET, C.INDEX_UNSET);
                    }
                });
                trackDlgFragment.show(mFragmentManager, "fragment_subtitle");
            } else {
                Toast.makeText(this, "No Subtitle", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No Subtitle", Toast.LENGTH_SHORT).show();
        }
    }

    // select a track or clear the override for the given renderer
    private void applySubtitleSelection(TrackGroupArray trackGroupArray, int trackType, int renderIndex, int trackIndex) {
        // The renderer is looked up again from the current mapping; if none of this type exists,
        // nothing changes.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        int rendererIndex = mappedTrackInfo == null ? C.INDEX_UNSET : getRendererIndex(mappedTrackInfo, trackType);
        if (rendererIndex == C.INDEX_UNSET) return;
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
        // renderIndex here carries the group index within the renderer, which SelectionOverride
        // takes as its first argument, and trackIndex the track inside that group. A real choice
        // re-enables the type, since text starts disabled.
        if (renderIndex != C.INDEX_UNSET && trackIndex != C.INDEX_UNSET) {
            builder.setTrackTypeDisabled(trackType, false);
            builder.setSelectionOverride(rendererIndex, trackGroupArray,
                    new DefaultTrackSelector.SelectionOverride(renderIndex, trackIndex));
        } else {
            // The INDEX_UNSET pair means None: overrides are cleared so default selection returns,
            // and text is disabled again while audio stays enabled.
            builder.clearSelectionOverrides(rendererIndex);
            if (trackType == C.TRACK_TYPE_TEXT) builder.setTrackTypeDisabled(trackType, true);
        }
        DefaultTrackSelector.Parameters trackSelectionParameters = builder.build();
        // Setting new parameters on the selector makes the running player select tracks again.
        trackSelector.setParameters(trackSelectionParameters);
    }

    /**
     * Returns the first renderer whose type matches, or INDEX_UNSET when none does, which callers
     * treat as no tracks of that type.
     */
    private int getRendererIndex(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int trackType) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) == trackType) return i;
        }
        return C.INDEX_UNSET;
    }
}
