/*
 * Searches the stored series of one category as the user types, and shows the matches in a
 * seven-column grid. Each text change cancels the pending search tick and starts a countdown on a
 * Handler. When search_time reaches zero, the query runs through GetRealmModels. Favourite, locked
 * and recent categories load their whole filtered list at once. Other categories fill the grid
 * page by page, and the adapter's load-more callback slices later pages from the seriesModels list
 * held here. Choosing an item opens XCSeriesInfoActivity for that series.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.XCSeriesSearchRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.SeriesModel;

import java.util.ArrayList;
import java.util.List;

public class XCSearchSeriesActivity extends AppCompatActivity {

    SharedPreferenceHelper sharedPreferenceHelper;
    List<SeriesModel> seriesModels;
    String category_id = "", search_key = "";
    int  category_pos = 0;

    XCSeriesSearchRecyclerAdapter searchRecyclerAdapter;
    LiveVerticalGridView search_grid;
    EditText et_search;
    ImageView image_back;
    ProgressBar progressBar;
    /**
     * The Handler is built during construction, so it binds to the main looper, and search ticks
     * run on the UI thread where they may touch views.
     */
    Handler handler = new Handler();
    Runnable searchTicker;
    /**
     * Index of the page shown after a search; it stays 0 in this class, and later pages come only
     * from the load-more callback.
     */
    int page = 0;
    /**
     * Number of one-second ticks left before a search runs; runNextTicker decrements it and
     * nothing in this class resets it.
     */
    int search_time = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcsearch_series);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        category_pos = getIntent().getIntExtra("category_pos", 0);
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
                // Cancels the tick still pending from the previous edit, so only the newest
                // runnable keeps counting down.
                handler.removeCallbacks(searchTicker);
                searchTimer();
            }
        });

        // The item callback opens the info screen only when stared_activity is true, passing the
        // series name and the current category.
        searchRecyclerAdapter = new XCSeriesSearchRecyclerAdapter(this, new ArrayList<>(), search_grid, (seriesModel, position, stared_activity) -> {
            if (stared_activity){
                Intent movieInfo = new Intent(XCSearchSeriesActivity.this, XCSeriesInfoActivity.class);
                movieInfo.putExtra("series_name", seriesModel.getName());
                movieInfo.putExtra("category_id", category_id);
                startActivity(movieInfo);
            }
            return null;
        });

        // Load-more slices page page_index out of the already loaded seriesModels and passes true,
        // so the adapter treats it as a follow-up page.
        searchRecyclerAdapter.setOnLoadMoreListener((page_index) -> {
            getSeriesModelsByPage(page_index, true);
        });

        search_grid.setAdapter(searchRecyclerAdapter);
        search_grid.setSelectedPosition(0);
        search_grid.setNumColumns(7);

        search_grid.setLoop(false);
        search_grid.setRightFocus(true);
        search_grid.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener replace the remembered view; the old
        // item is deselected before the new one is selected, so one item at a time shows as
        // selected.
        final View[] previousSelectedView = {null};

        search_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if(previousSelectedView[0]!=null){
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null){
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

    }

    private void initView(){
        et_search = findViewById(R.id.et_search);
        image_back = findViewById(R.id.image_back);
        search_grid = findViewById(R.id.search_grid);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Builds a fresh ticker and runs it at once. Starting from search_time 2, the first run drops
     * it to 1 and reposts one second ahead, and the second run drops it to 0 and reposts. The
     * third run performs the search, about two seconds after the call.
     */
    private void searchTimer(){
        searchTicker = () -> {
            if (search_time == 0){
                if (category_id.equalsIgnoreCase(Constants.fav_id)){
                    getFavModelsFromSearch();
                }else if (category_id.equalsIgnoreCase(Constants.lock_id)){
                    getLockFromSearch();
                }else if (category_id.equalsIgnoreCase(Constants.recent_id)){
                    getHistoryFromSearch();
                }else {
                    //get all or specific search data
                    search_key = et_search.getText().toString().toLowerCase();
                    // The full filtered and sorted list stays in seriesModels; only page 0 goes to
                    // the grid now, and later pages are cut from this same list.
                    seriesModels = GetRealmModels.getSeriesFromRealm(this, category_id, search_key, sharedPreferenceHelper.getSharedPreferenceSeriesSort());
                    getSeriesModelsByPage(page, false);
                }
            }else {
                runNextTicker();
            }
        };

        searchTicker.run();
    }

    private void runNextTicker(){
        search_time--;
        // postAtTime measures against uptimeMillis, so the next tick is one second of uptime from
        // now.
        final long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(searchTicker, next);
    }

    private int getSeriesPos(String key){
        int pos = 0;
        List<SeriesModel> allSeries = GetRealmModels.getSeriesFromRealm(this, category_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort());
        for (int i = 0; i < allSeries.size(); i++){
            if (key.equalsIgnoreCase(allSeries.get(i).getName())){
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Lowercases the typed text, queries with the saved series sort and hands the whole result to
     * the adapter without paging, then selects the first item.
     */
    private void getFavModelsFromSearch(){
        category_id = Constants.fav_id;
        search_key = et_search.getText().toString().toLowerCase();
        seriesModels = GetRealmModels.getSeriesFromRealm(this, category_id, search_key, sharedPreferenceHelper.getSharedPreferenceSeriesSort());
        searchRecyclerAdapter.setMovieData(seriesModels, false);
        search_grid.setSelectedPosition(0);
    }

    /**
     * Same flow as the favourites search, for the locked category.
     */
    private void getLockFromSearch(){
        category_id = Constants.lock_id;
        search_key = et_search.getText().toString().toLowerCase();
        seriesModels = GetRealmModels.getSeriesFromRealm(this, category_id, search_key, sharedPreferenceHelper.getSharedPreferenceSeriesSort());
        searchRecyclerAdapter.setMovieData(seriesModels, false);
        search_grid.setSelectedPosition(0);
    }

    /**
     * Same flow as the favourites search, for the recent-history category.
     */
    private void getHistoryFromSearch(){
        category_id = Constants.recent_id;
        search_key = et_search.getText().toString().toLowerCase();
        seriesModels = GetRealmModels.getSeriesFromRealm(this, category_id, search_key, sharedPreferenceHelper.getSharedPreferenceSeriesSort());
        searchRecyclerAdapter.setMovieData(seriesModels, false);
        search_grid.setSelectedPosition(0);
    }

    /**
     * Slices seriesModels into LOAD_MORE-sized pages, so seriesModels must already hold a search
     * result. With a LOAD_MORE of 50 and 120 series, page 0 gets items 0 to 50 and page 2 gets the
     * tail, 100 to 120. Page 3 gets an empty list because 120 is at most 150.
     */
    private void getSeriesModelsByPage(int page_index, boolean load_more) {
        if (seriesModels.size() <= Constants.LOAD_MORE * page_index) {
            searchRecyclerAdapter.setMovieData(new ArrayList<>(), load_more);
        } else if (seriesModels.size() > Constants.LOAD_MORE * (page_index + 1)) {
            // subList gives a view backed by seriesModels, not a copy.
            searchRecyclerAdapter.setMovieData(seriesModels.subList(Constants.LOAD_MORE * page_index, Constants.LOAD_MORE * (page_index + 1)), load_more);
        } else {
            searchRecyclerAdapter.setMovieData(seriesModels.subList(Constants.LOAD_MORE * page_index, seriesModels.size()), load_more);
        }
    }
}
