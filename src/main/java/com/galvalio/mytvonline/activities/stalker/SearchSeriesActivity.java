/*
 * Gives series the same type-then-wait search flow as movies: typing restarts a two-tick countdown
 * on the main-thread Handler. After that, the search goes to Realm for favourite, recent or locked
 * categories, or to the portal's series endpoints for all others. Results fill a seven-column
 * grid, and further portal pages are fetched on demand through the adapter's load-more callback.
 * Clicking a series hands the selected object and the current category id straight to the series
 * info screen, so no result list is saved to preferences.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.VodStalkerRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.MovieResponse;
import com.galvalio.mytvonline.remote.RetroClass;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchSeriesActivity extends AppCompatActivity {
    EditText et_search;
    ImageView image_back;
    LiveVerticalGridView search_grid;
    ProgressBar progressBar;

    String category_id = "";
    /**
     * Counts failed requests; retries stop once it reaches five.
     */
    int onFailed_count = 0;
    long total_items = 0;
    String search_key = "";
    /**
     * movie_pos is the last focused or clicked index, read by the up-key check in
     * dispatchKeyEvent.
     */
    int page = 1, movie_pos = 0;
    VodStalkerRecyclerAdapter vodGridAdapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    Call<MovieResponse> movieResponseCall;
    Handler handler = new Handler();
    /**
     * Rebuilt by every searchTimer call and kept so that the next edit can remove it from the
     * Handler queue.
     */
    Runnable searchTicker;
    int category_pos = 0;
    int search_time = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        category_pos = getIntent().getIntExtra("category_pos", 0);
        // The id comes from the filtered series category list and selects both local versus portal
        // search and the portal filter.
        category_id = NewTVApp.series_categories_filter.get(category_pos).getId();
        initView();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling the queued tick first means an older countdown cannot fire a search
                // for stale text.
                handler.removeCallbacks(searchTicker);
                search_time = 2;
                searchTimer();
            }
        });

        // Focus only records the position; a click opens the series info screen with the item
        // itself, so the target screen needs no index into a stored list.
        vodGridAdapter = new VodStalkerRecyclerAdapter(this, new ArrayList<>(), search_grid, false, (obj, position, isClick) -> {
            if (isClick) {
                movie_pos = position;
                Intent intent = new Intent(SearchSeriesActivity.this, StalkerSeriesInfoActivity.class);
                intent.putExtra("current_series", obj);
                intent.putExtra("category_id", category_id);
                startActivity(intent);
            } else {
                movie_pos = position;
            }
            return null;
        });

        vodGridAdapter.setOnLoadMoreListener(page -> {
            if (!category_id.equals(Constants.fav_id) && !category_id.equals(Constants.recent_id) && !category_id.equals(Constants.lock_id)) {
                // Paging bound: with total_items 14, 14/14 + 1 = 2, so page 2 is still requested
                // even though 14 items make one page.
                if (page <= (total_items / 14) + 1) {
                    getSeriesByPage(page, true);
                }
            }
        });
        search_grid.setAdapter(vodGridAdapter);
        search_grid.setSelectedPosition(0);
        // Seven columns give the top row positions 0 to 6 that dispatchKeyEvent relies on.
        search_grid.setNumColumns(7);
        search_grid.setLoop(false);
        search_grid.setRightFocus(true);
        search_grid.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView = {null};
        search_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
    }

    private void initView() {
        et_search = findViewById(R.id.et_search);
        image_back = findViewById(R.id.image_back);
        search_grid = findViewById(R.id.search_grid);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void getSeriesByPage(final int page, boolean is_load) {
        // A load-more is skipped while the spinner shows a request in progress; a new search
        // instead cancels the previous call below.
        if (is_load && progressBar.getVisibility() == View.VISIBLE)
            return;

        // The key is lowercased before sending, matching the local searches.
        search_key = et_search.getText().toString().toLowerCase();
        progressBar.setVisibility(View.VISIBLE);


        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        if (movieResponseCall != null) {
            movieResponseCall.cancel();
        }
        // HTML-style portals use the stalker_portal index page as Referer and the _html endpoint;
        // all other arguments are the same.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            movieResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_models_html(category_id, "added",
                    0, 0, 0, "*", "*", "*", search_key, page, "Bearer " + token, referer, cookie);
        } else {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            movieResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_models(category_id, "added",
                    0, 0, 0, "*", "*", "*", search_key, page, "Bearer " + token, referer, cookie);
        }

        movieResponseCall.enqueue(new Callback<MovieResponse>() {
            @Override
            public void onResponse(Call<MovieResponse> call, Response<MovieResponse> response) {
                // A positive total marks a real result, and it updates total_items for the paging
                // bound.
                if (response.body() != null && response.body().getVodData() != null && response.body().getVodData().getTotal_items() > 0) {
                    total_items = response.body().getVodData().getTotal_items();
                    vodGridAdapter.setMovieData(response.body().getVodData().getData(), is_load);
                    // Page 1 replaces the grid, so the selection returns to the first item.
                    if (page == 1)
                        search_grid.setSelectedPosition(0);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    // An empty result passes on the same is_load flag as the success path.
                    vodGridAdapter.setMovieData(new ArrayList<>(), is_load);
                }
            }

            @Override
            public void onFailure(Call<MovieResponse> call, Throwable t) {
                // A call cancelled in favour of a newer one exits early, so it neither hides the
                // newer spinner nor retries.
                if (call.isCanceled())
                    return;
                progressBar.setVisibility(View.GONE);
                // Retries the same page and mode while fewer than five failures have been counted.
                if (onFailed_count < 5) {
                    onFailed_count++;
                    getSeriesByPage(page, is_load);
                }
            }
        });
    }

    private void searchTimer() {
        // Trace: an edit at time 0 runs the ticker at once, which drops search_time to 1 and posts
        // itself at +1s. That run drops it to 0 and posts again, and the run at +2s fires the
        // search.
        searchTicker = () -> {
            if (search_time == 0) {
                if (category_id.equals(Constants.fav_id)) {
                    getFavSeriesFromKey();
                } else if (category_id.equals(Constants.recent_id)) {
                    getHistoryFromKey();
                } else if (category_id.equals(Constants.lock_id)) {
                    getLockFromKey();
                } else {
                    getSeriesByPage(page, false);
                }

            } else {
                runNextTicker();
            }
        };
        searchTicker.run();
    }

    private void runNextTicker() {
        search_time--;
        // Timed against uptimeMillis, the clock Handler.postAtTime expects.
        long nextNotificationTime = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(searchTicker, nextNotificationTime);
    }

    private void getFavSeriesFromKey() {
        // Realm lookups use the lowercased key for the current user, replace the grid and reset
        // the selection, without paging.
        search_key = et_search.getText().toString().toLowerCase();
        List<Movie> movies = GetRealmModels.getFavoriteSeriesModels(this, sharedPreferenceHelper.getSharedPreferenceUserId(), search_key);
        vodGridAdapter.setMovieData(movies, false);
        search_grid.setSelectedPosition(0);
    }

    private void getLockFromKey() {
        search_key = et_search.getText().toString().toLowerCase();
        List<Movie> movies = GetRealmModels.getLockSeriesModels(this, sharedPreferenceHelper.getSharedPreferenceUserId(), search_key);
        vodGridAdapter.setMovieData(movies, false);
        search_grid.setSelectedPosition(0);
    }

    private void getHistoryFromKey() {
        search_key = et_search.getText().toString().toLowerCase();
        List<Movie> movies = GetRealmModels.getHistorySeriesModels(this, sharedPreferenceHelper.getSharedPreferenceUserId(), search_key);
        vodGridAdapter.setMovieData(movies, false);
        search_grid.setSelectedPosition(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Pressing down in the search field hands focus to the grid.
                    if (et_search.hasFocus()) {
                        search_grid.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Pressing up from the top grid row returns focus to the search field; lower
                    // rows keep normal navigation.
                    if (movie_pos < 7) {
                        et_search.requestFocus();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
