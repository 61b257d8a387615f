package com.galvalio.mytvonline.activities.stalker;

import android.app.Dialog;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialog.PositionDlg;
import com.galvalio.mytvonline.dialogfragment.ExitDlgFragment;
import com.galvalio.mytvonline.dialogfragment.ShowEpisodeInfoStalkerDlgFragment;
import com.galvalio.mytvonline.dialogfragment.SubtitleAudioTrackDlgFragment;
import com.galvalio.mytvonline.dialogfragment.VodErrorDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CmdResponse;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.PositionModel;
import com.galvalio.mytvonline.models.TMDBEpisodes;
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

public class SeriesStalkerPlayActivity extends TokenBaseActivity {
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

    Movie current_series;
    List<Integer> episodes;
    List<TMDBEpisodes> tmdbEpisodesList;
    Handler handler = new Handler();
    Runnable mTicker;
    SharedPreferenceHelper sharedPreferenceHelper;
    Call<CmdResponse> cmdResponseCall;
    String cont_url = "";
    String resume_key, cmd, season_name, image_url;
    int episode_pos = 0;
    ShowEpisodeInfoStalkerDlgFragment episodeInfoDlgFragment;
    SubtitleAudioTrackDlgFragment trackDlgFragment;
    ExitDlgFragment exitDlgFragment;
    VodErrorDlgFragment vodErrorDlgFragment;

    int subtitle_position = -1, audio_position = -1;
    int maxTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_play);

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

        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setFixedTextSize(3, 46);
        playerView.getSubtitleView().setStyle(captionStyleCompat);

        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(this)
                .setRendererDisabled(3, true)
                .setMaxVideoSize(1920, 1080)
                .build();

        episode_pos = getIntent().getIntExtra("episode_pos", 0);
        cmd = getIntent().getStringExtra("cmd");
        season_name = getIntent().getStringExtra("season_name");
        image_url = getIntent().getStringExtra("image_url");
        if (image_url != null && image_url.startsWith("/")) {
            image_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + image_url;
        }
        current_series = new Gson().fromJson(getIntent().getStringExtra("series_info"), Movie.class);
        tmdbEpisodesList = new Gson().fromJson(getIntent().getStringExtra("tmdb_episodes"), new TypeToken<List<TMDBEpisodes>>() {
        }.getType());
        episodes = getIntent().getIntegerArrayListExtra("episodes");
        if (episodes == null) episodes = new ArrayList<>();

        playEpisode(episode_pos);
    }

    // SeasonActivity lists the TMDB episodes (matched to the portal's, in its order) when it has them, else the portal numbers
    private int getEpisodeCount() {
        return tmdbEpisodesList == null || tmdbEpisodesList.isEmpty() ? episodes.size() : tmdbEpisodesList.size();
    }

    private int getEpisodeNumber(int pos) {
        return tmdbEpisodesList == null || tmdbEpisodesList.isEmpty() ? episodes.get(pos) : tmdbEpisodesList.get(pos).getEpisode_number();
    }

    private void playEpisode(int pos) {
        releaseMediaPlayer();
        resume_key = current_series.getName() + season_name + pos;
        progressBar.setVisibility(View.VISIBLE);

        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        if (cmdResponseCall != null) cmdResponseCall.cancel();
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            cmdResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                    .get_series_cmd_html(cmd, String.valueOf(getEpisodeNumber(pos)), "Bearer " + token, referer, cookie);
        } else {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            cmdResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                    .get_series_cmd(cmd, getEpisodeNumber(pos), "Bearer " + token, referer, cookie);
        }
        cmdResponseCall.enqueue(new Callback<CmdResponse>() {
            @Override
            public void onResponse(@NonNull Call<CmdResponse> call, @NonNull Response<CmdResponse> response) {
                if (response.body() != null && response.body().getCmdModel() != null && response.body().getCmdModel().getCmd() != null) {
                    String url = response.body().getCmdModel().getCmd();
                    cont_url = url.replaceAll("ffmpeg", "").replaceAll("auto", "").replaceAll("\\s", "");
                    playUrl(cont_url);
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CmdResponse> call, @NonNull Throwable t) {
                if (!call.isCanceled()) showError();
            }
        });
    }

    private void showError() {
        releaseMediaPlayer();
        progressBar.setVisibility(View.GONE);
        def_lay.setVisibility(View.VISIBLE);
        vodErrorDlgFragment();
    }

    private void playUrl(String url) {
        if (url == null || url.isEmpty()) {
            showError();
            return;
        }
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url), ""));
        MediaItem.Builder mediaItem = new MediaItem.Builder();
        mediaItem.setUri(Uri.parse(url))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(current_series.getName()).build())
                .setMimeType(mimeType);
        playVideo(mediaItem.build());
    }

    private void playVideo(MediaItem mediaItem) {
        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        releaseMediaPlayer();
        trackSelector = new DefaultTrackSelector(this);
        trackSelector.setParameters(trackSelectorParameters);
        player = new ExoPlayer.Builder(this, DemoUtil.buildRenderersFactory(this, true))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .setTrackSelector(trackSelector)
                .build();
        player.addListener(new PlayerEventListener());
        player.addAnalyticsListener(new EventLogger(trackSelector));
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        player.setMediaItem(mediaItem);
        seekToPosition();
    }

    private void seekToPosition() {
        long position = getCurrentPosition(resume_key);
        if (position != -1) {
            new PositionDlg(this, position, new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    if (player == null) return;
                    player.seekTo(position);
                    player.prepare();
                    player.play();
                }

                @Override
                public void OnNoClick(Dialog dialog) {
                    if (player == null) return;
                    player.prepare();
                    player.play();
                    showEpisodeInfoFragment(false);
                }
            }).show();
        } else {
            player.prepare();
            player.play();
            showEpisodeInfoFragment(false);
        }
    }

    private long getCurrentPosition(String name) {
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        for (PositionModel model : positionModels) {
            if (model.getName().equalsIgnoreCase(name)) {
                return model.getTime();
            }
        }
        return -1;
    }

    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                if (episode_pos < getEpisodeCount() - 1) {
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
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                releaseMediaPlayer();
                playEpisode(episode_pos);
            } else {
                showError();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playerView != null) {
            playerView.onResume();
        }
        playEpisode(episode_pos);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.onPause();
        }
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        if (cmdResponseCall != null) cmdResponseCall.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        if (cmdResponseCall != null) cmdResponseCall.cancel();
    }

    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }
        if (player.getCurrentPosition() > 5000 && (player.getCurrentPosition() + 30000) < player.getDuration()) {
            PositionModel m = new PositionModel();
            m.setName(resume_key);
            m.setPro((int) ((player.getCurrentPosition() * 100) / player.getDuration()));
            m.setTime(player.getCurrentPosition());
            List<PositionModel> positionModelList = removeRecent(resume_key);
            positionModelList.add(0, m);
            sharedPreferenceHelper.setSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position", positionModelList);
        }
        player.stop();
        player.release();
        player = null;
        trackSelector = null;
    }

    private List<PositionModel> removeRecent(String name) {
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        Iterator<PositionModel> iterator = positionModels.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(name)) {
                iterator.remove();
            }
        }
        return positionModels;
    }

    private void updateTimer() {
        handler.removeCallbacks(mTicker);
        startTimer();
    }

    private void startTimer() {
        if (sharedPreferenceHelper.getSharedPreferenceOsdPosition() == 0) {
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

    private void runNextTicker() {
        maxTime--;
        handler.postAtTime(mTicker, SystemClock.uptimeMillis() + 1000);
    }

    int duration;

    public void seekForward() {
        if (player != null) {
            long pos = player.getCurrentPosition();
            long total = player.getDuration();
            duration = duration + 10;
            if (total < 1000L * duration) {
                player.seekTo(total - 10);
            } else {
                player.seekTo(pos + 1000L * duration);
            }
            duration = 0;
        }
    }

    public void seekRewind() {
        if (player != null) {
            long pos = player.getCurrentPosition();
            duration = duration + 10;
            if (pos < 1000L * duration) {
                player.seekTo(1);
            } else {
                player.seekTo(pos - 1000L * duration);
            }
            duration = 0;
        }
    }

    private void showEpisodeInfoFragment(boolean isOpenKey) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prevVersion = fm.findFragmentByTag("fragment_alert");
        if (prevVersion != null) {
            fragmentTransaction.remove(prevVersion);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        episodeInfoDlgFragment = ShowEpisodeInfoStalkerDlgFragment
                .newInstance(episodes, tmdbEpisodesList, current_series, episode_pos, isOpenKey, image_url);
        episodeInfoDlgFragment.setFocusedEventListener(this::updateTimer);
        episodeInfoDlgFragment.setOnSelectButtonClick((id, is_item_click) -> {
            if (is_item_click) {
                episodeInfoDlgFragment.dismiss();
                episode_pos = id;
                releaseMediaPlayer();
                playEpisode(episode_pos);
            } else {
                switch (id) {
                    case R.id.image_next:
                        episodeInfoDlgFragment.dismiss();
                        if (episode_pos < getEpisodeCount() - 1) {
                            episode_pos++;
                        }
                        releaseMediaPlayer();
                        playEpisode(episode_pos);
                        break;
                    case R.id.image_previous:
                        episodeInfoDlgFragment.dismiss();
                        if (episode_pos > 0) {
                            episode_pos--;
                        }
                        releaseMediaPlayer();
                        playEpisode(episode_pos);
                        break;
                    case R.id.image_audio:
                        episodeInfoDlgFragment.dismiss();
                        showTracksList(C.TRACK_TYPE_AUDIO);
                        break;
                    case R.id.image_subtitle:
                        episodeInfoDlgFragment.dismiss();
                        showTracksList(C.TRACK_TYPE_TEXT);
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

    private void playNext() {
        episode_pos = episode_pos < getEpisodeCount() - 1 ? episode_pos + 1 : 0;
        if (episodeInfoDlgFragment != null && episodeInfoDlgFragment.isAdded()) {
            episodeInfoDlgFragment.dismiss();
        }
        releaseMediaPlayer();
        playEpisode(episode_pos);
    }

    private void playPrevious() {
        episode_pos = episode_pos > 0 ? episode_pos - 1 : getEpisodeCount() - 1;
        if (episodeInfoDlgFragment != null && episodeInfoDlgFragment.isAdded()) {
            episodeInfoDlgFragment.dismiss();
        }
        releaseMediaPlayer();
        playEpisode(episode_pos);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        showEpisodeInfoFragment(false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        showEpisodeInfoFragment(true);
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        showExitDlgFragment();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playNext();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        playPrevious();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (player != null) {
                            player.setPlayWhenReady(!player.getPlayWhenReady());
                            showEpisodeInfoFragment(true);
                        }
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prevVersion = fm.findFragmentByTag("fragment_exit");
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

    private void vodErrorDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prevVersion = fm.findFragmentByTag("fragment_error");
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

    // audio (C.TRACK_TYPE_AUDIO) or subtitle (C.TRACK_TYPE_TEXT) track choice, the last entry "None" clears the choice
    private void showTracksList(int type) {
        boolean is_audio = type == C.TRACK_TYPE_AUDIO;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Toast.makeText(this, is_audio ? "No Audio" : "No Subtitle", Toast.LENGTH_SHORT).show();
            return;
        }
        int rendererIndex = -1;
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) == type) {
                rendererIndex = i;
                break;
            }
        }
        if (rendererIndex == -1) {
            Toast.makeText(this, is_audio ? "No Audio" : "No Subtitle", Toast.LENGTH_SHORT).show();
            return;
        }
        final int renderer = rendererIndex;
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(renderer);
        List<String> name_list = new ArrayList<>();
        for (int i = 0; i < groups.length; i++) {
            TrackGroup group = groups.get(i);
            for (int j = 0; j < group.length; j++) {
                name_list.add(Utils.getLanguageNameFromCode(group.getFormat(j).language));
            }
        }
        name_list.add("None");
        if (!is_audio && name_list.size() == 1) {
            Toast.makeText(this, "No Subtitle", Toast.LENGTH_SHORT).show();
            return;
        }

        String tag = is_audio ? "fragment_audio" : "fragment_subtitle";
        FragmentManager fm = getSupportFragmentManager();
        Fragment prevVersion = fm.findFragmentByTag(tag);
        if (prevVersion != null) {
            fm.beginTransaction().remove(prevVersion).addToBackStack(null).commit();
            return;
        }
        trackDlgFragment = SubtitleAudioTrackDlgFragment.newInstance(is_audio, is_audio ? audio_position : subtitle_position, name_list);
        trackDlgFragment.setSelectItemClickListener(position -> {
            if (is_audio) {
                audio_position = position;
            } else {
                subtitle_position = position;
            }
            if (position != name_list.size() - 1) {
                int groupIndex = 0;
                int tempGroup = position;
                for (int i = 0; i < groups.length; i++) {
                    if (tempGroup < groups.get(i).length) {
                        break;
                    }
                    tempGroup -= groups.get(i).length;
                    groupIndex++;
                }
                applySubtitleSelection(groups, renderer, groupIndex, tempGroup);
            } else {
                applySubtitleSelection(groups, renderer, -1, -1);
            }
        });
        trackDlgFragment.show(fm, tag);
    }

    private void applySubtitleSelection(TrackGroupArray groups, int type, int groupIndex, int trackIndex) {
        if (trackSelector == null) return;
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
        if (groupIndex == -1 || trackIndex == -1) {
            parametersBuilder.clearSelectionOverrides(type);
        } else {
            parametersBuilder.setSelectionOverride(type, groups, new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
        }
        trackSelector.setParameters(parametersBuilder.build());
    }
}
