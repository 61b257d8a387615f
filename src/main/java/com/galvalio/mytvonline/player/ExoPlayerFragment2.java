/*
 * Shows one live channel in an ExoPlayer view, first resolving the stream id or portal command
 * into a URL. getLiveStreamUrl either fetches the command from the portal over Retrofit and plays
 * the cleaned value from the callback, or builds a direct .ts URL. playChannel turns the URL into
 * a MediaItem, and play tears down any current player and builds a new one. Request failures,
 * resumes after a pause, stream ends and playback errors all call getLiveStreamUrl again, within
 * separate retry counters, and the offline image is shown once a limit is reached.
 */
package com.galvalio.mytvonline.player;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.helper.ExoHelper;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CmdResponse;
import com.galvalio.mytvonline.remote.RetroClass;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExoPlayerFragment2 extends Fragment {

    StyledPlayerView simpleExoPlayerView;
    ExoPlayer player;
    ImageView image_offline;
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Lets onResume tell a pause that released the player apart from the first resume after
     * onCreateView.
     */
    boolean released_on_pause = false;
    /**
     * Installed by onCreateView as the default CookieHandler; under its policy only cookies from
     * the original server are kept.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Failed portal requests in a row; any response resets it to 0.
     */
    int onFailed_count = 0;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    View view;
    /**
     * Kept so the next lookup can cancel a request that is still pending before it issues a new
     * one.
     */
    Call<CmdResponse> cmdResponseCall;
    String content_url = "";
    /**
     * Used as the command only in HTML portal mode; the other mode builds its own from the stream
     * id.
     */
    String bad_cmd = "";
    int mStream_id = 0;
    DataSource.Factory dataSourceFactory;
    /**
     * Playback errors since the last STATE_READY, which resets it.
     */
    int error_count = 0;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * Reapplied to every player that play creates.
     */
    int volume = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exo_player2,container,false);
        simpleExoPlayerView = view.findViewById(R.id.player_view);
        image_offline = view.findViewById(R.id.image_offline);
        // Lets the device volume keys control the music stream while the hosting activity is in
        // front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        dataSourceFactory = DemoUtil.getDataSourceFactory(getContext());
        // Replaces the default handler only when it is not already this class's manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        if (savedInstanceState != null) {
            // Restores parameters saved under the key; a fresh start limits video to 1920x1080.
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            // renderer index 3 is kept enabled
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getContext()).setRendererDisabled(3,false).setMaxVideoSize(1920, 1080).build();
        }
        // Must be created before getLiveStreamUrl, which reads every portal and account setting
        // through it.
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        released_on_pause = false;
        getLiveStreamUrl(mStream_id,bad_cmd);
        return view;
    }

    /**
     * The id, command and volume go straight into fields; the volume takes effect only once play
     * creates a player.
     */
    public static ExoPlayerFragment2 newInstance(int streamID,String cmd,int volume) {
        ExoPlayerFragment2 exoPlayerFragment2 = new ExoPlayerFragment2();
        exoPlayerFragment2.mStream_id = streamID;
        exoPlayerFragment2.bad_cmd = cmd;
        exoPlayerFragment2.volume = volume;
        return exoPlayerFragment2;
    }
    private void getLiveStreamUrl(int stream_id, String cmd) {
        if(sharedPreferenceHelper.getSharedPreferenceIsStalker()){
            String cookie_stalker = "";
            String url_stalker = "";
            String cmd_stalker;
            if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml())
            {
                cmd_stalker = cmd;
                url_stalker = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            }
            else
            {
                cmd_stalker = "ffmpeg http://localhost/ch/" + stream_id + "_";
                url_stalker = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            }
            String str_token = sharedPreferenceHelper.getSharedPreferenceToken();
            // Joins the stored MAC address, stb_lang=en and NewTVApp.time_zone into one cookie
            // string.
            cookie_stalker = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
            if (cmdResponseCall != null) {
                cmdResponseCall.cancel();
            }
            // The HTML mode and the plain mode call different service methods with the same four
            // arguments.
            if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
                cmdResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_cmd_info_html(cmd_stalker, "Bearer " + str_token, url_stalker, cookie_stalker);
            } else {
                cmdResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_cmd_info(cmd_stalker, "Bearer " + str_token, url_stalker, cookie_stalker);
            }
            try {
                cmdResponseCall.enqueue(new Callback<CmdResponse>() {
                    @Override
                    public void onResponse(Call<CmdResponse> call, Response<CmdResponse> response) {
                        onFailed_count = 0;
                        // Playback starts only if the body and cmd model are present and neither
                        // turns into an empty string; otherwise the offline image appears.
                        if (response.body() != null && !response.body().toString().isEmpty() && response.body().getCmdModel()!=null && !response.body().getCmdModel().toString().isEmpty()) {
                            content_url = response.body().getCmdModel().getCmd();
                            content_url = content_url.replaceAll("ffmpeg", "").replaceAll("auto", "").replaceAll("\\s", "");
                            playChannel(content_url, stream_id);
                        }else{
                            content_url = "";
                            image_offline.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onFailure(Call<CmdResponse> call, Throwable t) {
                        // Up to three retries in a row; the fourth failure in a row, with the
                        // count at 3, shows the offline image.
                        if(onFailed_count<3){
                            onFailed_count = onFailed_count+1;
                            getLiveStreamUrl(stream_id, cmd);
                        }
                        else{
                            content_url = "";
                            image_offline.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            catch (Exception e){
                // Only a throw from enqueue lands here; request errors go to onFailure.
                content_url = "";
                image_offline.setVisibility(View.VISIBLE);
            }
        }else{
            content_url = sharedPreferenceHelper.getSharedPreferenceHostUrl()+"/live/"+sharedPreferenceHelper.getSharedPreferenceUsername()+"/"+sharedPreferenceHelper.getSharedPreferencePassword()+"/"+stream_id+".ts";
            playChannel(content_url, stream_id);
        }

    }

    private void playChannel(String content_url, int stream_id) {
        String sampleUri = content_url;
        Uri uri = Uri.parse(sampleUri);
        // The type comes from the URI alone, and only DASH, HLS and SmoothStreaming get a MIME
        // type, so a .ts stream goes to the default extractors with none set.
        int type = Util.inferContentType(uri, /* extension= */ "");
        String str_type = Util.getAdaptiveMimeTypeForContentType(type);
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(uri)
                .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(str_type);
        play(builder.build());
    }
    /**
     * Clears the offline image, releases any current player and builds a new one with a new track
     * selector, renderers and load control, then attaches and starts it.
     */
    private void play(MediaItem mediaItem) {
        if(image_offline!=null && image_offline.getVisibility() == View.VISIBLE){
            image_offline.setVisibility(View.GONE);
        }
        try {
            if (player != null) {
                player.release();
            }
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(requireContext(), true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(requireContext());
            trackSelector.setParameters(trackSelectorParameters);
            // Milliseconds: between 1024 and 65536 are buffered, and 1024 must be ready to start
            // playback or to resume after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(1024, 1024 * 64, 1024, 1024).build();
            player =
                    new ExoPlayer.Builder(/* context= */ requireContext(), renderersFactory)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setTrackSelector(trackSelector)
                            .setLoadControl(loadControl)
                            .build();
            player.addListener(new PlayerEventListener());
            // The media source factory above was already built from the previous factory, so this
            // one, with ExoHelper's default user agent, is used only from the next play call.
            dataSourceFactory = new DefaultDataSourceFactory(getActivity(), ExoHelper.getDefaultUserAgent());
            simpleExoPlayerView.setPlayer(player);
            simpleExoPlayerView.setControllerAutoShow(false);
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            simpleExoPlayerView.setTransitionName("");
            player.setPlayWhenReady(true);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
            // Must follow the player's creation so the stored volume reaches it.
            setVolume(volume);
        } catch (Exception e) {
            // Errors here are only logged; the offline image stays hidden.
            Log.e("error","player_error");
            e.printStackTrace();
        }
    }
    /**
     * Nulls the field after releasing, so repeated calls and setVolume do nothing until play
     * creates a new player.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    /**
     * ExoPlayer's setVolume takes a float, so the int is widened.
     */
    public void setVolume(int volume){
        this.volume = volume; // kept for the player that a re-link creates
        if(player!=null){
            player.setVolume(volume);
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        releasePlayer();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Set before releasing so that onResume re-links.
        released_on_pause = true;
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (released_on_pause) {
            released_on_pause = false;
            getLiveStreamUrl(mStream_id,bad_cmd);
        }
    }

    /**
     * Handles only VISIBLE and GONE; other values and calls made before the view exists change
     * nothing.
     */
    public void setViewVisibility(int visibility) {
        if(simpleExoPlayerView!=null){
            switch(visibility){
                case View.VISIBLE:
                    simpleExoPlayerView.setVisibility(View.VISIBLE);
                    break;
                case View.GONE:
                    simpleExoPlayerView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // The end of a live stream is handled as a drop and leads to a fresh lookup.
            if (playbackState == Player.STATE_ENDED) {
                releasePlayer();
                getLiveStreamUrl(mStream_id,bad_cmd);
            } else if (playbackState == Player.STATE_READY) {
                error_count = 0;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Re-links immediately without using up the error limit.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                Log.e("bindError","bind_error");
                releasePlayer();
                getLiveStreamUrl(mStream_id,bad_cmd);
            } else {
                // From 0, errors one to four each raise the count and re-link; the fifth error in
                // a row finds it at 4 and shows the offline image.
                if(error_count>3){
                    releasePlayer();
                    image_offline.setVisibility(View.VISIBLE);
                }
                else{
                    error_count = error_count +1;
                    releasePlayer();
                    getLiveStreamUrl(mStream_id,bad_cmd);
                }
            }
        }
    }
}
