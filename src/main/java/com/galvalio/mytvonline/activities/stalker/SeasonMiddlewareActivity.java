/*
 * Shows the seasons and episodes of one Stalker-portal series and starts playback of a chosen
 * episode. onCreate reads the series JSON and ids from the intent and fills the header: title,
 * background, poster, year and genre. It then calls getSeasonModels, whose success loads the first
 * season's episodes through getEpisodeModels. The season adapter's callback switches
 * current_season and reloads episodes, the episode adapter asks for further pages through its
 * load-more listener, and an episode click stores the episode list in preferences before starting
 * SeriesStalkerPlayActivity. Both requests use the progress bar's visibility as a shared busy
 * flag, and dispatchKeyEvent moves D-pad focus between the back button and the two lists.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.EpisodeMiddlewareRecyclerAdapter;
import com.galvalio.mytvonline.adapter.SeasonMiddlewareRecyclerAdapter;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.EpisodeMiddlewareResponse;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.SeasonMiddlewareModel;
import com.galvalio.mytvonline.models.SeasonMiddlewareResponse;
import com.galvalio.mytvonline.utils.Function;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeasonMiddlewareActivity extends AppCompatActivity {

    ImageView image_back;
    ImageView image_bg;
    TextView txt_name;
    ImageView image_series;
    ProgressBar progressBar;
    TextView txt_year;
    TextView txt_genre;
    TextView txt_season_count;

    LiveVerticalGridView season_list;
    LiveVerticalGridView episode_list;
    SeasonMiddlewareRecyclerAdapter seasonRecyclerAdapter;
    EpisodeMiddlewareRecyclerAdapter episodeRecyclerAdapter;

    String category_id;
    String series_name;
    BlurView blurView;
    /**
     * Artwork URL handed to both adapters and to the player. It starts empty, is set in onCreate,
     * and is overwritten in getSeasonModels before any list is filled.
     */
    String image_url = "";
    /**
     * Page number used for the first episode request of a season. This file never changes it;
     * later pages come from the adapter's load-more callback.
     */
    int page = 1;
    /**
     * Season whose episodes are shown. It is set to the first season when seasons arrive and
     * replaced on each season click; load-more requests and the player intent read it.
     */
    SeasonMiddlewareModel current_season;
    Movie current_series;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * season_pos follows the highlighted season row and decides when Up leaves the list.
     * pre_season_pos is the last clicked season, which is restored when focus moves right to the
     * episodes.
     */
    int season_pos = 0, pre_season_pos = 0;

    int fault_count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_middleware);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        initView();

        // The intent must carry "series_info" as Movie JSON, because current_series is
        // dereferenced straight after parsing; "category_id" is sent with every episode request
        // and passed on to the player.
        category_id = getIntent().getStringExtra("category_id");
        series_name = getIntent().getStringExtra("series_name");
        Type objectType = new TypeToken<Movie>() {}.getType();
        current_series = new Gson().fromJson(getIntent().getStringExtra("series_info"), objectType);

        txt_name.setText(series_name);
        txt_name.setSelected(true);
        // The background is always built by prefixing the host URL to the screenshot path, unlike
        // the poster below, which is prefixed only for paths starting with "/".
        if(current_series.getScreenshot_uri() != null && !current_series.getScreenshot_uri().isEmpty()) {
            image_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + current_series.getScreenshot_uri();
            Picasso.get().load(image_url).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
        }
        if(current_series.getScreenshot_uri() != null && !current_series.getScreenshot_uri().isEmpty()) {
            // A leading "/" means a path relative to the portal. For example, host H and path
            // "/p.jpg" load H + "/p.jpg", while any other value is loaded unchanged as a full URL.
            if(current_series.getScreenshot_uri().startsWith("/")){
                String poster = sharedPreferenceHelper.getSharedPreferenceHostUrl() + current_series.getScreenshot_uri();
                Picasso.get().load(poster).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(image_series);
            } else {
                Picasso.get().load(current_series.getScreenshot_uri()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(image_series);
            }
        } else {
            // With no screenshot the poster still goes through Picasso, so the default image
            // replaces whatever the view held before.
            Picasso.get().load(R.drawable.default_bg).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(image_series);
        }
        // Converts the series year with an input pattern of "yyyy-MM-dd" and an output pattern of
        // "yyyy".
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy", current_series.getYear()));
        txt_genre.setText(getMovieCategoryName(current_series.getCategory_id()));
        getSeasonModels(current_series);
    }

    /**
     * Linear, case-insensitive scan of the app-wide series category list. It returns an empty
     * string when nothing matches, including when category_id is null, since
     * equalsIgnoreCase(null) is false.
     */
    private String getMovieCategoryName(String category_id) {
        for (CategoryModel category : NewTVApp.series_categories_filter) {
            if (category.getId().equalsIgnoreCase(category_id))
                return category.getName();
        }
        return "";
    }

    private void initView() {
        image_back = findViewById(R.id.image_back);
        image_bg = findViewById(R.id.image_bg);

        //blur_effect
        blurView = findViewById(R.id.blur_view);
        View decorView = getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();

        // The blur samples the activity's content root, redraws automatically, clears each frame
        // with the window background and adds a half-black overlay, so the lists stay readable
        // over the artwork.
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setOverlayColor(getResources().getColor(R.color.black_50))
                .setHasFixedTransformationMatrix(true);

        season_list = findViewById(R.id.season_list);
        episode_list = findViewById(R.id.episode_list);
        txt_name = findViewById(R.id.txt_name);
        image_series = findViewById(R.id.image_series);
        progressBar = findViewById(R.id.progress_bar);
        txt_year = findViewById(R.id.txt_year);
        txt_genre = findViewById(R.id.txt_genre);
        txt_season_count = findViewById(R.id.txt_season_count);

        season_list.setNumColumns(1);
        season_list.setLoop(false);
        season_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView0 = {null};
        season_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView0[0] != null) {
                    previousSelectedView0[0].setSelected(false);
                    previousSelectedView0[0] = child.itemView;
                    previousSelectedView0[0].setSelected(true);
                }

            }
        });

        // The adapter reports both clicks and plain selection changes. A click records the season,
        // resets the episode list's scroll listener, and requests page 1 of that season with
        // is_load_more false, so the new episodes replace the old ones. A selection change only
        // updates season_pos.
        seasonRecyclerAdapter = new SeasonMiddlewareRecyclerAdapter(SeasonMiddlewareActivity.this,
                new ArrayList<>(), (season_data, position, isClick) -> {

            if(isClick){
                pre_season_pos = position;
                seasonRecyclerAdapter.setFocusDisable(pre_season_pos, false);
                current_season = season_data;
                try{
                    // Any exception from resetting the scroll listener is swallowed, so the
                    // episode request below still runs.
                    episodeRecyclerAdapter.initRecyclerScrollListener();
                }catch (Exception e){}
                getEpisodeModels(current_season, page, false);
            }else{
                season_pos = position;
            }
            return null;
        });
        season_list.setAdapter(seasonRecyclerAdapter);

        episode_list.setNumColumns(1);
        episode_list.setLoop(false);
        episode_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView1 = {null};
        episode_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView1[0] != null) {
                    previousSelectedView1[0].setSelected(false);
                    previousSelectedView1[0] = child.itemView;
                    previousSelectedView1[0].setSelected(true);
                }
            }
        });
        // An episode click adds the series to the user's history and saves the adapter's full
        // episode list in preferences. It then passes only the clicked index, the season's video
        // id and the series JSON to the player, which must find the episode in that saved list.
        episodeRecyclerAdapter = new EpisodeMiddlewareRecyclerAdapter(SeasonMiddlewareActivity.this, new ArrayList<>(), episode_list,
                (episodeModels, position, isClick) -> {
                    if(isClick){
                        GetRealmModels.addMovieToHistory(SeasonMiddlewareActivity.this,
                                current_series, sharedPreferenceHelper.getSharedPreferenceUserId());
                        sharedPreferenceHelper.setSharedPreferenceEpisodeMiddleware(episodeRecyclerAdapter.getData());
                        Intent intent = new Intent(SeasonMiddlewareActivity.this, SeriesStalkerPlayActivity.class);
                        intent.putExtra("category_id", category_id);
                        intent.putExtra("movie_id", current_season.getVideo_id());
                        intent.putExtra("image_url", image_url);
                        intent.putExtra("episode_pos", position);
                        intent.putExtra("series_info", new Gson().toJson(current_series));
                        startActivity(intent);
                    }
                    return null;
                });
        // The lambda's page parameter shadows the field and comes from the adapter. is_load_more
        // true asks the adapter to append rather than replace.
        episodeRecyclerAdapter.setOnLoadMoreListener(page -> getEpisodeModels(current_season, page, true));

        episode_list.setAdapter(episodeRecyclerAdapter);
    }

    /**
     * The progress bar is shown here and hidden in both callbacks. onResponse hides it before
     * calling getEpisodeModels, which is required, because that method returns at once while the
     * bar is visible.
     */
    private void getSeasonModels(Movie series) {
        progressBar.setVisibility(View.VISIBLE);
        // Recomputes image_url with the poster rule: a path starting with "/" gets the host prefix
        // and any other non-null value is used as is. With a null screenshot the value from
        // onCreate is kept.
        if(series.getScreenshot_uri() != null && series.getScreenshot_uri().startsWith("/"))
            image_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + series.getScreenshot_uri();
        else if(series.getScreenshot_uri() != null)
            image_url = series.getScreenshot_uri();

        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String mac = sharedPreferenceHelper.getSharedPreferenceMacAddress();
        // The cookie carries the device MAC, a fixed English language and the app time zone, for
        // example "mac=M;stb_lang=en;timezone=Z".
        String cookie = "mac=" + mac + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        Call<SeasonMiddlewareResponse> call;
        // Portals in HTML mode use a separate endpoint and send a Referer ending in
        // "/stalker_portal/c/index.html"; the others send one ending in "/c/". The token, cookie
        // and ids are the same for both.
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            String site_url = sharedPreferenceHelper.getSharedPreferenceHostUrl();
            String referer = site_url + "/stalker_portal/c/index.html";

            call = com.galvalio.mytvonline.remote.RetroClass
                    .getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                    .get_season_middleware_html(series.getId(), series.getCategory_id(),
                            "Bearer " + token, referer, cookie);

        } else {
            String site_url = sharedPreferenceHelper.getSharedPreferenceHostUrl();
            String referer = site_url + "/c/";

            call = com.galvalio.mytvonline.remote.RetroClass
                    .getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                    .get_season_middleware(series.getId(), series.getCategory_id(),
                            "Bearer " + token, referer, cookie);
        }
        call.enqueue(new Callback<SeasonMiddlewareResponse>() {
            @Override
            public void onResponse(Call<SeasonMiddlewareResponse> call, Response<SeasonMiddlewareResponse> response) {
                progressBar.setVisibility(View.GONE);
                // Only a non-empty season list changes the screen. An empty or malformed body, or
                // a failure, hides the progress bar and leaves both lists empty, with no episode
                // request made.
                if(response.body() != null && response.body().getSeasonData() != null &&
                        response.body().getSeasonData().getSeasonModels()  != null&&
                        response.body().getSeasonData().getSeasonModels().size() > 0){
                    seasonRecyclerAdapter.setMovieData(response.body().getSeasonData().getSeasonModels(), image_url, false);
                    // Shows the number of seasons returned, for example "3 Seasons" for three
                    // entries.
                    txt_season_count.setText(response.body().getSeasonData().getSeasonModels().size() + " Seasons");
                    // The first season is loaded automatically, so episodes appear without a
                    // click. pre_season_pos keeps its initial value 0, which matches this season.
                    current_season = response.body().getSeasonData().getSeasonModels().get(0);
                    getEpisodeModels(current_season, page, false);
                    season_list.requestFocus();
                }
            }

            @Override
            public void onFailure(Call<SeasonMiddlewareResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Requests one page of episodes for season_data, identified by its video id and its own id
     * together with the activity's category.
     */
    private void getEpisodeModels(SeasonMiddlewareModel season_data, int page, boolean is_load_more) {
        // The visible progress bar acts as an in-flight guard. A season click or load-more request
        // made while another request is pending is dropped, not queued.
        if(progressBar.getVisibility() == View.VISIBLE)
            return;
        progressBar.setVisibility(View.VISIBLE);

        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String mac = sharedPreferenceHelper.getSharedPreferenceMacAddress();
        String cookie = "mac=" + mac + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        Call<EpisodeMiddlewareResponse> call;
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            String site_url = sharedPreferenceHelper.getSharedPreferenceHostUrl();
            String referer = site_url + "/stalker_portal/c/index.html";

            call = com.galvalio.mytvonline.remote.RetroClass
                    .getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                    .get_episode_middleware_html(season_data.getVideo_id(), season_data.getId(), category_id, page,
                            "Bearer " + token, referer, cookie);

        } else {
            String site_url = sharedPreferenceHelper.getSharedPreferenceHostUrl();
            String referer = site_url + "/c/";

            call = com.galvalio.mytvonline.remote.RetroClass
                    .getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                    .get_episode_middleware(season_data.getVideo_id(), season_data.getId(), category_id, page,
                            "Bearer " + token, referer, cookie);
        }
        call.enqueue(new Callback<EpisodeMiddlewareResponse>() {
            @Override
            public void onResponse(Call<EpisodeMiddlewareResponse> call, Response<EpisodeMiddlewareResponse> response) {
                progressBar.setVisibility(View.GONE);
                // An empty page changes nothing in the adapter, so paging through it simply stops
                // adding rows.
                if(response.body() != null && response.body().getEpisodeData() != null &&
                        response.body().getEpisodeData().getEpisodeModels() != null &&
                        response.body().getEpisodeData().getEpisodeModels().size() > 0){
                    episodeRecyclerAdapter.setMovieData(response.body().getEpisodeData().getEpisodeModels(), image_url, is_load_more);
                }
            }

            @Override
            public void onFailure(Call<EpisodeMiddlewareResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles D-pad key-down codes 19 to 22 (up, down, left, right) to move focus between the back
     * button, the season list and the episode list. A handled key returns true and skips default
     * focus search; all other keys and key-up events go to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()) {
                case 19:
                    // Up leaves the season list only from its first row, which is tracked by
                    // season_pos; on other rows normal in-list navigation runs.
                    if(season_list.hasFocus() && season_pos == 0 ){
                        image_back.requestFocus();
                        return true;
                    }
                    break;
                case 20:
                    if(image_back.hasFocus()){
                        season_list.requestFocus();
                        return true;
                    }
                    break;
                case 21:
                    if (episode_list.hasFocus()) {
                        season_list.requestFocus();
                        return true;
                    }
                    break;
                case 22:
                    if (season_list.hasFocus()) {
                        // Right highlights the last clicked season, not the one under focus,
                        // before jumping to the episodes, so the marked season matches the
                        // episodes on screen.
                        seasonRecyclerAdapter.setSelectedItem(pre_season_pos);
                        seasonRecyclerAdapter.setFocusDisable(pre_season_pos, true);
                        episode_list.requestFocus();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }


}
