/*
 * Plays catch-up programmes and recorded files full screen with ExoPlayer, picking one of three
 * sources at start from the is_catch intent extra and a stored Stalker flag. Stalker catch-up
 * first asks the portal for a stream command over Retrofit, other catch-up items build their URL
 * locally, and recordings play from a local file path; all three build a MediaItem and pass it to
 * playVideo. A shared item_pos indexes the chosen list and is moved by next and previous, wrapping
 * at both ends. Info overlays are hidden by a one-second Handler countdown that their focus events
 * restart, and lifecycle callbacks release and rebuild the player.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.ExitDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowCatchInfoDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowRecordInfoDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowStalkerCatchInfoDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CatchUpEpg;
import com.galvalio.mytvonline.models.CmdResponse;
import com.galvalio.mytvonline.models.RecordedFileModels;
import com.galvalio.mytvonline.models.SelectedChannel;
import com.galvalio.mytvonline.models.StalkerEpgModel;
import com.galvalio.mytvonline.player.DemoUtil;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.utils.Utils;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on a shared preference helper for the host, credentials, token, MAC address and the saved
 * lists, so those must be stored before this screen opens.
 */
public class LivePlayerActivity extends TokenBaseActivity {

    /**
     * Bundle key under which the track selector parameters survive recreation of the activity.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";

    private DataSource.Factory dataSourceFactory;
    public ExoPlayer player;
    StyledPlayerView playerView;
    SelectedChannel selectedChannel;
    MediaItem playerItem;
    /**
     * Process-wide cookie store installed in onCreate; with ACCEPT_ORIGINAL_SERVER it keeps only
     * cookies whose domain matches the server that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * Set only while a player exists; releaseMediaPlayer clears it, so code reading it must check
     * for null.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Last known selector settings, kept apart from trackSelector so they outlive player releases
     * and can be saved in onSaveInstanceState.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    LinearLayout def_lay;
    /**
     * Only the list that matches the current mode is loaded in onCreate; the other two stay null.
     */
    List<CatchUpEpg> catchUpEpgList;
    List<RecordedFileModels> recordedFileModels;
    List<StalkerEpgModel> stalkerEpgModels;
    CatchUpEpg current_epg;
    RecordedFileModels current_recording;
    StalkerEpgModel current_stalker_epg;
    /**
     * Read once from the intent; it and the Stalker flag together decide which list, loader and
     * overlay every later call uses.
     */
    boolean is_catch = false;
    /**
     * Seek step in seconds, added to before each seek and reset to 0 after, so each button press
     * moves 10 seconds.
     */
    int duration;
    Handler handler = new Handler();
    Runnable mTicker;
    /**
     * Seconds left before the visible info overlay is dismissed; counted down once per tick.
     */
    int maxTime;
    /**
     * Index into whichever list is active; next_time and next_program describe the entry after it.
     */
    int item_pos = 0;
    /**
     * Stays empty when the current item is the last one, since it is only filled when a following
     * entry exists.
     */
    String next_time = "";
    String next_program = "";
    /**
     * URL or file path of the item now playing, rewritten by every loader.
     */
    String content_url;
    ExitDlgFragment exitDlgFragment;
    ShowCatchInfoDlgFragment showCatchInfoDlgFragment;
    ShowStalkerCatchInfoDlgFragment showStalkerCatchInfoDlgFragment;
    ShowRecordInfoDlgFragment showRecordInfoDlgFragment;
    ProgressBar progress_bar;
    AspectRatioFrameLayout video_surface_frame;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Sets up a full-screen, always-on window, the player view without its built-in controls, and
     * the cookie handler, then starts the first item and shows its info overlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        is_catch = getIntent().getBooleanExtra("is_catch", false);
        video_surface_frame = findViewById(R.id.video_surface_frame);
        playerView = findViewById(R.id.player_view);
        def_lay = findViewById(R.id.def_lay);
        progress_bar = findViewById(R.id.progress_bar);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        playerView.setUseController(false);
        playerView.requestFocus();
        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        // Replaces the default cookie handler only when a different one is installed, so repeated
        // launches reuse the same store.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // After recreation the saved selector settings are restored; on a fresh start text tracks
        // are disabled, so no subtitles are rendered by default.
        if (savedInstanceState != null) {
            trackSelectorParameters = DefaultTrackSelector.Parameters.CREATOR.fromBundle(savedInstanceState.getBundle(KEY_TRACK_SELECTOR_PARAMETERS));
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder( /* context= */this)
                     .setRendererDisabled(C.TRACK_TYPE_TEXT, /* disabled= */ true)
                    .build();
        }
        // Catch-up mode reads the selected channel and position from storage and the intent;
        // item_pos defaults to 0 when the extra is missing.
        if(is_catch) {
            selectedChannel = sharedPreferenceHelper.getSharedPreferenceSelectedChannel();
            item_pos = getIntent().getIntExtra("item_pos", 0);
            if(sharedPreferenceHelper.getSharedPreferenceIsStalker()){
                stalkerEpgModels = sharedPreferenceHelper.getSharedPreferenceStalkerCatchModels();
                // Throws if item_pos is outside the stored list, for example a saved list of 3
                // entries and item_pos 3.
                current_stalker_epg = stalkerEpgModels.get(item_pos);
                // With 5 entries and item_pos 4 this test fails, so next_time and next_program
                // stay empty for the last programme.
                if(item_pos < stalkerEpgModels.size()-1){
                    next_time = stalkerEpgModels.get(item_pos+1).getT_time() + " - "+stalkerEpgModels.get(item_pos+1).getT_time_to();
                    next_program = stalkerEpgModels.get(item_pos+1).getDescr();
                }
                // Playback for Stalker starts only after the asynchronous portal reply, so the
                // progress bar is not shown here as it is for the other modes.
                getCatchUrl(item_pos);
                showStalkerCatchInfoDlgFragment(true);
            }else {
                catchUpEpgList = sharedPreferenceHelper.getSharedPreferenceCatchUpModels();
                current_epg = catchUpEpgList.get(item_pos);
                if (item_pos < catchUpEpgList.size() - 1) {
                    // Stored timestamps are in seconds, so they are multiplied by 1000 to
                    // milliseconds before Utils.Offset formats them.
                    next_time = Utils.Offset(catchUpEpgList.get(item_pos + 1).getStart_timestamp() * 1000L,true) + " - " + Utils.Offset(catchUpEpgList.get(item_pos + 1).getStop_timestamp() * 1000L,true);
                    next_program = Utils.decode64String(catchUpEpgList.get(item_pos + 1).getTitle());
                }
                progress_bar.setVisibility(View.VISIBLE);
                playEvents(item_pos);
                showCatchInfoDlgFragment(true);
            }
        }else {
            // Recording mode: the next entry's start time and file name feed the overlay, and the
            // file at item_pos plays from local storage.
            recordedFileModels = sharedPreferenceHelper.getSharedPreferenceCurrentRecordedFiles();
            item_pos = getIntent().getIntExtra("item_pos", 0);
            if(item_pos < recordedFileModels.size()-1){
                next_time = recordedFileModels.get(item_pos+1).getStartTime();
                next_program = recordedFileModels.get(item_pos+1).getFileName();
            }
            progress_bar.setVisibility(View.VISIBLE);
            playRecords(item_pos);
            showRecordInfoDlgFragment(true);
        }
        // Starts the overlay auto-hide countdown for the overlay just shown.
        updateTimer();
    }

    /**
     * Requests a playable link for the Stalker programme at position; the reply is handled on
     * Retrofit's callback, which then starts playback.
     */
    private void getCatchUrl(int position){
        current_stalker_epg = stalkerEpgModels.get(position);
        // The token is sent as a Bearer header and the MAC address, language and time zone as a
        // cookie string such as mac=X;stb_lang=en;timezone=Z.
        String auth_token = "Bearer "+sharedPreferenceHelper.getSharedPreferenceToken();
        String cookies = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress()+";stb_lang=en;timezone="+NewTVApp.time_zone;
        Call<CmdResponse> call;
        // HTML-style portals get a .mpg media path with a /stalker_portal/c/index.html referer;
        // the other form uses .ts and a /c/ referer.
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            String refferer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            String url = "auto /media/" + stalkerEpgModels.get(position).getId() + ".mpg";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_catch_url_html(url,
                    auth_token, refferer, cookies);
        }else {
            String refferer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            String url = "auto /media/" + stalkerEpgModels.get(position).getId() + ".ts";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_catch_url(url,
                    auth_token, refferer, cookies);
        }
        call.enqueue(new Callback<CmdResponse>() {
            @Override
            public void onResponse(Call<CmdResponse> call, Response<CmdResponse> response) {
                // When the body, its cmd model or the command is missing, nothing plays and no
                // error layout is shown.
                if(response.body() != null && response.body().getCmdModel() != null && response.body().getCmdModel().getCmd() != null){
                    content_url = response.body().getCmdModel().getCmd().replaceAll("ffmpeg", "").replaceAll("auto", "").replaceAll("\\s","");
                    playStalkerEvent(content_url);
                }
            }
            @Override
            public void onFailure(Call<CmdResponse> call, Throwable t) {
                releaseMediaPlayer();
                def_lay.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a MediaItem from the link the portal returned and hands it to playVideo.
     */
    private void playStalkerEvent(String link){
        String safeCardName = link;
        // The content type is inferred from the URI's path, such as an .m3u8 extension, and mapped
        // to an adaptive MIME type so the media source factory can pick the matching stream
        // source.
        @C.ContentType int type = Util.inferContentType(Uri.parse(safeCardName), "");
        String mediaType = Util.getAdaptiveMimeTypeForContentType(type);
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(safeCardName)).setMediaMetadata(new MediaMetadata.Builder()
                .setTitle("title")
                .build()).setMimeType(mediaType);
        playerItem = builder.build();
        playVideo(playerItem);
    }

    /**
     * Builds the catch-up stream URL from the programme entry plus stored host, username, password
     * and the selected channel, then plays it.
     */
    private void playEvents(int pos){
        current_epg = catchUpEpgList.get(pos);
        String stream_url =current_epg.getUrl(sharedPreferenceHelper.getSharedPreferenceHostUrl(),
                sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), selectedChannel);
        content_url = stream_url;
        String safeCardName = stream_url;
        @C.ContentType int type = Util.inferContentType(Uri.parse(safeCardName), "");
        String mediaType = Util.getAdaptiveMimeTypeForContentType(type);
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(safeCardName)).setMediaMetadata(new MediaMetadata.Builder()
                .setTitle("title")
                .build()).setMimeType(mediaType);
        playerItem = builder.build();
        playVideo(playerItem);
    }

    private void playRecords(int pos){
        current_recording = recordedFileModels.get(pos);
        String stream_url =current_recording.getPath();
        content_url = stream_url;
        String safeCardName = stream_url;
        @C.ContentType int type = Util.inferContentType(Uri.fromFile(new File(safeCardName)), "");
        String mediaType = Util.getAdaptiveMimeTypeForContentType(type);
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.fromFile(new File(safeCardName))).setMediaMetadata(new MediaMetadata.Builder()
                .setTitle("title")
                .build()).setMimeType(mediaType);
        playerItem = builder.build();
        playVideo(playerItem);
    }

    /**
     * Hides the fallback layout, releases any current player and builds a fresh one; since
     * releaseMediaPlayer sets player to null, the null check below passes on every call and each
     * item gets a new player.
     */
    private void playVideo(MediaItem mediaItem) {
        if(def_lay.getVisibility()==View.VISIBLE) def_lay.setVisibility(View.GONE);
        toggleFullscreen(true);
        releaseMediaPlayer();
        if(player == null) {
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(this, false);
            // Uses the shared data source factory so HTTP requests go through the same configured
            // stack for every item.
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(/* context= */ this);
            trackSelector.setParameters(trackSelectorParameters);
            // Buffers in milliseconds: at least about 1 s and at most about 65.5 s of media,
            // starting or resuming playback once about 1 s is buffered, which favours quick starts
            // over large buffers.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(1024, 65536, 1024, 1024)
                    .build();
            player = new ExoPlayer.Builder( /* context= */this, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // With handleAudioFocus true the player requests audio focus itself and pauses when
            // another app takes it.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            player.setPlayWhenReady(/* playWhenReady= */ true);
            playerView.setPlayer(player);
            // RESIZE_MODE_FILL stretches the video to the whole view, ignoring its aspect ratio.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }
        // Setting, preparing and playing happen on every call, so an already built player would
        // also switch to the new item.
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    /**
     * Sets or clears the full-screen window flag by editing the current attributes and writing
     * them back.
     */
    private void toggleFullscreen(boolean isFullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isFullscreen)
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        else
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(attrs);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While a player exists its live selector settings are captured; after release the last
        // stored copy is saved instead.
        if (trackSelector != null) trackSelectorParameters = trackSelector.getParameters();
        outState.putBundle(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters.toBundle());
    }

    /**
     * On API 24 and later the player is rebuilt in onStart because the activity can be visible in
     * multi-window without being resumed; playerItem is kept across releases, so the last item
     * restarts from the beginning.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onResume();
            }
            if (player == null && playerItem != null) playVideo(playerItem);
        }
    }

    /**
     * On API 23 and earlier the same rebuild waits for onResume; the SDK checks make exactly one
     * of onStart or onResume do it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onResume();
            }
            if (player == null && playerItem != null) playVideo(playerItem);
        }
    }

    /**
     * Mirrors onResume for older APIs: release the player and cancel the overlay countdown when
     * the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Mirrors onStart for newer APIs, releasing only when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Releases the player when the user leaves with the Home key, before the system stops the
     * activity.
     */
    @Override
    protected void onUserLeaveHint (){
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
     }

    /**
     * Safe to call repeatedly; clearing player and trackSelector lets the lifecycle callbacks and
     * playVideo know a rebuild is needed.
     */
    private void releaseMediaPlayer() {
        if(player == null) return;
        player.stop();
        player.release();
        player = null;
        trackSelector = null;
    }

    /**
     * Jumps ahead by the 10-second step. If the item is shorter than the step, say 8000 ms against
     * 10000 ms, it seeks to 10 ms before the end; otherwise from 30000 ms it seeks to 40000 ms.
     */
    public void seekForward() {
        if(player != null){
            long ts = player.getCurrentPosition();
            // This local shadows the duration field, so this.duration below is the step in seconds
            // and the local is the item length in milliseconds.
            long duration = player.getDuration();
            this.duration += 10;
            if(duration < (this.duration *1000L)){
                player.seekTo(duration - 10);
            }else {
                player.seekTo(ts + (this.duration *1000L));
            }
            this.duration = 0;
        }
    }

    /**
     * Jumps back by the 10-second step: from 7000 ms the step of 10000 ms is larger, so it seeks
     * to 1 ms; from 25000 ms it seeks to 15000 ms.
     */
    public void seekRewind() {
        if(player != null){
            long ts = player.getCurrentPosition();
            duration += 10;
            if(ts < (duration *1000L)){
                player.seekTo(1);
            }else {
                player.seekTo(ts - (duration *1000L));
            }
            duration = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Cancels any pending tick before starting again, so focus events from an overlay restart the
     * countdown instead of adding a second one.
     */
    private void updateTimer() {
        handler.removeCallbacks(mTicker);
        startTimer();
    }

    /**
     * Countdown length is 3 seconds when the OSD setting is 0 and otherwise five times the
     * setting, so a setting of 2 gives 10 seconds.
     */
    private void startTimer() {
        if(sharedPreferenceHelper.getSharedPreferenceOsdPosition() == 0){
            maxTime = 3;
        }else {
            maxTime = sharedPreferenceHelper.getSharedPreferenceOsdPosition() * 5;
        }
        // Each tick checks the counter first; with maxTime 3, ticks at 0, 1 and 2 s bring it down
        // to 0, and the tick at 3 s dismisses the overlay for the current mode and stops
        // rescheduling.
        mTicker = () -> {

            if (maxTime < 1) {
                if(is_catch) {
                    if(sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
                        if (showStalkerCatchInfoDlgFragment != null && showStalkerCatchInfoDlgFragment.isAdded())
                            showStalkerCatchInfoDlgFragment.dismiss();
                    }else {
                        if (showCatchInfoDlgFragment != null && showCatchInfoDlgFragment.isAdded())
                            showCatchInfoDlgFragment.dismiss();
                    }
                }else{
                    if (showRecordInfoDlgFragment != null && showRecordInfoDlgFragment.isAdded()) showRecordInfoDlgFragment.dismiss();
                }
                return;
            }
            runNextTicker();
        };
        // The first tick runs at once on the calling thread; later ones are posted to the handler.
        mTicker.run();
    }

    /**
     * Decrements the counter and schedules the next tick one second ahead on the uptime clock,
     * which does not advance while the device sleeps.
     */
    private void runNextTicker(){
        maxTime--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(mTicker, next);
    }

    /**
     * Moves to the next entry, wrapping to 0 after the last (with 5 entries, index 4 goes to 0),
     * starts it, resets the overlay's seek bar and dismisses the overlay; the overlay field for
     * the active mode must already exist.
     */
    private void playNext(){
        if(is_catch){
            if(sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
                if (item_pos < stalkerEpgModels.size() - 1) item_pos++;
                else item_pos = 0;
                getCatchUrl(item_pos);
                if(showStalkerCatchInfoDlgFragment.seekBar != null) showStalkerCatchInfoDlgFragment.seekBar.setProgress(0);
                showStalkerCatchInfoDlgFragment.dismiss();
            }else {
                if (item_pos < catchUpEpgList.size() - 1) item_pos++;
                else item_pos = 0;
                playEvents(item_pos);
                if(showCatchInfoDlgFragment.seekBar != null) showCatchInfoDlgFragment.seekBar.setProgress(0);
                showCatchInfoDlgFragment.dismiss();
            }
        }else{
            if (item_pos < recordedFileModels.size() - 1) item_pos++;
            else item_pos = 0;
            playRecords(item_pos);
            if(showRecordInfoDlgFragment.seekBar != null) showRecordInfoDlgFragment.seekBar.setProgress(0);
            showRecordInfoDlgFragment.dismiss();
        }
    }

    /**
     * Moves to the previous entry, wrapping from 0 to the last index (with 5 entries, 0 goes to
     * 4), then plays it and resets and closes the overlay as playNext does.
     */
    private void playPrevious(){
        if(is_catch){
            if(sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
                if (item_pos > 0) {
                    item_pos--;
                } else item_pos = stalkerEpgModels.size() - 1;
                getCatchUrl(item_pos);
                if(showStalkerCatchInfoDlgFragment.seekBar != null) showStalkerCatchInfoDlgFragment.seekBar.setProgress(0);
                showStalkerCatchInfoDlgFragment.dismiss();
            }else {
                if (item_pos > 0) {
                    item_pos--;
                } else item_pos = catchUpEpgList.size() - 1;
                playEvents(item_pos);
                if(showCatchInfoDlgFragment.seekBar != null) showCatchInfoDlgFragment.seekBar.setProgress(0);
                showCatchInfoDlgFragment.dismiss();
            }
        }else{
            if (item_pos > 0) {
                item_pos--;
            } else item_pos = recordedFileModels.size() - 1;
            playRecords(item_pos);
            if(showRecordInfoDlgFragment.seekBar != null) showRecordInfoDlgFragment.seekBar.setProgress(0);
            showRecordInfoDlgFragment.dismiss();
        }
    }

    /**
     * Shows the Stalker catch-up overlay with next and previous, forward and rewind actions;
     * isActive is passed to the dialog, and key handling passes false for navigation keys and true
     * for select or play-pause.
     */
    private void showStalkerCatchInfoDlgFragment(boolean isActive) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment mFragment = fm.findFragmentByTag("fragment_alert");

        // If an overlay with this tag is still attached, the removal is only staged on a
        // transaction this method does not commit, and it returns, so the existing overlay stays
        // and no second one is created.
        if (mFragment != null) {
            fragmentTransaction.remove(mFragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        // The dialog gets the current programme, channel logo and the next programme's time and
        // title computed earlier.
        showStalkerCatchInfoDlgFragment = ShowStalkerCatchInfoDlgFragment.newInstance(current_stalker_epg, selectedChannel.getLogo(), next_time, next_program, isActive);
        // Every focus change inside the overlay restarts the auto-hide countdown.
        showStalkerCatchInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        showStalkerCatchInfoDlgFragment.setSelectedEventListener(id -> {
            switch (id) {
                case R.id.image_next:
                    playNext();
                    break;
                case R.id.image_previous:
                    playPrevious();
                    break;
                case R.id.image_forward:
                    seekForward();
                    break;
                case R.id.image_rewind:
                    seekRewind();
                    break;
            }
        });

        showStalkerCatchInfoDlgFragment.show(fm, "fragment_alert");
    }

    /**
     * Catch-up overlay for non-Stalker sources; its listener handles only forward and rewind, so
     * next and previous buttons do nothing here.
     */
    private void showCatchInfoDlgFragment(boolean isActive) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment mFragment = fm.findFragmentByTag("fragment_alert");

        if (mFragment != null) {
            fragmentTransaction.remove(mFragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        showCatchInfoDlgFragment = ShowCatchInfoDlgFragment.newInstance(current_epg, selectedChannel.getLogo(), next_time, next_program, isActive);
        showCatchInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        showCatchInfoDlgFragment.setSelectedEventListener(id -> {
            switch (id) {
                case R.id.image_forward:
                    seekForward();
                    break;
                case R.id.image_rewind:
                    seekRewind();
                    break;
            }
        });

        showCatchInfoDlgFragment.show(fm, "fragment_alert");
    }

    /**
     * Recording overlay under its own tag, so it is tracked apart from the catch-up overlays; it
     * supports next, previous, forward and rewind.
     */
    private void showRecordInfoDlgFragment(boolean isActive) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment mFragment = fm.findFragmentByTag("fragment_record");

        if (mFragment != null) {
            fragmentTransaction.remove(mFragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        showRecordInfoDlgFragment = ShowRecordInfoDlgFragment.newInstance(current_recording, next_time, next_program, isActive);
        showRecordInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        showRecordInfoDlgFragment.setSelectedEventListener(id -> {
            switch (id) {
                case R.id.image_next:
                    playNext();
                    break;
                case R.id.image_previous:
                    playPrevious();
                    break;
                case R.id.image_forward:
                    seekForward();
                    break;
                case R.id.image_rewind:
                    seekRewind();
                    break;
            }
        });

        showRecordInfoDlgFragment.show(fm, "fragment_record");
    }


    /**
     * Intercepts key presses before the views: down, left, right and media rewind or fast-forward
     * show the overlay unfocused, center and play-pause show it focused, and back asks for
     * confirmation; these keys are consumed, and others reach the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                Log.d("log-tag-3", String.valueOf(keyCode));
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // show the info overlay without focusing it
                        if(is_catch) {
                            if(sharedPreferenceHelper.getSharedPreferenceIsStalker())showStalkerCatchInfoDlgFragment(false);
                            else showCatchInfoDlgFragment(false);
                        }else showRecordInfoDlgFragment(false);
                        return true;
                    // Only key-down actions are handled, so the matching key-up events fall
                    // through to the default dispatch.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if(is_catch) {
                            if(sharedPreferenceHelper.getSharedPreferenceIsStalker())showStalkerCatchInfoDlgFragment(true);
                            else showCatchInfoDlgFragment(true);
                        }else showRecordInfoDlgFragment(true);
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        showExitDlgFragment();
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks before leaving; confirming releases the player and finishes the activity, cancelling
     * only closes the dialog. An already attached exit dialog makes this call return without
     * showing another.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment mFragment = fm.findFragmentByTag("fragment_exit");

        if (mFragment != null) {
            fragmentTransaction.remove(mFragment);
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
     * Maps player states to the progress bar and fallback layout.
     */
    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {

            // When an item ends the player is released without moving to the next entry;
            // playerItem remains, so a later onStart or onResume replays the same item.
            if(playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                playerView.onResume();
            }else if(playbackState == Player.STATE_READY){
                progress_bar.setVisibility(View.GONE);
            }else if(playbackState == Player.STATE_BUFFERING){
                progress_bar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Any playback error drops the player, hides the spinner and shows the fallback layout.
         */
        @Override
        public void onPlayerError (PlaybackException error){
            releaseMediaPlayer();
            progress_bar.setVisibility(View.GONE);
            def_lay.setVisibility(View.VISIBLE);
        }

    }
}
