/*
 * Drives a TV video-on-demand screen with a category column, a horizontal movie grid and an info
 * panel for the focused movie. Choosing a category, or changing a sort, genre, letter or year
 * filter, calls getMovieModelsByPage. That method builds a portal request from the saved token,
 * MAC cookie and host, and fills the grid; the grid's load-more listener fetches later pages.
 * Focus changes feed a 500 ms Handler debounce that ends in TMDB details or in the portal's own
 * movie fields. Favorites, history and the locked list come from the local store and set is_mine,
 * so later portal responses with items don't replace them. Locked categories and movies go through
 * a PIN dialog, and D-pad keys move focus between the column, the grid and the buttons.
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
import com.galvalio.mytvonline.activities.stalker.SearchActivity;
import com.galvalio.mytvonline.activities.stalker.StalkerMovieInfoActivity;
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
 * Implements View.OnClickListener itself, so all five header buttons share the single onClick
 * switch; key handling arrives through the myOnKeyDown override.
 */
public class VodNewFragment extends MyFragment implements View.OnClickListener {

    ConstraintLayout fullContainer;
    LiveVerticalGridView recycler_category;
    LiveHorizontalGridView recycler_vod;
    ImageView image_bg, image_tmdb, image_foreground;
    TextView txt_current_category, txt_next_category, txt_name, txt_year, txt_genre, txt_duration, txt_description;
    ProgressBar progressBar;
    ImageButton btn_search, btn_sort;
    Button btn_fav, btn_history;
    Button btn_lock;

    CategoryRecyclerAdapter categoryAdapter;
    VodStalkerNewRecyclerAdapter vodGridAdapter;
    LockDlgFragment lockDlgFragment;
    ClearDlgFragment clearDlgFragment;

    GenreDlgFragment sortKeyDlgFragment, genreDlgFragment;
    TitleDlgFragment titleDlgFragment;
    BlurView blurView;

    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * vod_categories is the shared NewTVApp.vod_categories_filter list, re-read after
     * Constants.getVodFilter. genreModels, titleModels and getYearModels stay null until their
     * requests finish, then hold the dialog choices, or an empty list on any failure.
     */
    List<CategoryModel> vod_categories;
    List<GenreModel> genreModels, titleModels, getYearModels;
    List<Movie> movies;

    /**
     * category_pos is the loaded category index and movie_pos the focused or clicked grid item.
     * focus_category is the focused (not clicked) row in the category column, and onFailed_count
     * counts retries since the last movie response.
     */
    int category_pos = 0, movie_pos = 0, focus_category = 0, onFailed_count = 0;

    /**
     * True only until the first onResume, which therefore skips the refresh that later resumes do.
     */
    boolean is_create = true;
    /**
     * Page passed on filter reloads, always reset to 1 before use; total_items holds the server
     * count for the current list and bounds load-more.
     */
    int page = 1;
    long total_items = 0;

    int title_position = 0;
    int genre_position = 0, year_position = 0;
    int sort_position = 0;
    String category_id;
    /**
     * Filter values sent with every movie request; getMovieModelsByCategory restores these
     * defaults, with '*' for letter, genre and year, whenever a category is picked.
     */
    String abc="*", sort_by = "added", genre="*", years="*";
    /**
     * 0/1 flags sent with each request; only the sort dialog sets hd or not_ended to 1.
     */
    int fav = 0, not_ended = 0, hd = 0;

    /**
     * is_mine is set while a local list (favorites, history, locked) fills the grid; is_history
     * switches the search button into clear-history mode.
     */
    boolean is_mine = false, is_history = false;

    /**
     * Bound to the Looper of the thread that constructs the fragment; both tickers are posted
     * here, so removeCallbacks on a ticker cancels its pending run.
     */
    Handler handler = new Handler();
    /**
     * Countdowns for the two debounce tickers; each starts at 1 and the request fires when it
     * reaches 0.
     */
    private int mCategoryTime, mGetInfoTime;
    Runnable categoryTicker, movieTicker;
    /**
     * The one in-flight movie request, cancelled before each new one so an old page can't land
     * after a newer selection.
     */
    Call<MovieResponse> movieResponseCall;
    public VodNewFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the views, loads the filtered categories and the first page of the current category,
     * and starts the three dialog-list requests in parallel; their results arrive later through
     * callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_vod_new, container, false);
        // initView creates categoryAdapter and vodGridAdapter, which the lines below use.
        initView(rootView);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Refreshes NewTVApp.vod_categories_filter from the saved hidden-category setting before
        // it is read on the next line.
        Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
        vod_categories = NewTVApp.vod_categories_filter;

        // This path shows no PIN dialog, so the adult and lock categories are never opened here;
        // the position drops back to 0 and that is saved.
        if (vod_categories.get(category_pos).getId().equalsIgnoreCase(Constants.xxx_vod_category_id) ||vod_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)) {
            category_pos = 0;
            sharedPreferenceHelper.setSharedPreferenceVodCategoryPos(category_pos);
        }
        categoryAdapter.setData(vod_categories, category_pos);

        getMovieModelsByPage(category_pos, page, false);

        // The last category has no successor, so the next-category label is left unchanged.
        if (category_pos < vod_categories.size() - 1) {
            txt_next_category.setText(vod_categories.get(category_pos + 1).getName());
        }
        recycler_vod.requestFocus();

        getTitleModels();
        getGenreByCategory();
        getYearModel();

        return rootView;
    }

    /**
     * Stores the whole grid list in preferences so StalkerMovieInfoActivity can find the movie by
     * the movie_pos index in the intent; movie_pos must index the adapter's current data.
     */
    private void playMovie () {

        sharedPreferenceHelper.setSharedPreferenceMovieModels(vodGridAdapter.getData());
        Intent intent = new Intent(getContext(), StalkerMovieInfoActivity.class);
        intent.putExtra("movie_pos", movie_pos);
        intent.putExtra("category_id", vodGridAdapter.getData().get(movie_pos).getCategory_id());
        startActivity(intent);
    }

    /**
     * Asks for the parental PIN before opening a locked list. category_pos -1 means the local
     * locked-movie list; any other value is a category index to load on success. If a dialog
     * tagged fragment_lock is already attached, it returns without showing another.
     */
    private void showPinDlgFragment(final int category_pos) {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction ft_ = ft.beginTransaction();
        Fragment prevDialog = ft.findFragmentByTag("fragment_lock");
        if (prevDialog != null) {
            ft_.remove(prevDialog);
            ft_.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            // PIN comparison ignores case; a wrong PIN keeps the dialog open and only shows a
            // toast.
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                if (category_pos == -1) {
                    movies = GetRealmModels.getLockMovieModels(getContext(), sharedPreferenceHelper.getSharedPreferenceUserId(), "");
                    txt_current_category.setText("Lock (" + movies.size() + ")");
                    vodGridAdapter.setMovieData(movies, false);
                } else {
                    // Only a correct PIN commits the new category position, so closing the dialog
                    // leaves the previous category loaded.
                    this.category_pos = category_pos;
                    sharedPreferenceHelper.setSharedPreferenceVodCategoryPos(category_pos);
                    // Resets the adapter's paging listener before a fresh page-1 load; any
                    // exception from it is ignored.
                    try{
                        vodGridAdapter.initRecyclerScrollListener();
                    } catch (Exception ignored) {
                    }
                    getMovieModelsByPage(category_pos, 1, false);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(ft, "fragment_lock");
    }

    /**
     * Same PIN flow for a single locked movie: success records the position in movie_pos and plays
     * it.
     */
    private void showMoviePinDlgFragment(final int position) {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction ft_ = ft.beginTransaction();
        Fragment prevDialog = ft.findFragmentByTag("fragment_movie_lock");
        if (prevDialog != null) {
            ft_.remove(prevDialog);
            ft_.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                movie_pos = position;
                playMovie();
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(ft, "fragment_movie_lock");
    }

    /**
     * Loads one page of movies for a category with the current sort and filter fields. With
     * is_load true the page is appended (load-more), and the call is skipped while the progress
     * bar is visible, so two appends can't overlap; false replaces the grid. Any earlier request
     * is cancelled first.
     */
    private void getMovieModelsByPage (int category_pos, int page, boolean is_load) {

        if (is_load && progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        category_id = vod_categories.get(category_pos).getId();
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        // The portal cookie carries the saved MAC, a fixed en language and NewTVApp.time_zone; the
        // token goes in a Bearer header.
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        if (movieResponseCall != null) {
            movieResponseCall.cancel();
        }

        // Both portal forms take the same arguments and differ only in endpoint and referer: host
        // + /stalker_portal/c/index.html for the HTML form, host + /c/ otherwise.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            String referer = this.sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            movieResponseCall = RetroClass.getAPIService(this.sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_movie_models_html(category_id, sort_by, fav, hd, not_ended, abc, genre, years, "", page, "Bearer " + token, referer, cookie);
        } else {
            String referer = this.sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            movieResponseCall = RetroClass.getAPIService(this.sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_movie_models(category_id, sort_by, fav, hd, not_ended, abc, genre, years, "", page, "Bearer " + token, referer, cookie);
        }

        movieResponseCall.enqueue(new retrofit2.Callback<MovieResponse>() {
            @Override
            public void onResponse(Call<MovieResponse> call, Response<MovieResponse> response) {
                // Any response, even an empty one, ends the retry chain by resetting the failure
                // counter.
                onFailed_count = 0;

                if (response.body() != null && response.body().getVodData() != null && response.body().getVodData().getTotal_items() > 0) {
                    // While a local list is shown, a non-empty portal result is dropped so it
                    // can't overwrite favorites, history or locked movies.
                    if (!is_mine) {
                        total_items = response.body().getVodData().getTotal_items();
                        vodGridAdapter.setMovieData(response.body().getVodData().getData(), is_load);
                        // page here is this call's argument, not the field; only the first page
                        // moves the selection back to the start.
                        if (page == 1) {
                            recycler_vod.setSelectedPosition(0);
                        }
                        txt_current_category.setText(vod_categories.get(category_pos).getName() + "(" + total_items + ")");
                    }
                } else {
                    // A missing body, missing data or a zero total shows the name with (0) and
                    // passes an empty list with the same append flag.
                    txt_current_category.setText(vod_categories.get(category_pos).getName() + "(0)");
                    vodGridAdapter.setMovieData(new ArrayList<>(), is_load);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MovieResponse> call, Throwable t) {
                // A cancel comes from a newer request replacing this one, so it must neither hide
                // that request's progress bar nor retry.
                if (call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Retries the same page up to 5 times in a row: after five retries the counter is
                // 5, so the sixth consecutive failure stops and leaves the grid as it was.
                if (onFailed_count < 5) {
                    onFailed_count ++;
                    getMovieModelsByPage(category_pos, page, is_load);
                }
            }
        });
    }

    /**
     * Fetches the first-letter choices for the title dialog. An error or an unsuccessful response
     * leaves an empty list, so once the call finishes the dialog gets a list.
     */
    private void getTitleModels () {

        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        Call<GenreModelResponse> call;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_abc_html("Bearer "+ token, referer, cookie);
        } else {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_abc("Bearer "+ token, referer, cookie);
        }

        call.enqueue(new Callback<GenreModelResponse>() {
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
     * Same pattern for the genre dialog's choices, stored in genreModels.
     */
    private void getGenreByCategory () {

        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        Call<GenreModelResponse> call;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_by_genre_html("Bearer "+ token, referer, cookie);
        } else {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_by_genre("Bearer "+ token, referer, cookie);
        }

        call.enqueue(new Callback<GenreModelResponse>() {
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
     * Same pattern for the year dialog's choices, stored in getYearModels.
     */
    private void getYearModel () {

        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;

        Call<GenreModelResponse> call;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_year_html("Bearer "+ token, referer, cookie);
        } else {
            String referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_year("Bearer "+ token, referer, cookie);
        }

        call.enqueue(new Callback<GenreModelResponse>() {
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
     * Requests TMDB details for a movie that has a TMDB id. The relative URL is the id plus a key
     * and a language query from Utils.getLanguageCode, resolved against the TMDB movie base URL. A
     * good response fills the panel from TMDB; any other outcome falls back to the portal fields
     * through setMovieInfo.
     */
    private void getTmdbInfo (Movie movie) {

        String tmdb_url = movie.getTmdb_id()+
                "?api_key=YOUR_TMDB_API_KEY" +
                "&language=" + Utils.getLanguageCode(getContext());

        Call<TMDBResponse> call = RetroClass.getAPIService("https://api.themoviedb.org/3/movie/").getRSS(tmdb_url);
        call.enqueue(new Callback<TMDBResponse>() {
            @Override
            public void onResponse(Call<TMDBResponse> call, Response<TMDBResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null && response.isSuccessful()) {
                    setTmdbInfo(response.body(), movie);
                } else {
                    setMovieInfo(movie);
                }
            }
            @Override
            public void onFailure(Call<TMDBResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                setMovieInfo(movie);
            }
        });
    }

    /**
     * Re-anchors txt_duration. With no TMDB logo it aligns to the name's start edge; otherwise it
     * sits 20 px right of image_tmdb and is centered vertically on it by tying both top and
     * bottom.
     */
    private void setEmptyTmdb (boolean is_empty) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if (is_empty) {
            constraintSet.connect(R.id.txt_duration, ConstraintSet.START, R.id.txt_name, ConstraintSet.START, 0);
        } else {
            constraintSet.connect(R.id.txt_duration, ConstraintSet.START, R.id.image_tmdb, ConstraintSet.END, 20);
            constraintSet.connect(R.id.txt_duration, ConstraintSet.TOP, R.id.image_tmdb, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.txt_duration, ConstraintSet.BOTTOM, R.id.image_tmdb, ConstraintSet.BOTTOM, 0);
        }
        constraintSet.applyTo(fullContainer);
    }

    /**
     * Debounce for the info panel. The first run drops the count from 1 to 0 and reposts itself
     * 500 ms later, and that second run calls getMovieInfo. Callers remove the pending ticker
     * first, so quick focus moves restart the delay and only an item that stays focused for 500 ms
     * is fetched.
     */
    private void mMovieInfoTimer(final Movie movie) {
        mGetInfoTime = 1;
        movieTicker = () -> {
            if (mGetInfoTime == 0) {
                getMovieInfo(movie);
            } else {
                runNextInfoTicker();
            }
        };
        movieTicker.run();
    }

    private void runNextInfoTicker() {
        mGetInfoTime--;
        // uptimeMillis is used because Handler.postAtTime is measured on that clock.
        long next = SystemClock.uptimeMillis() + 500;
        handler.postAtTime(movieTicker, next);
    }

    /**
     * Same 500 ms debounce for category clicks, ending in getMovieModelsByCategory.
     */
    private void mCategoryTimer(final int category_pos) {
        mCategoryTime = 1;
        categoryTicker = () -> {
            if (mCategoryTime == 0) {
                getMovieModelsByCategory(category_pos);
            } else {
                runNextCategoryTicker();
            }
        };
        categoryTicker.run();
    }

    private void runNextCategoryTicker() {
        mCategoryTime--;
        long next = SystemClock.uptimeMillis() + 500;
        handler.postAtTime(categoryTicker, next);
    }

    /**
     * Fills the info panel from the portal fields only and turns on the blurred backdrop behind
     * it.
     */
    private void setMovieInfo (Movie movie) {
        if (getActivity() == null) return; // the home screen has gone before the focused item's info came

        image_tmdb.setVisibility(View.INVISIBLE);
        blurView.setVisibility(View.VISIBLE);
        setEmptyTmdb(true);
        txt_name.setText(movie.getName());
        txt_year.setText(movie.getYear());
        txt_genre.setText(getMovieCategoryName(movie.getCategory_id()));
        txt_description.setText(movie.getDescription());

        // The blur samples the activity's content view and clears each frame with the window
        // background.
        final View decorView = getActivity().getWindow().getDecorView();
        //Activity's root View
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);
        //Drawable drawn at the beginning of each blurred frame
        final Drawable windowBackground = decorView.getBackground();

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(10f)
                .setBlurAutoUpdate(true)
                .setOverlayColor(getResources().getColor(R.color.black_80))
                .setHasFixedTransformationMatrix(true);

        image_foreground.setVisibility(View.GONE);

        // Series hide the duration. For movies the time string is parsed and passed to
        // Utils.convertMovieSecToHour; a non-numeric value leaves the previous text.
        if (movie.getIs_series().equalsIgnoreCase("1")) {
            txt_duration.setVisibility(View.GONE);
        } else {
            try {
                txt_duration.setText(Utils.convertMovieSecToHour(Integer.parseInt(movie.getTime())));
            } catch (Exception ignored) {

            }
        }

        // A screenshot path starting with / is prefixed with the saved host URL, so /img/a.jpg
        // becomes host + /img/a.jpg. Other values load as given, and empty or null ones show the
        // default background.
        if (movie.getScreenshot_uri() != null && !movie.getScreenshot_uri().isEmpty()) {
            if (movie.getScreenshot_uri().startsWith("/")) {
                String img_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + movie.getScreenshot_uri();
                Picasso.get()
                        .load(img_url)
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .into(image_bg);
            } else {
                Picasso.get()
                        .load(movie.getScreenshot_uri())
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .into(image_bg);
            }
        } else {
            Picasso.get()
                    .load(R.drawable.background)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background)
                    .into(image_bg);
        }
    }

    /**
     * TMDB variant of the panel: it shows the logo and foreground, hides the blur, and takes the
     * description, runtime and backdrop from TMDB. Name, year and category still come from the
     * portal movie.
     */
    private void setTmdbInfo (TMDBResponse tmdb, Movie movie) {

        image_tmdb.setVisibility(View.VISIBLE);
        image_foreground.setVisibility(View.VISIBLE);
        setEmptyTmdb(false);
        blurView.setVisibility(View.GONE);
        txt_name.setText(movie.getName());
        // The portal year goes through Function.formateDateFromstring with the patterns yyyy-MM-dd
        // and yyyy.
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy", movie.getYear()));
        txt_genre.setText(getMovieCategoryName(movie.getCategory_id()));
        txt_description.setText(tmdb.getOverview());

        // A TMDB runtime of 0 falls back to the portal time string, as in setMovieInfo.
        if (tmdb.getRuntime() != 0) {
            txt_duration.setText(Utils.convertMovieMinuteToHour(tmdb.getRuntime()));
        } else {
            try {
                txt_duration.setText(Utils.convertMovieSecToHour(Integer.parseInt(movie.getTime())));
            } catch (Exception ignored) {

            }
        }

        // TMDB gives only a path, so it is joined to the w500 image base URL.
        if (tmdb.getBackdrop_path() != null && !tmdb.getBackdrop_path().isEmpty()) {
            Picasso.get()
                    .load("https://image.tmdb.org/t/p/w500"+tmdb.getBackdrop_path())
                    .into(image_bg);
        } else {
            Picasso.get()
                    .load(R.drawable.background)
                    .into(image_bg);
        }
    }

    /**
     * Blanks every text field of the info panel, hides the logo and resets the backdrop.
     */
    private void setNoInformation () {
        txt_name.setText("");
        image_tmdb.setVisibility(View.INVISIBLE);
        txt_year.setText("");
        txt_description.setText("");
        txt_duration.setText("");
        txt_genre.setText("");
        Picasso.get()
                .load(R.drawable.background)
                .into(image_bg);
    }

    /**
     * Chooses the info source: a non-empty TMDB id goes through getTmdbInfo, a null or empty one
     * straight to setMovieInfo.
     */
    private void getMovieInfo (Movie movie) {

        if (movie.getTmdb_id() != null && !movie.getTmdb_id().isEmpty()) {
            getTmdbInfo(movie);
        } else {
            setMovieInfo(movie);
        }
    }

    /**
     * Linear, case-insensitive search of the filtered category list; it returns an empty string
     * when no category matches, for example a category hidden by the filter.
     */
    private String getMovieCategoryName (String id) {

        for (CategoryModel categoryModel : NewTVApp.vod_categories_filter) {
            if (categoryModel.getId().equalsIgnoreCase(id)) {
                return categoryModel.getName();
            }
        }
        return "";
    }

    /**
     * Skipped on the first resume because onCreateView has just loaded everything. Later resumes
     * reapply the hidden-category filter and redraw the grid item at movie_pos, the last one
     * opened or focused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (is_create) {
            is_create = false;
        } else {
            Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
            vod_categories = NewTVApp.vod_categories_filter;
            categoryAdapter.setData(vod_categories, category_pos);

            vodGridAdapter.notifyItemChanged(movie_pos);
        }
    }

    /**
     * Resets sort, flags and filters to defaults. It then either asks for the PIN (adult category,
     * which the PIN callback loads) or commits the position, saves it and loads page 1. The
     * next-category label updates in both cases, even before a PIN is entered.
     */
    private void getMovieModelsByCategory (int category_pos) {

        fav = 0;
        hd = 0;
        not_ended = 0;
        sort_by = "added";
        abc = "*";
        genre = "*";
        years = "*";
        is_mine = false;

        if (vod_categories.get(category_pos).getId().equalsIgnoreCase(Constants.xxx_vod_category_id)) {
            showPinDlgFragment(category_pos);
        } else {
            this.category_pos = category_pos;
            sharedPreferenceHelper.setSharedPreferenceVodCategoryPos(category_pos);
            try{
                vodGridAdapter.initRecyclerScrollListener();
            } catch (Exception ignored) {
            }
            getMovieModelsByPage(category_pos, 1, false);
        }

        if (category_pos < vod_categories.size() - 1) {
            txt_next_category.setText(vod_categories.get(category_pos + 1).getName());
        }
    }

    /**
     * Finds the views, wires the click listener and builds both adapters with their callbacks, so
     * it must run before anything touches the adapters.
     */
    private void initView (View root) {

        fullContainer = root.findViewById(R.id.fullContainer);
        recycler_category = root.findViewById(R.id.recycler_category);
        recycler_vod = root.findViewById(R.id.recycler_vod);
        image_bg = root.findViewById(R.id.image_bg);
        image_tmdb = root.findViewById(R.id.image_tmdb);
        image_foreground = root.findViewById(R.id.image_foreground);
        txt_current_category = root.findViewById(R.id.txt_current_category);
        txt_next_category = root.findViewById(R.id.txt_next_category);
        txt_name = root.findViewById(R.id.txt_name);
        txt_year = root.findViewById(R.id.txt_year);
        txt_genre = root.findViewById(R.id.txt_genre);
        txt_duration = root.findViewById(R.id.txt_duration);
        txt_description = root.findViewById(R.id.txt_description);
        progressBar = root.findViewById(R.id.progress_bar);
        btn_search = root.findViewById(R.id.btn_search);
        btn_sort = root.findViewById(R.id.btn_sort);
        btn_fav = root.findViewById(R.id.btn_fav);
        btn_history = root.findViewById(R.id.btn_history);
        btn_lock = root.findViewById(R.id.btn_lock);

        blurView = root.findViewById(R.id.blur_view);

        btn_sort.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        btn_lock.setOnClickListener(this);

        // Category callback: a click clears history mode and restarts the 500 ms category ticker.
        // A focus change only records focus_category for the D-pad-up check in myOnKeyDown.
        categoryAdapter = new CategoryRecyclerAdapter(getContext(), new ArrayList<>(), false, (model, position, is_click) -> {
            if (is_click) {
                is_history = false;
                handler.removeCallbacks(categoryTicker);
                mCategoryTimer(position);
            } else {
                focus_category = position;
            }
            return null;
        });

        recycler_category.setAdapter(categoryAdapter);
        recycler_category.setSelectedPosition(0);
        recycler_category.setLoop(false);
        recycler_category.setNumColumns(1);
        recycler_category.setPreserveFocusAfterLayout(true);

        final View[] previousSelectedView = {null};
        recycler_category.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        // Grid callback: a click plays the movie, asking for the movie PIN when its lock flag is
        // 1, unless the list is the lock category, which was opened through the PIN. A focus
        // change records movie_pos and restarts the info debounce.
        vodGridAdapter = new VodStalkerNewRecyclerAdapter(getContext(), new ArrayList<>(), recycler_vod, true, (model, position, is_click) -> {
            if (is_click) {

                if (!vod_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)) {
                    if (model.getLock() == 1) {
                        showMoviePinDlgFragment(position);
                    } else {
                        movie_pos = position;
                        playMovie();
                    }
                } else {
                    movie_pos = position;
                    playMovie();
                }
            } else {
                movie_pos = position;
                handler.removeCallbacks(movieTicker);
                mMovieInfoTimer(model);
            }
            return null;
        });

        // Allows pages up to total_items / 14 + 1 with integer division: 30 items give 30 / 14 + 1
        // = 3, so pages 2 and 3 load and page 4 is refused. It reads the category_pos field at
        // load time.
        vodGridAdapter.setOnLoadMoreListener(current_page -> {
            if (current_page <= total_items / 14 + 1) {
                getMovieModelsByPage(category_pos, current_page, true);
            }
        });

        recycler_vod.setAdapter(vodGridAdapter);
        recycler_vod.setSelectedPosition(0);
        recycler_vod.setLoop(false);
        recycler_vod.setPreserveFocusAfterLayout(true);

        final View[] previousSelectedView1 = {null};
        recycler_vod.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        // Header buttons start unfocusable so D-pad moves inside the grid never land on them;
        // myOnKeyDown enables them only on an explicit up press.
        btn_search.setFocusable(false);
        btn_sort.setFocusable(false);
    }

    /**
     * Switches between the category column and the grid by moving three guidelines. Shown puts
     * them at 0, 0.25 and 0.65; hidden puts them at -0.25, 0 and 0.4, pushing vertical_line0 left
     * of the container. Focus moves to the side that is shown, and search and sort appear only
     * with the grid.
     */
    private void showCategory (boolean show) {

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if (show) {
            constraintSet.setGuidelinePercent(R.id.vertical_line0, 0f);
            constraintSet.setGuidelinePercent(R.id.vertical_start, 0.25f);
            constraintSet.setGuidelinePercent(R.id.vertical_line, 0.65f);
        } else {
            constraintSet.setGuidelinePercent(R.id.vertical_line0, -0.25f);
            constraintSet.setGuidelinePercent(R.id.vertical_start, 0f);
            constraintSet.setGuidelinePercent(R.id.vertical_line, 0.4f);
        }
        constraintSet.applyTo(fullContainer);

        if (show) {
            recycler_category.requestFocus();
            btn_search.setVisibility(View.GONE);
            btn_sort.setVisibility(View.GONE);
        } else {
            recycler_vod.requestFocus();
            btn_sort.setVisibility(View.VISIBLE);
            btn_search.setVisibility(View.VISIBLE);
            // In history mode sort is hidden and the search button shows a clear icon, matching
            // onClick, which then opens the clear dialog instead of search.
            if (is_history) {
                btn_sort.setVisibility(View.GONE);
                btn_search.setImageResource(R.drawable.ic_delete_sweep);
            } else {
                btn_search.setImageResource(R.drawable.vod_search);
            }
        }
    }

    /**
     * Returns true only for keys it fully consumes; false lets the caller carry on with its own
     * handling, even after some cases here have already acted.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {

        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
                // Back opens the live screen, index 0 of the home activity's fragment list,
                // instead of leaving.
                case KeyEvent.KEYCODE_BACK:
                    goToLiveFragment();
                    return true;
                // Opens the series screen, index 2, only when at least one series category remains
                // after filtering.
                case KeyEvent.KEYCODE_VIDEO_APP_4:
                    goToSeriesFragment();
                    break;
                case KeyEvent.KEYCODE_VIDEO_APP_2:
                    goToLiveFragment();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    ((HomeActivity)getActivity()).menu_lay.setVisibility(View.VISIBLE);
                    ((HomeActivity)getActivity()).transparent_view.setVisibility(View.VISIBLE);
                    ((HomeActivity)getActivity()).menu_list.requestFocus();
                    ((HomeActivity)getActivity()).menu_list.setSelectedPosition(0);
                    break;
                // Left from the search button is swallowed; left from the first grid item opens
                // the category column and selects the loaded category.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (btn_search.hasFocus()) {
                        return true;
                    }
                    if (recycler_vod.hasFocus() && movie_pos == 0) {
                        showCategory(true);
                        recycler_category.setSelectedPosition(category_pos);
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right from the column or any of its three buttons hides the column.
                    if (recycler_category.hasFocus() || btn_fav.hasFocus() || btn_history.hasFocus() || btn_lock.hasFocus()) {
                        showCategory(false);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the grid enables and focuses the header buttons; up from the top
                    // category row goes to the lock button.
                    if (recycler_vod.hasFocus()) {
                        btn_search.setFocusable(true);
                        btn_sort.setFocusable(true);
                        btn_search.requestFocus();
                        return true;
                    }
                    if (recycler_category.hasFocus() && focus_category == 0) {
                        btn_lock.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the header makes the buttons unfocusable again and returns focus
                    // to the grid, yet the method still returns false.
                    if (btn_search.hasFocus() || btn_sort.hasFocus()) {
                        btn_sort.setFocusable(false);
                        btn_search.setFocusable(false);
                        recycler_vod.requestFocus();

                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the activity state is saved.
     */
    private void goToLiveFragment () {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(0))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void goToSeriesFragment () {

        if (NewTVApp.series_categories_filter.size() > 0) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(2))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Favorites come from the local store for the saved user, and is_mine is set first,
            // even when the list is empty. A non-empty list replaces the grid, selects item 0 and
            // starts the info debounce for it.
            case R.id.btn_fav:
                is_mine = true;
                if (GetRealmModels.getFavoriteMovieModels(getContext(), sharedPreferenceHelper.getSharedPreferenceUserId(), "").size() > 0) {
                    is_history = false;
                    movies = GetRealmModels.getFavoriteMovieModels(getContext(), sharedPreferenceHelper.getSharedPreferenceUserId(), "");
                    txt_current_category.setText("Favorite("+movies.size()+")");
                    try{
                        vodGridAdapter.initRecyclerScrollListener();
                    } catch (Exception ignored) {
                    }
                    vodGridAdapter.setMovieData(movies, false);
                    recycler_vod.setSelectedPosition(0);
                    handler.removeCallbacks(movieTicker);
                    mMovieInfoTimer(movies.get(0));
                } else {
                    Toast.makeText(getContext(), "There is no favorite movies.", Toast.LENGTH_SHORT).show();
                }
                break;

            // History works the same way but also sets is_history, so the search button becomes
            // clear-history.
            case R.id.btn_history:
                is_mine = true;
                if (GetRealmModels.getHistoryMovieModels(getContext(), sharedPreferenceHelper.getSharedPreferenceUserId(), "").size()>0) {
                    is_history = true;
                    movies = GetRealmModels.getHistoryMovieModels(getContext(), sharedPreferenceHelper.getSharedPreferenceUserId(), "");
                    txt_current_category.setText("History("+movies.size()+")");
                    try{
                        vodGridAdapter.initRecyclerScrollListener();
                    } catch (Exception ignored) {
                    }
                    vodGridAdapter.setMovieData(movies, false);
                    recycler_vod.setSelectedPosition(0);
                    handler.removeCallbacks(movieTicker);
                    mMovieInfoTimer(movies.get(0));
                } else {
                    Toast.makeText(getContext(), "There is no history movies", Toast.LENGTH_SHORT).show();
                }
                break;
            // The locked list is shown only after the PIN; -1 tells showPinDlgFragment to load it
            // from the store.
            case R.id.btn_lock:
                is_mine = true;
                if (GetRealmModels.getLockMovieModels(getContext(), sharedPreferenceHelper.getSharedPreferenceUserId(), "").size() > 0) {
                    is_history = false;
                    showPinDlgFragment(-1);
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_locked_channnels), Toast.LENGTH_SHORT).show();
                }
                break;
            // In history mode this button clears history; otherwise it opens SearchActivity with
            // the current category index.
            case R.id.btn_search:
                if (is_history) {
                    showClearHistoryDlgFragment();
                } else {
                    Intent search = new Intent(getContext(), SearchActivity.class);
                    search.putExtra("category_pos", category_pos);
                    startActivity(search);
                }
                break;
            case R.id.btn_sort:
                showSortKeyDlgFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Confirms and clears the user's stored history. On btn_ok the grid, the count and the info
     * panel are emptied and the category column opens again; other buttons change nothing here.
     */
    private void showClearHistoryDlgFragment() {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction ft_ = ft.beginTransaction();
        Fragment prevDialog = ft.findFragmentByTag("fragment_clear");
        if (prevDialog != null) {
            ft_.remove(prevDialog);
            ft_.addToBackStack(null);
            return;
        }
        clearDlgFragment = ClearDlgFragment.newInstance(1);
        clearDlgFragment.setSelectButtonListener(button_id -> {
            if (button_id == R.id.btn_ok) {
                GetRealmModels.clearHistoryMovieModel(getContext(), sharedPreferenceHelper.getSharedPreferenceUserId());
                vodGridAdapter.setMovieData(new ArrayList<>(), false);
                txt_current_category.setText("History(0)");
                txt_name.setText("");
                txt_year.setText("");
                txt_genre.setText("");
                txt_duration.setText("");
                txt_description.setText("");
                image_tmdb.setVisibility(View.GONE);
                Picasso.get()
                        .load(R.drawable.background)
                        .into(image_bg);
                showCategory(true);
            }
        });
        clearDlgFragment.show(ft, "fragment_clear");
    }

    /**
     * First-level sort menu: the chosen model id, lower-cased, opens the genre, first-letter, year
     * or time dialog; any other id does nothing.
     */
    private void showSortKeyDlgFragment() {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction ft_ = ft.beginTransaction();
        Fragment prevDialog = ft.findFragmentByTag("fragment_sort_key");
        if (prevDialog != null) {
            ft_.remove(prevDialog);
            ft_.addToBackStack(null);
            return;
        }
        sortKeyDlgFragment = GenreDlgFragment.newInstance(0, 6, Utils.getSortKeyModels());
        sortKeyDlgFragment.setSelectListener((model, pos) -> {
            switch (model.getId().toLowerCase()) {
                case "genre":
                    showGenreDlgFragment();
                    break;
                case "first_letter":
                    showTitleDlgFragment();
                    break;
                case "year":
                    showYearDlgFragment();
                    break;
                case "time":
                    showSortDlgFragment();
                    break;
            }
        });
        sortKeyDlgFragment.show(ft, "fragment_sort_key");
    }

    /**
     * Letter filter: stores the index to preselect next time, sets abc and reloads page 1 of the
     * current category, keeping the other filters.
     */
    private void showTitleDlgFragment() {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction ft_ = ft.beginTransaction();
        Fragment prevDialog = ft.findFragmentByTag("fragment_title");
        if (prevDialog != null) {
            ft_.remove(prevDialog);
            ft_.addToBackStack(null);
            return;
        }
        titleDlgFragment = TitleDlgFragment.newInstance(title_position, titleModels);
        titleDlgFragment.setSelectListener((model, pos) -> {
            title_position = pos;
            abc = model.getId();
            page = 1;
            try{
                vodGridAdapter.initRecyclerScrollListener();
            } catch (Exception ignored) {
            }
            getMovieModelsByPage(category_pos, page, false);
        });
        titleDlgFragment.show(ft, "fragment_title");
    }

    /**
     * Genre filter, same flow; the genre, year and sort dialogs all reuse the genreDlgFragment
     * field.
     */
    private void showGenreDlgFragment() {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction ft_ = ft.beginTransaction();
        Fragment prevDialog = ft.findFragmentByTag("fragment_genre");
        if (prevDialog != null) {
            ft_.remove(prevDialog);
            ft_.addToBackStack(null);
            return;
        }
        genreDlgFragment = GenreDlgFragment.newInstance(genre_position, 1, genreModels);
        genreDlgFragment.setSelectListener((model, pos) -> {
            genre = model.getId();
            genre_position = pos;
            page = 1;
            try{
                vodGridAdapter.initRecyclerScrollListener();
            } catch (Exception ignored) {
            }
            getMovieModelsByPage(category_pos, page, false);
        });
        genreDlgFragment.show(ft, "fragment_genre");
    }

    /**
     * Year filter, same flow, writing years and year_position.
     */
    private void showYearDlgFragment() {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction ft_ = ft.beginTransaction();
        Fragment prevDialog = ft.findFragmentByTag("fragment_year");
        if (prevDialog != null) {
            ft_.remove(prevDialog);
            ft_.addToBackStack(null);
            return;
        }
        genreDlgFragment = GenreDlgFragment.newInstance(year_position, 2, getYearModels);
        genreDlgFragment.setSelectListener((model, pos) -> {
            years = model.getId();
            year_position = pos;
            page = 1;
            try{
                vodGridAdapter.initRecyclerScrollListener();
            } catch (Exception ignored) {
            }
            getMovieModelsByPage(category_pos, page, false);
        });
        genreDlgFragment.show(ft, "fragment_year");
    }

    /**
     * Sort dialog: hd and not_ended are cleared first, so only the choice made now sets one of
     * them.
     */
    private void showSortDlgFragment() {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction ft_ = ft.beginTransaction();
        Fragment prevDialog = ft.findFragmentByTag("fragment_sort");
        if (prevDialog != null) {
            ft_.remove(prevDialog);
            ft_.addToBackStack(null);
            return;
        }
        genreDlgFragment = GenreDlgFragment.newInstance(sort_position, 3, Utils.getSortModels());
        genreDlgFragment.setSelectListener((model, pos) -> {
            hd = 0;
            not_ended = 0;
            // Positions 4 to 6 map to flags instead of the model id: 4 sets hd and sorts by added,
            // while 5 and 6 both set not_ended and sort by last_ended. Any other position sends
            // the model id as sort_by.
            if (pos == 4) {
                hd = 1;
                sort_by = "added";
            } else if (pos == 5) {
                not_ended = 1;
                sort_by = "last_ended";
            } else if (pos == 6) {
                not_ended = 1;
                sort_by = "last_ended";
            } else {
                sort_by = model.getId();
            }
            sort_position = pos;
            page = 1;
            try{
                vodGridAdapter.initRecyclerScrollListener();
            } catch (Exception ignored) {
            }
            getMovieModelsByPage(category_pos, page, false);
        });
        genreDlgFragment.show(ft, "fragment_sort");
    }
}
