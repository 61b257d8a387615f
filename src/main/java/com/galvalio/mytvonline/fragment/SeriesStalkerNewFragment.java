/*
 * Runs a series browser driven by a TV remote: a category column, a horizontal grid of series
 * loaded page by page from the portal, and an info panel for the focused series. Focus changes in
 * the column and the grid are delayed through one shared Handler before they reload a category or
 * look up info. The info lookup uses TMDB data when the series has a TMDB id and otherwise uses
 * the portal's own fields. The filter fields (letter, genre, year, sort and flags) are read by
 * every getSeriesByPage request; the sort dialogs change them and reload page 1. Favorite, history
 * and locked lists come from local storage and set is_mine, so a non-empty portal response is not
 * applied over them.
 */
package com.galvalio.mytvonline.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.stalker.SearchSeriesActivity;
import com.galvalio.mytvonline.activities.stalker.StalkerSeriesInfoActivity;
import com.galvalio.mytvonline.adapter.CategoryRecyclerAdapter;
import com.galvalio.mytvonline.adapter.VodStalkerNewRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.ClearDlgFragment;
import com.galvalio.mytvonline.dialogfragment.GenreDlgFragment;
import com.galvalio.mytvonline.dialogfragment.LockDlgFragment;
import com.galvalio.mytvonline.dialogfragment.TitleDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.GenreModel;
import com.galvalio.mytvonline.models.GenreModelResponse;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.MovieResponse;
import com.galvalio.mytvonline.models.TMDBResponse;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted in HomeActivity: key handling and fragment switching cast the activity to it. Key
 * events reach this fragment through myOnKeyDown, not through the view hierarchy.
 */
public class SeriesStalkerNewFragment extends MyFragment implements View.OnClickListener {
    ConstraintLayout fullContainer;
    LiveVerticalGridView recycler_category;
    CategoryRecyclerAdapter categoryRecyclerAdapter;
    ImageView image_bg, image_tmdb, image_foreground;
    BlurView blur_view;
    LiveHorizontalGridView recycler_series;
    VodStalkerNewRecyclerAdapter seriesGridAdapter;
    ProgressBar progressBar;
    TextView txt_name, txt_year,txt_genre,txt_duration,txt_description,txt_current_category;
    Button btn_lock, btn_fav, btn_history;
    ImageButton btn_sort,btn_search;

    /**
     * The one portal page request in flight. It is kept so the next request can cancel it before
     * it can overwrite the grid.
     */
    Call<MovieResponse> movieResponseCall;
    /**
     * Index into series_categories of the category whose series are shown. The same index is saved
     * to preferences on each category change.
     */
    int category_pos = 0;
    /**
     * Grid index of the series last focused or opened. onResume redraws this item, and DPAD_LEFT
     * checks it for 0.
     */
    int series_pos = 0;
    Movie current_series = new Movie();
    /**
     * Only ever set to 1 here. Load-more passes its own page number to getSeriesByPage, so this
     * field does not track how far the grid has paged.
     */
    int page = 1;
    /**
     * Index of the focused category row. It is kept apart from category_pos, which changes only
     * after the delay, so DPAD_UP at row 0 can jump to the lock button.
     */
    int focus_category=0;
    /**
     * Counts back-to-back load-more failures. Any response resets it, and retries stop once it
     * reaches 5.
     */
    int onFailed_count=0;
    /**
     * Total reported by the last non-empty portal page. It caps which page numbers load-more will
     * request.
     */
    long total_items = 0;
    List<CategoryModel> series_categories;
    List<Movie> movies;
    /**
     * All three lists stay null until their portal calls return. After that they hold a list,
     * which is empty on failure.
     */
    List<GenreModel> titleModels,genreModels,getYearModels;
    /**
     * Last chosen row in each filter dialog. Each dialog reopens with its row preselected.
     */
    int title_position =0;
    int genre_position =0;
    int year_position =0;
    int sort_position=0;
    /**
     * Portal filter values. getSeriesModelsByCategory puts the defaults "*" and "added" back on
     * each category change.
     */
    String abc="*";
    String sort_by="added";
    String genre = "*";
    String years = "*";
    /**
     * Flags sent as 0 or 1 with every page request. The sort dialog sets hd or not_ended, and a
     * category change clears all three.
     */
    int fav=0,not_ended=0,hd=0;
    /**
     * is_create lets the first onResume skip a reload. is_mine marks a local list on screen.
     * is_history switches the search button into a clear-history button.
     */
    boolean is_create=true,is_mine=false,is_history=false;
    SharedPreferenceHelper sharedPreferenceHelper;

    LockDlgFragment lockDlgFragment;
    TitleDlgFragment titleDlgFragment;
    GenreDlgFragment genreDlgFragment,sortKeyDlgFragment;
    ClearDlgFragment clearDlgFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView has to run first, because it creates both adapters and wires the views that the
        // next lines use.
        View view = inflater.inflate(R.layout.fragment_series_stalker_new, container, false);
        initView(view);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Rebuilds NewTVApp.series_categories_filter from the saved set of hidden categories, then
        // reads that shared list.
        Constants.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());
        series_categories = NewTVApp.series_categories_filter;
        // category_pos is still 0 at this point, so this checks the first visible category. If
        // that is the lock category, position 0 is written back to preferences. This get throws if
        // the filtered list is empty.
        if(series_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)){
            category_pos = 0;
            sharedPreferenceHelper.setSharedPreferenceSeriesCategoryPos(category_pos);
        }
        categoryRecyclerAdapter.setData(series_categories,category_pos);
        // First load: page 1, not a load-more, so the grid data is replaced rather than appended.
        getSeriesByPage(category_pos,page,false);
        recycler_series.requestFocus();
        // The three filter lists load in the background. A filter dialog opened before its call
        // returns receives null.
        getTitleModels();
        getGenreByCategory();
        getYearModel();
        return view;
    }

    /**
     * Shows the PIN dialog that guards the locked-series list. If a dialog with this tag is
     * already present, the method returns without showing a second one.
     */
    private void showPinDlgFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_lock");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin_code -> {
            // The PIN is compared with the saved one, ignoring case. Only a match loads the locked
            // series from local storage, fills the grid and focuses the first item.
            if (pin_code.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                movies = GetRealmModels.getLockSeriesModels(getContext(),sharedPreferenceHelper.getSharedPreferenceUserId(),"");
                // The header shows the list name and its size, for example "Lock(3)" for three
                // locked series.
                txt_current_category.setText("Lock(" + movies.size() + ")");
                seriesGridAdapter.setMovieData(movies,false);
                recycler_series.setVisibility(View.VISIBLE);
                recycler_series.setSelectedPosition(0);
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_lock");
    }

    /**
     * Same PIN flow as showPinDlgFragment, but for a single locked series opened from an ordinary
     * category. A correct PIN opens its info screen.
     */
    private void showSeriesPinDlgFragment(Movie movie,int position) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_series_lock");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin_code -> {
            if (pin_code.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                // These are set only after the PIN matches, so a cancelled dialog leaves the
                // previous selection in place for onResume.
                series_pos = position;
                current_series = movie;
                Intent intent = new Intent(getContext(), StalkerSeriesInfoActivity.class);
                intent.putExtra("current_series",current_series);
                intent.putExtra("category_id",movie.getCategory_id());
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, "fragment_series_lock");
    }

    /**
     * Loads the first-letter choices for the title filter into titleModels. Any error body or
     * failure leaves an empty list instead of null.
     */
    private void getTitleModels() {
        Call<GenreModelResponse> titleResponseCall;
        final String token = sharedPreferenceHelper.getSharedPreferenceToken();
        // Portal authorization string built from the saved MAC address and the app time zone.
        // getGenreByCategory, getYearModel and getSeriesByPage build the same string.
        final String authorization = "mac="+sharedPreferenceHelper.getSharedPreferenceMacAddress()+";stb_lang=en;timezone="+ NewTVApp.time_zone;
        // The saved flag chooses between the two portal path layouts and the matching API method.
        // The host URL is the base of both.
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            String url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            titleResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_abc_html("Bearer "+token,url,authorization);
        }else{
            String url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            titleResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_abc("Bearer "+token,url,authorization);
        }

        titleResponseCall.enqueue(new Callback<GenreModelResponse>() {
            @Override
            public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                if (response.body() != null && response.isSuccessful()) {
                    titleModels = response.body().getGenreModels();
                } else {
                    titleModels = new ArrayList<>();
                }
            }

            @Override
            public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                titleModels = new ArrayList<>();
            }
        });
    }

    /**
     * Loads the genre choices into genreModels. It follows the same endpoint choice and fallback
     * to an empty list as getTitleModels.
     */
    private void getGenreByCategory() {
        Call<GenreModelResponse> genreResponseCall;
        final String token = sharedPreferenceHelper.getSharedPreferenceToken();
        final String authorization = "mac="+sharedPreferenceHelper.getSharedPreferenceMacAddress()+";stb_lang=en;timezone="+ NewTVApp.time_zone;
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            String url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            genreResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_by_genre_html("Bearer "+token,url,authorization);
        }else{
            String url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            genreResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_by_genre("Bearer "+token,url,authorization);
        }

        genreResponseCall.enqueue(new Callback<GenreModelResponse>() {
            @Override
            public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                if (response.body() != null && response.isSuccessful()) {
                    genreModels = response.body().getGenreModels();
                } else {
                    genreModels = new ArrayList<>();
                }
            }

            @Override
            public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                genreModels = new ArrayList<>();
            }
        });
    }

    /**
     * Loads the year choices into getYearModels, with the same endpoint choice and empty-list
     * fallback as the two loaders above.
     */
    private void getYearModel() {
        Call<GenreModelResponse> yearResponseCall;
        final String token = sharedPreferenceHelper.getSharedPreferenceToken();
        final String authorization = "mac="+sharedPreferenceHelper.getSharedPreferenceMacAddress()+";stb_lang=en;timezone="+ NewTVApp.time_zone;
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            String url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            yearResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_year_html("Bearer "+token,url,authorization);
        }else{
            String url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            yearResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_year("Bearer "+token,url,authorization);
        }

        yearResponseCall.enqueue(new Callback<GenreModelResponse>() {
            @Override
            public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                if (response.body() != null && response.isSuccessful()) {
                    getYearModels = response.body().getGenreModels();
                } else {
                    getYearModels = new ArrayList<>();
                }
            }

            @Override
            public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                getYearModels = new ArrayList<>();
            }
        });
    }

    /**
     * Fetches one portal page of series for the category at the given index, using the current
     * filter fields. With is_load true the page is appended (load-more); otherwise it replaces the
     * grid.
     */
    private void getSeriesByPage(int category_pos, int page,boolean is_load) {
        // While a load is running, a further load-more is dropped. This stops the scroll listener
        // from queuing the same page twice. A normal load always goes ahead.
        if(is_load && progressBar.getVisibility()==View.VISIBLE) return;
        progressBar.setVisibility(View.VISIBLE);

        // The parameters category_pos and page shadow the fields with the same names. The id is
        // taken now, so a later category change does not alter this request.
        final String category_id = series_categories.get(category_pos).getId();
        final String token = sharedPreferenceHelper.getSharedPreferenceToken();
        final String authorization = "mac="+sharedPreferenceHelper.getSharedPreferenceMacAddress()+";stb_lang=en;timezone="+ NewTVApp.time_zone;

        // Cancels the previous request. Only the newest category or filter choice can then fill
        // the grid, and the cancelled call's onFailure returns early.
        if(movieResponseCall!=null){
            movieResponseCall.cancel();
        }
        if(sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            String  url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            movieResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_models_html(category_id,sort_by, fav,hd,not_ended,abc,genre,years,"",page,"Bearer "+token,url,authorization);
        }else{
            String  url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            movieResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_models(category_id,sort_by, fav,hd,not_ended,abc,genre,years,"",page,"Bearer "+token,url,authorization);
        }
        movieResponseCall.enqueue(new Callback<MovieResponse>() {
            @Override
            public void onResponse(Call<MovieResponse> call, Response<MovieResponse> response) {
                onFailed_count = 0;
                // A page counts as data only when the body has vod data with a positive total.
                // Anything else shows the category with "(0)" and hands the adapter an empty list.
                if (response.body() != null && response.body().getVodData() != null && response.body().getVodData().getTotal_items()>0) {
                    // Only this branch checks is_mine. While a local list is shown, a non-empty
                    // portal page is dropped; the empty-result branch below still runs.
                    if(!is_mine){
                        total_items = response.body().getVodData().getTotal_items();
                        seriesGridAdapter.setMovieData(response.body().getVodData().getData(),is_load);
                        txt_current_category.setText(series_categories.get(category_pos).getName() + "(" + total_items + ")");
                        // Selection jumps to the first item only on a page-1 load. During
                        // load-more the focus stays where the user is.
                        if (page == 1) {
                            recycler_series.setSelectedPosition(0);
                        }
                    }
                } else {
                    txt_current_category.setText(series_categories.get(category_pos).getName() + "(0)");
                    seriesGridAdapter.setMovieData(new ArrayList<>(),is_load);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MovieResponse> call, Throwable t) {
                // A cancelled call was replaced by a newer request, so it must not hide that
                // request's progress bar or retry.
                if(call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                // Only load-more retries, at most 5 times in a row. For example, after five
                // straight failures onFailed_count is 5 and the page is not requested again until
                // some response resets the count.
                if(is_load && onFailed_count < 5){
                    onFailed_count++;
                    getSeriesByPage(category_pos,page,true);
                }
            }
        });
    }

    /**
     * The first resume follows onCreateView, which has already loaded everything, so it only
     * clears is_create.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (is_create) {
            is_create = false;
        }else{
            // On later resumes the hidden-category filter is applied again and the category list
            // refreshed. The grid item at series_pos is redrawn in place instead of the page being
            // reloaded.
            Constants.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());
            series_categories = NewTVApp.series_categories_filter;
            categoryRecyclerAdapter.setData(series_categories,category_pos);
            seriesGridAdapter.notifyItemChanged(series_pos);
        }
    }

    /**
     * Moves three layout guidelines to slide the category column in or out. Shown: column from 0
     * to 25 percent, content from 25 percent, third guideline at 65 percent. Hidden: every
     * guideline shifts 0.25 left, which puts the column at -25 percent, off screen.
     */
    private void showCategory(boolean is_show) {
        ConstraintSet set = new ConstraintSet();
        set.clone(fullContainer);
        if(is_show){
            set.setGuidelinePercent(R.id.vertical_line0,0.0f);
            set.setGuidelinePercent(R.id.vertical_start,0.25f);
            set.setGuidelinePercent(R.id.vertical_line,0.65f);
        }else{
            set.setGuidelinePercent(R.id.vertical_line0,-0.25f);
            set.setGuidelinePercent(R.id.vertical_start,0.0f);
            set.setGuidelinePercent(R.id.vertical_line,0.4f);
        }
        set.applyTo(fullContainer);
        // Focus follows the visible area. The search and sort buttons are hidden while the column
        // is open and come back when it closes.
        if(is_show) {
            recycler_category.requestFocus();
            btn_search.setVisibility(View.GONE);
            btn_sort.setVisibility(View.GONE);
        }else {
            recycler_series.requestFocus();
            btn_sort.setVisibility(View.VISIBLE);
            btn_search.setVisibility(View.VISIBLE);
            // In history mode, the search button gets the sweep icon and sort is hidden. This
            // matches onClick, which then opens the clear-history dialog instead of search.
            if(is_history){
                btn_sort.setVisibility(View.GONE);
                btn_search.setImageResource(R.drawable.ic_delete_sweep);
            }else{
                btn_search.setImageResource(R.drawable.vod_search);
            }
        }
    }

    private void initView(View view) {
        fullContainer = (ConstraintLayout) view.findViewById(R.id.fullContainer);
        recycler_category = view.findViewById(R.id.recycler_category);
        image_bg = view.findViewById(R.id.image_bg);
        image_tmdb = view.findViewById(R.id.image_tmdb);
        image_foreground = view.findViewById(R.id.image_foreground);
        blur_view = view.findViewById(R.id.blur_view);
        txt_current_category = view.findViewById(R.id.txt_current_category);
        recycler_series = view.findViewById(R.id.recycler_vod);
        txt_name = view.findViewById(R.id.txt_name);
        txt_year = view.findViewById(R.id.txt_year);
        txt_genre = view.findViewById(R.id.txt_genre);
        txt_duration = view.findViewById(R.id.txt_duration);
        txt_description = view.findViewById(R.id.txt_description);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        btn_search = view.findViewById(R.id.btn_search);
        btn_sort = view.findViewById(R.id.btn_sort);
        btn_fav = view.findViewById(R.id.btn_fav);
        btn_history = view.findViewById(R.id.btn_history);
        btn_lock = view.findViewById(R.id.btn_lock);
        btn_sort.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        btn_lock.setOnClickListener(this);
        // The category adapter reports two events. A selection (is_selected true) starts the
        // delayed category switch and leaves history mode. A focus move only records
        // focus_category for DPAD_UP.
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getContext(), new ArrayList<>(), false, (model, pos, is_selected) -> {
            if (is_selected) {
                is_history = false;
                // Drops any pending category switch first, so only the category where focus
                // finally rests is loaded.
                handler.removeCallbacks(categoryTicker);
                mCategoryTimer(pos);
            } else {
                focus_category = pos;
            }
            return null;
        });
        recycler_category.setAdapter(categoryRecyclerAdapter);
        recycler_category.setSelectedPosition(0);
        recycler_category.setLoop(false);
        recycler_category.setNumColumns(1);
        recycler_category.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener keep and replace the last highlighted
        // row. At most one row then has its selected state set.
        View[] selectedView0 = {null};
        recycler_category.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (selectedView0[0] != null) {
                    selectedView0[0].setSelected(false);
                }
                if (child != null) {
                    selectedView0[0] = child.itemView;
                    selectedView0[0].setSelected(true);
                }
            }
        });

        // A click opens the series info screen. A series flagged with lock 1 asks for the PIN
        // first, unless the lock category is shown, since its PIN was already entered to list it.
        // A focus move schedules the delayed info lookup.
        seriesGridAdapter = new VodStalkerNewRecyclerAdapter(getContext(), new ArrayList<>(), recycler_series, false, (movie,pos, is_selected) -> {
            if (is_selected) {
                if(!series_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)){
                    if (movie.getLock() == 1) {
                        showSeriesPinDlgFragment(movie,pos);
                    }else{
                        series_pos = pos;
                        current_series = movie;
                        Intent intent = new Intent(getContext(), StalkerSeriesInfoActivity.class);
                        intent.putExtra("current_series",current_series);
                        intent.putExtra("category_id",movie.getCategory_id());
                        startActivity(intent);
                    }
                }else{
                    series_pos = pos;
                    current_series = movie;
                    Intent intent = new Intent(getContext(), StalkerSeriesInfoActivity.class);
                    intent.putExtra("current_series",current_series);
                    intent.putExtra("category_id",movie.getCategory_id());
                    startActivity(intent);
                }
            } else {
                series_pos = pos;
                // Cancels the pending info lookup for the previously focused series before
                // scheduling one for this series.
                handler.removeCallbacks(movieTicker);
                mMovieInfoTimer(movie);
            }
            return null;
        });
        // The portal returns 14 series per page
        seriesGridAdapter.setOnLoadMoreListener((next_page) -> {
            // Pages run from 1 to total_items/14+1 in integer division. For example, a total of 30
            // gives 30/14+1 = 3, so pages up to 3 are requested.
            if(next_page<=(total_items/14+1))
                getSeriesByPage(category_pos,next_page,true);
        });
        recycler_series.setAdapter(seriesGridAdapter);
        recycler_series.setSelectedPosition(0);
        recycler_series.setLoop(false);
        recycler_series.setPreserveFocusAfterLayout(true);
        View[] selectedView = {null};
        recycler_series.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (selectedView[0] != null) {
                    selectedView[0].setSelected(false);
                }
                if (child != null) {
                    selectedView[0] = child.itemView;
                    selectedView[0].setSelected(true);
                }
            }
        });
        // The two header buttons start out unfocusable, so plain D-pad moves in the grid never
        // land on them. DPAD_UP makes them focusable on purpose, and DPAD_DOWN reverts that.
        btn_search.setFocusable(false);
        btn_sort.setFocusable(false);
    }

    /**
     * Countdown shared by the movieTicker runs. It starts at 1, and reaching 0 triggers the info
     * lookup.
     */
    private int mGetInfoTime;
    Runnable movieTicker;
    /**
     * One Handler on the creating thread serves both delay timers, so removeCallbacks can cancel
     * either pending tick.
     */
    Handler handler = new Handler();

    // Loads the series info only after the selection has stayed put for one tick
    private void mMovieInfoTimer(Movie movie) {
        // The first run happens right away. It finds the count at 1, lowers it to 0 and posts
        // itself 500 ms later. That second run calls getSeriesInfo, so info appears half a second
        // after focus settles, unless removeCallbacks cancels it first.
        mGetInfoTime = 1;
        movieTicker = () -> {
            if (mGetInfoTime == 0)
                getSeriesInfo(movie);
            else
                runNextInfoTicker();
        };
        // The lambda is stored in movieTicker before it runs, because runNextInfoTicker posts that
        // field, and the caller's removeCallbacks needs the same instance.
        movieTicker.run();
    }

    private void runNextInfoTicker() {
        mGetInfoTime -= 1;
        // postAtTime works on the uptime clock, so the deadline is built from
        // SystemClock.uptimeMillis and not from wall time.
        long next = SystemClock.uptimeMillis() + 500;
        handler.postAtTime(movieTicker, next);
    }

    private int mCategoryTime;
    Runnable categoryTicker;

    // Switches category only after the selection has stayed put for one tick
    private void mCategoryTimer(int pos) {
        // Same two-step countdown as mMovieInfoTimer. category_pos changes and the category loads
        // only when the second tick runs, 500 ms after the last selection.
        mCategoryTime = 1;
        categoryTicker = () -> {
            if (mCategoryTime == 0) {
                category_pos = pos;
                getSeriesModelsByCategory(pos);
            }
            else
                runNextCategoryTicker();
        };
        categoryTicker.run();
    }

    private void runNextCategoryTicker() {
        mCategoryTime -= 1;
        long next = SystemClock.uptimeMillis() + 500;
        handler.postAtTime(categoryTicker, next);
    }

    /**
     * Uses TMDB details when the series has a non-empty TMDB id. A failed call or an error
     * response falls back to the portal's own name, description and screenshot.
     */
    private void getSeriesInfo(Movie movie){
        if(movie.getTmdb_id()!=null && !movie.getTmdb_id().isEmpty()){
            String language_code = Utils.getLanguageCode(getContext());

            String lang= "?api_key=YOUR_TMDB_API_KEY&language=" + language_code;
            String urlForRSS= movie.getTmdb_id()+ lang;
            // The TMDB id plus the query string is passed as the relative path under the TMDB TV
            // base URL.
            Call<TMDBResponse> call=RetroClass.getAPIService("https://api.themoviedb.org/3/tv/").getRSS(urlForRSS);
            call.enqueue(new Callback<TMDBResponse>() {
                @Override
                public void onResponse(Call<TMDBResponse> call, Response<TMDBResponse> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null && response.isSuccessful()){
                        setTmdbInfo(response.body(),movie);
                    }else{
                        setSeriesInfo(movie);
                    }
                }

                @Override
                public void onFailure(Call<TMDBResponse> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    setSeriesInfo(movie);
                }
            });
        }else{
            setSeriesInfo(movie);
        }
    }

    /**
     * Shows the TMDB overlay views instead of the blur. The name, year and category come from the
     * portal series; only the overview and the backdrop come from TMDB.
     */
    private void setTmdbInfo(TMDBResponse tmdbResponse,Movie movie){
        image_tmdb.setVisibility(View.VISIBLE);
        image_foreground.setVisibility(View.VISIBLE);
        blur_view.setVisibility(View.GONE);
        txt_name.setText(movie.getName());
        // The year is reformatted from the pattern yyyy-MM-dd to yyyy.
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd","yyyy",movie.getYear()));
        txt_genre.setText(getSeriesCategoryName(movie.getCategory_id()));
        txt_description.setText(tmdbResponse.getOverview());
        // Backdrop paths are relative, so they are joined to the TMDB image base at width 500.
        // With no backdrop, the bundled background is used.
        if(tmdbResponse.getBackdrop_path()!=null && !tmdbResponse.getBackdrop_path().isEmpty()){
            Picasso.get().load("https://image.tmdb.org/t/p/w500"+tmdbResponse.getBackdrop_path()).into(image_bg);
        }else{
            Picasso.get().load(R.drawable.background).into(image_bg);
        }
    }

    private void setSeriesInfo(Movie movie){
        if(getActivity()==null) return; // the home screen has gone before the focused item's info came
        // Portal-only mode: the blur panel is shown, and the TMDB-only image views are hidden.
        blur_view.setVisibility(View.VISIBLE);
        image_foreground.setVisibility(View.GONE);
        image_tmdb.setVisibility(View.GONE);

        txt_name.setText(movie.getName());
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd","yyyy",movie.getYear()));
        txt_genre.setText(getSeriesCategoryName(movie.getCategory_id()));
        txt_description.setText(movie.getDescription());

        final View decorView = getActivity().getWindow().getDecorView();
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();

        // Blurs the activity's content view behind the panel with radius 20, a 50 percent black
        // overlay and the window background as the clear drawable. Auto update keeps the blur in
        // step with content changes.
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setOverlayColor(getResources().getColor(R.color.black_50))
                .setHasFixedTransformationMatrix(true);

        // A screenshot path that starts with a slash is relative to the portal, so it is joined to
        // the saved host URL. Any other non-empty value is loaded as is. The default background
        // stands in while loading and on error.
        if(movie.getScreenshot_uri()!=null && !movie.getScreenshot_uri().isEmpty()) {
            if(movie.getScreenshot_uri().startsWith("/")){
                String hostUrl = sharedPreferenceHelper.getSharedPreferenceHostUrl();
                String movie_img = hostUrl + movie.getScreenshot_uri();
                Picasso.get().load(movie_img).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
            }else{
                Picasso.get().load(movie.getScreenshot_uri()).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
            }
        }else{
            Picasso.get().load(R.drawable.background).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
        }
    }

    /**
     * Searches the filtered category list by id, ignoring case. A category hidden by the
     * visibility filter, or an unknown id, gives an empty name.
     */
    private String getSeriesCategoryName(String category_id){
        for (CategoryModel model:NewTVApp.series_categories_filter){
            if (model.getId().equalsIgnoreCase(category_id)) return model.getName();
        }
        return "";
    }

    /**
     * Starts a fresh view of one category: all portal filters and flags go back to their defaults,
     * is_mine is cleared so portal responses apply again, and page 1 is loaded. The dialog row
     * positions are not reset.
     */
    private void getSeriesModelsByCategory(int pos){
        fav = 0;
        hd = 0;
        not_ended = 0;
        sort_by = "added";
        abc = "*";
        genre = "*";
        years = "*";
        category_pos = pos;
        is_mine = false;
        sharedPreferenceHelper.setSharedPreferenceSeriesCategoryPos(pos);
        try {
            // Resets the adapter's load-more scroll state for the new list. Any exception from it
            // is ignored, so the load still runs.
            seriesGridAdapter.initRecyclerScrollListener();
        }catch (Exception e){

        }
        getSeriesByPage(pos,1,false);
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    // Opens the HomeActivity side menu with its first entry focused. The key is
                    // not consumed.
                    case KeyEvent.KEYCODE_MENU:
                        ((HomeActivity) getActivity()).menu_lay.setVisibility(View.VISIBLE);
                        ((HomeActivity) getActivity()).transparent_view.setVisibility(View.VISIBLE);
                        ((HomeActivity) getActivity()).menu_list.requestFocus();
                        ((HomeActivity) getActivity()).menu_list.setSelectedPosition(0);
                        break;
                    // Back does not pop this fragment. It replaces it with the host's first
                    // fragment and always consumes the key.
                    case KeyEvent.KEYCODE_BACK:
                        goToLiveFragment();
                        return true;
                    // Two raw key codes switch straight to the VOD fragment and to the live
                    // fragment.
                    case 291:
                        goToVodFragment();
                        break;
                    case 290:
                        goToLiveFragment();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // From the grid, up moves to the header buttons; they must first be made
                        // focusable, see initView. From the column's first row, up moves to the
                        // lock button.
                        if(recycler_series.hasFocus()){
                            btn_search.setFocusable(true);
                            btn_sort.setFocusable(true);
                            btn_search.requestFocus();
                            return true;
                        }else if(recycler_category.hasFocus() && (focus_category==0))  {
                            btn_lock.requestFocus();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Leaving the header buttons downward makes them unfocusable again and
                        // returns focus to the grid.
                        if(btn_search.hasFocus() || btn_sort.hasFocus()){
                            btn_sort.setFocusable(false);
                            btn_search.setFocusable(false);
                            recycler_series.requestFocus();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left on the search button is consumed, so focus cannot leave it. Left on
                        // the first grid item opens the category column and moves its selection to
                        // the category being shown.
                        if(btn_search.hasFocus()){
                            return true;
                        }else if(recycler_series.hasFocus() && series_pos==0){
                            showCategory(true);
                            recycler_category.setSelectedPosition(category_pos);
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right from the column or any of its three buttons closes the column and
                        // gives focus back to the grid.
                        if(recycler_category.hasFocus() || btn_fav.hasFocus() || btn_history.hasFocus() || btn_lock.hasFocus()){
                            showCategory(false);
                            return true;
                        }
                        break;
                }
        }

        return false;
    }

    /**
     * Replaces this fragment with the host's fragment at index 0 and adds the change to the back
     * stack. commitAllowingStateLoss lets this run even after the host's state has been saved.
     */
    private void goToLiveFragment() {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(0))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void goToVodFragment() {
        // Switches to the host's fragment at index 1 only when some VOD category is visible.
        // Otherwise the key does nothing.
        if (NewTVApp.vod_categories_filter.size()>0) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(1))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sort:
                showSortKeyDlgFragment();
                break;
            case R.id.btn_search:
                // The search button has two roles: in history mode it offers to clear history,
                // otherwise it opens search for the current category.
                if(is_history){
                    showClearDlgFragment();
                }else {
                    Intent intent = new Intent(getContext(), SearchSeriesActivity.class);
                    intent.putExtra("category_pos", category_pos);
                    startActivity(intent);
                }
                break;
            case R.id.btn_fav:
                // is_mine is set before the emptiness check, so it is already true when the toast
                // says the list is empty.
                is_mine = true;
                // The local store is queried once to test for entries and again to read them.
                // get(0) is only reached when the list is non-empty.
                if(GetRealmModels.getFavoriteSeriesModels(getContext(),sharedPreferenceHelper.getSharedPreferenceUserId(),"").size()>0) {
                    is_history = false;
                    movies = GetRealmModels.getFavoriteSeriesModels(getContext(),sharedPreferenceHelper.getSharedPreferenceUserId(),"");
                    txt_current_category.setText("Favorite(" + movies.size() + ")");
                    try {
                        seriesGridAdapter.initRecyclerScrollListener();
                    } catch (Exception e) {

                    }
                    seriesGridAdapter.setMovieData(movies, false);
                    recycler_series.setSelectedPosition(0);
                    handler.removeCallbacks(movieTicker);
                    // A local list has no focus event yet, so the info lookup for the first entry
                    // is scheduled by hand.
                    mMovieInfoTimer(movies.get(0));
                }else{
                    Toast.makeText(getContext(), "There is no favorite movies.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_history:
                is_mine = true;
                if(GetRealmModels.getHistorySeriesModels(getContext(),sharedPreferenceHelper.getSharedPreferenceUserId(),"").size()>0) {
                    // Marks history mode. showCategory then turns the search button into the
                    // clear-history action.
                    is_history = true;
                    movies = GetRealmModels.getHistorySeriesModels(getContext(),sharedPreferenceHelper.getSharedPreferenceUserId(),"");
                    txt_current_category.setText("History(" + movies.size() + ")");
                    try {
                        seriesGridAdapter.initRecyclerScrollListener();
                    } catch (Exception e) {

                    }
                    seriesGridAdapter.setMovieData(movies, false);
                    recycler_series.setSelectedPosition(0);
                    handler.removeCallbacks(movieTicker);
                    mMovieInfoTimer(movies.get(0));
                }else{
                    Toast.makeText(getContext(), "There is no history movies", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_lock:
                is_mine = true;
                // The locked list is only checked for entries here. Its contents are loaded after
                // the PIN matches, in showPinDlgFragment.
                if(GetRealmModels.getLockSeriesModels(getContext(),sharedPreferenceHelper.getSharedPreferenceUserId(),"").size()>0) {
                    is_history = false;
                    showPinDlgFragment();
                }else{
                    Toast.makeText(getContext(), getString(R.string.no_locked_channnels), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens the first sort dialog, always on row 0. The chosen key's id, lowercased, picks one of
     * four follow-up dialogs; any other id does nothing.
     */
    private void showSortKeyDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_sort_key");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        sortKeyDlgFragment = GenreDlgFragment.newInstance(0,6, Utils.getSortKeyModels());
        sortKeyDlgFragment.setSelectListener((model,title_position) ->{
            switch (model.getId().toLowerCase()){
                case "first_letter":
                    showTitleDlgFragment();
                    break;
                case "year":
                    showYearDlgFragment();
                    break;
                case "genre":
                    showGenreDlgFragment();
                    break;
                case "time":
                    showSortDlgFragment();
                    break;
                default:break;
            }
        });
        sortKeyDlgFragment.show(fm,"fragment_sort_key");
    }

    /**
     * Title-letter filter. A choice stores its row and letter id, then reloads page 1 with every
     * other filter left as it is.
     */
    private void showTitleDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_title");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        titleDlgFragment = TitleDlgFragment.newInstance(title_position,titleModels);
        titleDlgFragment.setSelectListener((model,title_position) ->{
            this.title_position = title_position;
            abc = model.getId();
            page = 1;
            try {
                seriesGridAdapter.initRecyclerScrollListener();
            } catch (Exception e) {

            }
            getSeriesByPage(category_pos,page,false);
        });
        titleDlgFragment.show(fm,"fragment_title");
    }

    /**
     * Genre filter. It works like the title filter but sets genre. genreModels may be null or
     * empty if its call has not succeeded.
     */
    private void showGenreDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_genre");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        genreDlgFragment = GenreDlgFragment.newInstance(genre_position,1,genreModels);
        genreDlgFragment.setSelectListener((model,genre_position) ->{
            genre = model.getId();
            this.genre_position = genre_position;
            page = 1;
            try {
                seriesGridAdapter.initRecyclerScrollListener();
            } catch (Exception e) {

            }
            getSeriesByPage(category_pos,page,false);
        });
        genreDlgFragment.show(fm,"fragment_genre");
    }

    /**
     * Year filter. It shares genreDlgFragment with the genre dialog and sets years from the chosen
     * row's id.
     */
    private void showYearDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_year");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        genreDlgFragment = GenreDlgFragment.newInstance(year_position,2,getYearModels);
        genreDlgFragment.setSelectListener((model,year_position) ->{
            years = model.getId();
            this.year_position = year_position;
            page = 1;
            try {
                seriesGridAdapter.initRecyclerScrollListener();
            } catch (Exception e) {

            }
            getSeriesByPage(category_pos,page,false);
        });
        genreDlgFragment.show(fm,"fragment_year");
    }

    /**
     * Sort-order dialog. Each choice clears hd and not_ended first, so a previous HD or not-ended
     * choice does not carry over.
     */
    private void showSortDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_sort");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        genreDlgFragment = GenreDlgFragment.newInstance(sort_position,3,Utils.getSortModels());
        genreDlgFragment.setSelectListener((model,sort_position) ->{
            hd = 0;
            not_ended = 0;
            sort_by = model.getId();
            // Rows 4 to 6 do not use the row's id as the sort key. Row 4 keeps "added" and sets hd
            // to 1; rows 5 and 6 both sort by "last_ended" with not_ended set to 1. For example,
            // row 4 requests sort "added" with hd 1 and not_ended 0.
            if(sort_position==4) {
                hd=1;
                sort_by = "added";
            }else if(sort_position == 5){
                not_ended = 1;
                sort_by = "last_ended";
            }else if(sort_position == 6){
                not_ended = 1;
                sort_by = "last_ended";
            }
            this.sort_position = sort_position;
            page = 1;
            try {
                seriesGridAdapter.initRecyclerScrollListener();
            } catch (Exception e) {

            }
            getSeriesByPage(category_pos,page,false);
        });
        genreDlgFragment.show(fm,"fragment_sort");
    }

    /**
     * Confirms clearing the viewing history. Only the OK button acts: it deletes this user's
     * history series from local storage, empties the grid and info panel, and opens the category
     * column.
     */
    private void showClearDlgFragment(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_clear");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        clearDlgFragment = ClearDlgFragment.newInstance(2);
        clearDlgFragment.setSelectButtonListener((res_id) -> {
            if(res_id == R.id.btn_ok){
                GetRealmModels.clearHistorySeriesModels(getContext(),sharedPreferenceHelper.getSharedPreferenceUserId());
                seriesGridAdapter.setMovieData(new ArrayList<>(),false);
                txt_current_category.setText("History(" + 0 + ")");
                txt_name.setText("");
                txt_year.setText("");
                txt_genre.setText("");
                txt_duration.setText("");
                txt_description.setText("");
                image_tmdb.setVisibility(View.GONE);
                Picasso.get().load(R.drawable.background).into(image_bg);
                showCategory(true);
            }
        });
        clearDlgFragment.show(fm,"fragment_clear");
    }
}
