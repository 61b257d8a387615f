/*
 * A search screen for movies in one category: typing in the text box starts a one-second
 * countdown, and when it reaches zero the typed text, lowercased, filters the category's movies
 * from Realm. Favourite, locked and recent categories load every match into the grid at once;
 * other categories are cut into pages of Constants.LOAD_MORE, and the adapter's load-more listener
 * asks for later pages. Choosing a result opens XCMovieInfoActivity with the movie's index in the
 * unfiltered category list.
 */
package com.galvalio.mytvonline.activities.xc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.XCVodSearchRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.MovieModel;

import java.util.ArrayList;
import java.util.List;

public class XCSearchVodActivity extends AppCompatActivity {
    EditText et_search;
    ImageView image_back;
    LiveVerticalGridView search_grid;
    ProgressBar progressBar;
    SharedPreferenceHelper sharedPreferenceHelper;

    String category_id = "";
    int category_pos = 0;
    String search_key = "";
    int movie_pos = 0;
    List<MovieModel> movieModels;
    XCVodSearchRecyclerAdapter vodRecyclerAdapter;

    /**
     * handler, searchTicker and search_time make up the search countdown; search_time counts down
     * across all calls and is never reset here, so once it has reached zero every later edit
     * searches on the first run.
     */
    Handler handler = new Handler();
    Runnable searchTicker;
    /**
     * Always 0 here, so the countdown search always loads the first page; later pages arrive
     * through the load-more listener's own page argument.
     */
    int page = 0;
    int search_time = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcsearch_vod);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        category_pos = getIntent().getIntExtra("category_pos", 0);
        // The id selects the search branch in searchTimer and is passed on to XCMovieInfoActivity.
        category_id = getIntent().getStringExtra("category_id");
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
                // Dropping the pending tick before starting a new one keeps only one countdown
                // posted, so a burst of keystrokes leads to one search.
                handler.removeCallbacks(searchTicker);
                searchTimer();
            }
        });

        vodRecyclerAdapter = new XCVodSearchRecyclerAdapter(this, new ArrayList<>(), search_grid, (movieModel, pos, isPlay) -> {
            if(isPlay){
                Intent intent = new Intent(this, XCMovieInfoActivity.class);
                // The index passed is the movie's place in the whole category list, not in the
                // filtered results, so getMovie_pos looks it up again.
                intent.putExtra("movie_pos", getMovie_pos(movieModel.getName()));
                intent.putExtra("category_pos", category_pos);
                intent.putExtra("category_id", category_id);
                startActivity(intent);
            }
            return null;
        });

        // Pages after the first are appended, because isPaging is true.
        vodRecyclerAdapter.setOnLoadMoreListener(pag -> getMovieModelsByPage(pag,true));

        search_grid.setAdapter(vodRecyclerAdapter);
        search_grid.setSelectedPosition(0);
        search_grid.setNumColumns(7);
        search_grid.setLoop(false);
        search_grid.setRightFocus(true);
        search_grid.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener replace the remembered view, so only the
        // newest selected item keeps its selected state.
        final View[] previousSelectedView = {null};
        search_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

    }

    private  void initView(){
        et_search = findViewById(R.id.et_search);
        image_back = findViewById(R.id.image_back);
        search_grid = findViewById(R.id.search_grid);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Each call builds a fresh Runnable and runs it at once. From search_time 2 the first run
     * lowers it to 1 and posts itself a second later, the next run lowers it to 0 and posts again,
     * and the third run searches, so a first search comes about two seconds after typing.
     */
    private void searchTimer(){
        searchTicker = new Runnable() {
            public void run() {
                if (search_time == 0) {
                    if(category_id.equalsIgnoreCase(Constants.fav_id)){
                        getFavModelsFromSearch();
                    }
                    else if(category_id.equalsIgnoreCase(Constants.lock_id)){
                        getLockFromSearch();
                    }
                    else if(category_id.equalsIgnoreCase(Constants.recent_id)){
                        getHistoryFromSearch();
                    }
                    else{
                        // For ordinary categories the full result list is kept in movieModels so
                        // paging can slice it later.
                        search_key = et_search.getText().toString().toLowerCase();
                        movieModels = GetRealmModels.getMoviesFromRealm(XCSearchVodActivity.this, category_id, search_key, sharedPreferenceHelper.getSharedPreferenceVodSort());
                        getMovieModelsByPage(page,false);
                    }
                } else {
                    runNextTicker();
                }
            }
        };
        searchTicker.run();
    }

    /**
     * postAtTime uses the uptime clock, so the next tick is scheduled one second from now in the
     * same time base.
     */
    private void runNextTicker() {
        search_time--;
        long nextTickStart = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(searchTicker, nextTickStart);
    }

    /**
     * Reloads the category without a search key and matches names without regard to case; the
     * first match wins, and an unknown name gives 0.
     */
    private int getMovie_pos(String name) {
        List<MovieModel> movies = GetRealmModels.getMoviesFromRealm(this, category_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());
        for (int i = 0; i < movies.size(); i++) {
            if (name.equalsIgnoreCase(movies.get(i).getName()))
                return i;
        }
        return 0;
    }

    /**
     * Fav, lock and recent results are shown whole rather than paged, replacing the grid contents
     * and moving selection back to the first item.
     */
    private void getFavModelsFromSearch(){
        category_id = Constants.fav_id;
        search_key = et_search.getText().toString().toLowerCase();
        movieModels = GetRealmModels.getMoviesFromRealm(this, Constants.fav_id, search_key, sharedPreferenceHelper.getSharedPreferenceVodSort());
        vodRecyclerAdapter.setMovieData(movieModels, false);
        search_grid.setSelectedPosition(0);
    }

    private void getLockFromSearch(){
        category_id = Constants.lock_id;
        search_key = et_search.getText().toString().toLowerCase();
        movieModels = GetRealmModels.getMoviesFromRealm(this, Constants.lock_id, search_key, sharedPreferenceHelper.getSharedPreferenceVodSort());
        vodRecyclerAdapter.setMovieData(movieModels, false);
        search_grid.setSelectedPosition(0);
    }

    private void getHistoryFromSearch(){
        category_id = Constants.recent_id;
        search_key = et_search.getText().toString().toLowerCase();
        movieModels = GetRealmModels.getMoviesFromRealm(this, Constants.recent_id, search_key, sharedPreferenceHelper.getSharedPreferenceVodSort());
        vodRecyclerAdapter.setMovieData(movieModels, false);
        search_grid.setSelectedPosition(0);
    }

    /**
     * Slices movieModels into pages of LOAD_MORE. If LOAD_MORE were 50 and 120 movies matched,
     * page 0 shows items 0 to 49, page 2 shows 100 to 119, and page 3 gives an empty list. The
     * slices are subList views of movieModels.
     */
    private void getMovieModelsByPage(int page, boolean isPaging) {
        if(movieModels.size() <= Constants.LOAD_MORE * page) { // returns empty list
            vodRecyclerAdapter.setMovieData(new ArrayList<MovieModel>(), isPaging);
        } else if (!(movieModels.size() > Constants.LOAD_MORE * (page+1))) {
            //Condition to return residual listItems
            vodRecyclerAdapter.setMovieData(movieModels.subList((page * Constants.LOAD_MORE), movieModels.size()), isPaging);
        } else {
            //regular condition, handles full sublist
            vodRecyclerAdapter.setMovieData(movieModels.subList((page * Constants.LOAD_MORE), ( (page+1) * Constants.LOAD_MORE)), isPaging);
        }
    }
}
