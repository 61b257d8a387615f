/*
 * Shows one series from a portal as a season list beside an episode list and opens the episode
 * player when an episode is chosen. The series JSON and ids arrive as intent extras, and the
 * season list is fetched from the portal with up to three retries. If a TMDB id was passed, each
 * season's episode numbers are matched against TMDB episode data before the episode adapter is
 * built. The season and episode callbacks share season_name, the position fields and
 * tmdbEpisodesList, and initView must run before any request because the callbacks write to the
 * views. dispatchKeyEvent moves D-pad focus between the back button, the seasons and the episodes.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.galvalio.mytvonline.adapter.EpisodeStalkerRecyclerAdapter;
import com.galvalio.mytvonline.adapter.SeasonStalkerNewAdapter;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.SeasonResponse;
import com.galvalio.mytvonline.models.SeasonStalker;
import com.galvalio.mytvonline.models.TMDBEpisodeResponse;
import com.galvalio.mytvonline.models.TMDBEpisodes;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeasonActivity extends AppCompatActivity {

    /**
     * Decoded from the "series_info" JSON extra; re-encoded unchanged for the player and passed to
     * the history store.
     */
    Movie current_series;
    BlurView blurView;
    TextView txt_name, txt_season_count, txt_year, txt_genre;
    ImageView image_bg, image_back;
    /**
     * Holds the portal's seasons after they are reversed in place, so index 0 is the last season
     * the portal sent.
     */
    List<SeasonStalker> seasonStalkerList = new ArrayList<>();
    /**
     * Replaced by each TMDB request; the episode click handler sends this field, not the adapter's
     * argument, to the player.
     */
    List<TMDBEpisodes> tmdbEpisodesList = new ArrayList<>();

    LiveVerticalGridView season_list, episode_list;
    SeasonStalkerNewAdapter seasonStalkerNewAdapter;
    EpisodeStalkerRecyclerAdapter episodeStalkerRecyclerAdapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    String series_id, category_id, series_name, image_url, season_name, tmdb_id;
    ProgressBar progressBar;

    /**
     * page is never changed, so only the first page of seasons is requested. season_pos follows
     * every season callback, pre_season_pos only clicked seasons, and fault_count counts
     * consecutive failed season requests.
     */
    int page = 1, season_pos = 0, episode_pos = 0, pre_season_pos = 0, fault_count = 0;
    ImageView image_series;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // permitAll lifts StrictMode penalties on this thread, such as those for disk or network
        // access from the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // Views must be bound first, because the code below and every network callback write into
        // them.
        initView();

        series_id = getIntent().getStringExtra("series_id");
        category_id = getIntent().getStringExtra("category_id");
        tmdb_id = getIntent().getStringExtra("tmdb_id");
        image_url = getIntent().getStringExtra("image_url");
        series_name = getIntent().getStringExtra("series_name");

        current_series = new Gson().fromJson(getIntent().getStringExtra("series_info"), new TypeToken<Movie>() {
        }.getType());

        txt_name.setText(series_name);
        txt_name.setSelected(true);

        // image_url is a TMDB path, e.g. "/abc.jpg" loads from the w500 size folder of the TMDB
        // image host.
        if (image_url != null && !image_url.isEmpty())
            Picasso.get().load("https://image.tmdb.org/t/p/w500" + image_url).into(image_bg);

        if (current_series.getScreenshot_uri() != null && !current_series.getScreenshot_uri().isEmpty()) {
            if (current_series.getScreenshot_uri().startsWith("/")) {
                String imageUrl = sharedPreferenceHelper.getSharedPreferenceHostUrl() + current_series.getScreenshot_uri();
                Picasso.get()
                        .load(imageUrl)
                        .placeholder(R.drawable.default_bg)
                        .error(R.drawable.default_bg)
                        .into(image_series);
            } else
                Picasso.get()
                        .load(current_series.getScreenshot_uri())
                        .placeholder(R.drawable.default_bg)
                        .error(R.drawable.default_bg)
                        .into(image_series);
        } else
            Picasso.get()
                    .load(R.drawable.default_bg)
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(image_series);

        // Keeps only the year, e.g. "2015-06-01" becomes "2015".
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd" , "yyyy" , current_series.getYear()));
        txt_genre.setText(getMovieCategoryName(current_series.getCategory_id()));

        getSeriesInfo();
    }

    /**
     * Linear, case-insensitive search of the cached series categories; the first match wins and no
     * match yields "".
     */
    private String getMovieCategoryName(String id) {
        for (CategoryModel category_model : NewTVApp.series_categories_filter) {
            if (category_model.getId().equalsIgnoreCase(id))
                return category_model.getName();
        }
        return "";
    }

    private void initView() {
        image_back = findViewById(R.id.image_back);
        image_bg = findViewById(R.id.image_bg);
        blurView = findViewById(R.id.blur_view);

        final View decormain = getWindow().getDecorView();
        final ViewGroup rootmain = decormain.findViewById(android.R.id.content);
        final Drawable windowmainBackground = decormain.getBackground();

        // The blur samples the whole content root with a 20 px radius and a half-black overlay,
        // redrawing automatically as content changes.
        blurView.setupWith(rootmain)
                .setFrameClearDrawable(windowmainBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setOverlayColor(getResources().getColor(R.color.black_50))
                .setHasFixedTransformationMatrix(true);

        season_list = findViewById(R.id.season_list);
        episode_list = findViewById(R.id.episode_list);

        txt_name = findViewById(R.id.txt_name);
        progressBar = findViewById(R.id.progress_bar);

        season_list.setNumColumns(1);
        season_list.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener replace the remembered view. The swap
        // runs only after a view has been recorded, moving the selected state from that view to
        // the newly selected row.
        final View[] previousSelectedView2 = {null};
        season_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView2[0] != null) {
                    previousSelectedView2[0].setSelected(false);
                    previousSelectedView2[0] = child.itemView;
                    previousSelectedView2[0].setSelected(true);
                }
            }
        });

        episode_list.setNumColumns(1);
        episode_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView3 = {null};
        episode_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView3[0] != null) {
                    previousSelectedView3[0].setSelected(false);
                    previousSelectedView3[0] = child.itemView;
                    previousSelectedView3[0].setSelected(true);
                }
            }
        });

        image_series = findViewById(R.id.image_series);
        txt_year = findViewById(R.id.txt_year);
        txt_genre = findViewById(R.id.txt_genre);
        txt_season_count = findViewById(R.id.txt_season_count);
    }

    /**
     * Requests the series' seasons, then fills the season list and loads episodes for the first
     * season. On an empty or failed reply it calls itself again, so a full failure makes four
     * requests in total before the spinner is hidden.
     */
    private void getSeriesInfo() {
        progressBar.setVisibility(View.VISIBLE);
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        // The portal identifies the device by this cookie: the stored MAC address, English
        // language and the app's time zone.
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        Call<SeasonResponse> call;
        // The two portal layouts use different endpoints and different referer paths,
        // "/stalker_portal/c/index.html" versus "/c/"; both send the token as a Bearer header.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_season_models_html(series_id, category_id, page, "Bearer " + token, referer, cookie);
        } else {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_season_models(series_id, category_id, page, "Bearer " + token, referer, cookie);
        }

        call.enqueue(new Callback<SeasonResponse>() {
            @Override
            public void onResponse(Call<SeasonResponse> call, Response<SeasonResponse> response) {
                if (response.body() != null && response.body().getSeasonData() != null && response.body().getSeasonData().getTotal_items() > 0) {
                    // A good reply resets the counter, so a later call starts with the full three
                    // retries.
                    fault_count = 0;
                    seasonStalkerList = response.body().getSeasonData().getData();
                    Collections.reverse(seasonStalkerList);

                    setSeasonAdapter(response.body().getSeasonData().getData());
                    // The first season in reversed order is the default, and its name labels the
                    // episodes.
                    season_name = seasonStalkerList.get(0).getName();
                    if (tmdb_id != null && !tmdb_id.isEmpty()) {
                        // The first row is treated as TMDB season 1, matching the position + 1
                        // rule used when a season is clicked.
                        getTmdbEpisodeModels(seasonStalkerList.get(0), 1);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        setEpisodeAdapter(seasonStalkerList.get(0), null);
                    }
                } else {
                    // retry up to three times before giving up
                    if (fault_count < 3) {
                        fault_count++;
                        getSeriesInfo();
                    } else
                        progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SeasonResponse> call, Throwable t) {
                if (fault_count < 3) {
                    fault_count++;
                    getSeriesInfo();
                } else
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches TMDB data for one season and builds the episode adapter from it. The path is built
     * as "<tmdb_id>/season/<n>?api_key=...&language=<code>" on the TMDB tv base URL. The result
     * list is cleared up front, so a failed request leaves it empty rather than holding the
     * previous season.
     */
    private void getTmdbEpisodeModels(SeasonStalker season_stalker, int season_tmdb_id) {
        tmdbEpisodesList = new ArrayList<>();
        String param_value = tmdb_id + "/season/" + season_tmdb_id + "?api_key=YOUR_TMDB_API_KEY&language=" + Utils.getLanguageCode(this);
        Call<TMDBEpisodeResponse> call = RetroClass.getAPIService("https://api.themoviedb.org/3/tv/").getTmdbEpisodeModels(param_value);
        call.enqueue(new Callback<TMDBEpisodeResponse>() {
            @Override
            public void onResponse(Call<TMDBEpisodeResponse> call, Response<TMDBEpisodeResponse> response) {
                // Hidden on both branches and on failure, so the spinner shown by a season click
                // always ends here.
                progressBar.setVisibility(View.GONE);
                if (response.body() != null && response.isSuccessful()) {
                    List<TMDBEpisodes> tmpList = response.body().getEpisodes();
                    // keep only the TMDB episodes that the portal actually offers, in portal order
                    for (int i = 0; i < season_stalker.getSeries().size(); i++) {
                        for (int j = 0; j < tmpList.size(); j++) {
                            // Example: portal episodes [1, 2, 4] against TMDB episodes 1 to 5 keep
                            // TMDB 1, 2 and 4 in that order; a portal number TMDB lacks is
                            // skipped, so the list can be shorter than the portal's.
                            if (season_stalker.getSeries().get(i) == tmpList.get(j).getEpisode_number()) {
                                tmdbEpisodesList.add(tmpList.get(j));
                                break;
                            }
                        }
                    }
                    setEpisodeAdapter(season_stalker, tmdbEpisodesList);
                } else {
                    // A non-success or empty body gives an empty field and a null argument, the
                    // same result as a network failure.
                    tmdbEpisodesList = new ArrayList<>();
                    setEpisodeAdapter(season_stalker, null);
                }
            }

            @Override
            public void onFailure(Call<TMDBEpisodeResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                tmdbEpisodesList = new ArrayList<>();
                setEpisodeAdapter(season_stalker, null);
            }
        });
    }

    /**
     * Builds the season list and its callback; e.g. three seasons show "3 Seasons". A callback
     * with enable set records the season, marks it in the adapter and loads its episodes, asking
     * TMDB for season position + 1 (row 0 is season 1). Every callback, enabled or not, updates
     * season_pos for the D-pad handling.
     */
    private void setSeasonAdapter(List<SeasonStalker> season_list1) {
        txt_season_count.setText(season_list1.size() + " " + "Seasons");
        seasonStalkerNewAdapter = new SeasonStalkerNewAdapter(this, season_list1, (season, postion, enable) -> {
            if (enable) {
                season_name = season.getName();
                pre_season_pos = postion;
                seasonStalkerNewAdapter.setFocusDisable(pre_season_pos, false);

                if (tmdb_id != null && !tmdb_id.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    getTmdbEpisodeModels(season, postion + 1);
                } else
                    setEpisodeAdapter(season, null);
            }

            season_pos = postion;
            return null;
        });
        season_list.setAdapter(seasonStalkerNewAdapter);

        // Initial focus goes to the seasons so D-pad navigation starts there.
        season_list.requestFocus();
    }

    /**
     * Creates a fresh episode adapter for the season each time. An enabled callback records the
     * series in history and starts the player with the season's cmd, the chosen position and the
     * episode numbers; other callbacks only track episode_pos.
     */
    private void setEpisodeAdapter(SeasonStalker season_stalker, List<TMDBEpisodes> tmdbEpisodesList) {
        episodeStalkerRecyclerAdapter = new EpisodeStalkerRecyclerAdapter(this, season_stalker.getSeries(), tmdbEpisodesList, series_name, season_name, (position, isEnable) -> {
            if (isEnable) {
                GetRealmModels.addSeriesToHistory(this, current_series, sharedPreferenceHelper.getSharedPreferenceUserId());
                Intent intent = new Intent(SeasonActivity.this, SeriesStalkerPlayActivity.class);
                intent.putExtra("episode_pos", position);
                intent.putExtra("cmd", season_stalker.getCmd());
                intent.putExtra("season_name", season_name);
                intent.putExtra("image_url", season_stalker.getScreenshot_uri());
                intent.putExtra("series_info", new Gson().toJson(current_series));

                // Without a TMDB id or after a failed TMDB request this field is an empty list, so
                // the player receives "[]".
                intent.putExtra("tmdb_episodes", new Gson().toJson(SeasonActivity.this.tmdbEpisodesList));
                // The season's episode numbers are copied into an ArrayList, the type
                // putIntegerArrayListExtra requires.
                intent.putIntegerArrayListExtra("episodes", new ArrayList<>(season_stalker.getSeries()));
                startActivity(intent);
            }

            episode_pos = position;
            return null;
        });
        episode_list.setAdapter(episodeStalkerRecyclerAdapter);
    }

    /**
     * Only key-down events are handled; a handled key returns true so the framework does not also
     * move focus. UP on the first season goes to the back button, DOWN from it returns to the
     * seasons, LEFT from the episodes returns to the seasons.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (season_list.hasFocus() && season_pos == 0) {
                        image_back.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (image_back.hasFocus()) {
                        season_list.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (episode_list.hasFocus()) {
                        season_list.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Before focus moves right, the last clicked season is marked again and its
                    // focus flag set, keeping the row whose episodes are shown highlighted.
                    if (season_list.hasFocus()) {
                        seasonStalkerNewAdapter.setSelectedItem(pre_season_pos);
                        seasonStalkerNewAdapter.setFocusDisable(pre_season_pos, true);
                        episode_list.requestFocus();
                        return true;
                    }

                // RIGHT without season focus falls through to here and is left to the framework.
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
