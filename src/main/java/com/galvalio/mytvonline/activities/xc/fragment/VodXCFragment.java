/*
 * Drives a remote-controlled movie browser: a vertical list of movie categories beside a
 * horizontal grid of movies read from Realm, plus a details panel for the focused movie. Selecting
 * a category or focusing a movie starts a half-second debounce on the shared Handler. When it
 * ends, the category's movies are reloaded from Realm and fed to the grid page by page, or the
 * movie's details are fetched over Retrofit and drawn into the panel. The favourite, history and
 * lock buttons swap the grid to those lists, and PIN dialogs guard the xxx category, the lock list
 * and locked movies. Key events arrive through myOnKeyDown, which moves focus, shows or hides the
 * category column and switches to HomeActivity's live or series fragments.
 */
package com.galvalio.mytvonline.activities.xc.fragment;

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
import com.galvalio.mytvonline.activities.xc.XCMovieInfoActivity;
import com.galvalio.mytvonline.activities.xc.XCSearchVodActivity;
import com.galvalio.mytvonline.adapter.CategoryRecyclerAdapter;
import com.galvalio.mytvonline.adapter.XCVodRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.ClearDlgFragment;
import com.galvalio.mytvonline.dialogfragment.GenreDlgFragment;
import com.galvalio.mytvonline.dialogfragment.LockDlgFragment;
import com.galvalio.mytvonline.fragment.LiveHorizontalGridView;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.fragment.MyFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.MovieInfoResponse;
import com.galvalio.mytvonline.models.MovieModel;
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
 * Fields such as category_pos, movie_pos and category_id are shared by the adapter callbacks, the
 * tickers, the dialogs and the key handler, and are passed on as extras to the info and search
 * activities.
 */
public class VodXCFragment extends MyFragment implements View.OnClickListener {

    ConstraintLayout fullContainer;
    LiveVerticalGridView recycler_category;
    CategoryRecyclerAdapter categoryAdapter;

    LiveHorizontalGridView recycler_vod;
    XCVodRecyclerAdapter vodRecyclerAdapter;

    ImageView image_bg, image_tmdb;
    ImageView image_foreground;
    TextView txt_current_category, txt_next_category, txt_name, txt_year, txt_genre, txt_duration, txt_description;
    ImageButton btn_search, btn_sort;
    Button btn_fav, btn_history, btn_lock;
    ProgressBar progressBar;
    BlurView blurView;

    List<CategoryModel> vod_categories;
    List<MovieModel> movieModels;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * category_pos indexes vod_categories and is saved to preferences whenever a real category is
     * opened. movie_pos is the grid adapter position last focused or clicked.
     */
    int category_pos = 0, movie_pos = 0;
    /**
     * Row last focused in the category list without being selected; DPAD_UP reads it to jump from
     * the top row to the lock button.
     */
    int focus_category = 0;
    /**
     * Id of the list the grid currently shows: a category id, or one of Constants.fav_id,
     * Constants.recent_id and Constants.lock_id. The sort dialog and the search screen reload by
     * it.
     */
    String category_id = "";
    /**
     * True until the first onResume, so that the resume straight after onCreateView does not
     * reload what onCreateView just built.
     */
    boolean is_create = true;
    long total_items = 0;
    /**
     * Page passed to the first getMovieModelsByPage call; later pages come from the adapter's
     * load-more callback.
     */
    int page = 0;
    /**
     * is_history switches the search button into a clear-history button, both in onClick and in
     * showCategory.
     */
    boolean is_mine = false, is_history = false;

    LockDlgFragment lockDlgFragment;
    GenreDlgFragment sortKeyDlgFragment;
    ClearDlgFragment clearDlgFragment;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment;
     * the tickers posted to it run on that thread.
     */
    Handler handler = new Handler();
    Runnable movieTicker, categoryTicker;
    /**
     * Countdown counters for the two debounce tickers; a ticker acts when its counter reaches
     * zero.
     */
    private int mGetInfoTime, mCategoryTime;
    /**
     * Last details body received; it is overwritten by every successful reply before setModelInfo
     * reads it.
     */
    MovieInfoResponse movieInfoResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_vod_xc, container, false);

        // The views and both adapters must exist before the data below is handed to
        // categoryAdapter and vodRecyclerAdapter.
        initView(v);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // vod_categories is read from NewTVApp.vod_categories_filter straight after this call, and
        // every get below assumes that list is not empty.
        Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
        vod_categories = NewTVApp.vod_categories_filter;
        // The grid must not open on the xxx or lock category without a PIN, so either id at
        // category_pos resets the position to 0 and saves that.
        if (vod_categories.get(category_pos).getId().equalsIgnoreCase(Constants.xxx_vod_category_id) || vod_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)) {
            category_pos = 0;
            sharedPreferenceHelper.setSharedPreferenceVodCategoryPos(category_pos);
        }

        categoryAdapter.setData(vod_categories, category_pos);

        category_id = vod_categories.get(category_pos).getId();
        // The full category list is loaded once and kept in movieModels; the grid receives only
        // slices of it through getMovieModelsByPage.
        movieModels = GetRealmModels.getMoviesFromRealm(getContext(), vod_categories.get(category_pos).getId(), "", sharedPreferenceHelper.getSharedPreferenceVodSort());
        total_items = movieModels.size();
        getMovieModelsByPage(page, false);

        // The last category has no next one, so the label keeps whatever it held before.
        if (category_pos < vod_categories.size() - 1)
            txt_next_category.setText(vod_categories.get(category_pos+1).getName());

        // The header shows the name and the full count, not the page size; for example, a category
        // of 120 movies reads "Name(120)".
        txt_current_category.setText(vod_categories.get(category_pos).getName()+"("+total_items+")");

        recycler_vod.setSelectedPosition(0);
        recycler_vod.requestFocus();

        return v;
    }

    private void initView(View v) {
        fullContainer = v.findViewById(R.id.fullContainer);
        recycler_category = v.findViewById(R.id.recycler_category);
        recycler_vod = v.findViewById(R.id.recycler_vod);

        image_bg = v.findViewById(R.id.image_bg);
        image_tmdb = v.findViewById(R.id.image_tmdb);
        image_foreground = v.findViewById(R.id.image_foreground);
        txt_current_category = v.findViewById(R.id.txt_current_category);
        txt_next_category = v.findViewById(R.id.txt_next_category);
        txt_name = v.findViewById(R.id.txt_name);
        txt_year = v.findViewById(R.id.txt_year);
        txt_genre = v.findViewById(R.id.txt_genre);
        txt_duration = v.findViewById(R.id.txt_duration);
        txt_description = v.findViewById(R.id.txt_description);
        progressBar = v.findViewById(R.id.progress_bar);
        btn_search = v.findViewById(R.id.btn_search);
        btn_sort = v.findViewById(R.id.btn_sort);
        btn_fav = v.findViewById(R.id.btn_fav);
        btn_history = v.findViewById(R.id.btn_history);
        btn_lock = v.findViewById(R.id.btn_lock);
        blurView = v.findViewById(R.id.blur_view);

        btn_sort.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        btn_lock.setOnClickListener(this);


        // Category callback: a selection leaves history mode, cancels any pending category switch
        // and restarts the debounce, so quickly selecting several rows loads only the last one. A
        // plain focus only records the row.
        categoryAdapter = new CategoryRecyclerAdapter(getContext(), new ArrayList<>(), false, (cat_model, pos, isSelected) -> {
            if (isSelected) {
                is_history = false;
                handler.removeCallbacks(categoryTicker);
                mCategoryTimer(pos);
            } else {
                focus_category = pos;
            }
            return null;
        });
        recycler_category.setAdapter(categoryAdapter);
        recycler_category.setSelectedPosition(0);
        recycler_category.setLoop(false);
        recycler_category.setNumColumns(1);
        recycler_category.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView0 = {null};
        recycler_category.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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


        // Grid callback: a click plays the movie, but a locked movie outside the lock category
        // asks for the PIN first, because the lock list itself has already passed a PIN check. A
        // focus change records the position and restarts the details debounce.
        vodRecyclerAdapter = new XCVodRecyclerAdapter(getContext(), new ArrayList<>(), recycler_vod, (movieModel, pos, isSelected) -> {
            if (isSelected) {
                if (!vod_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)) {
                    if (movieModel.isIs_locked()) {
                        showMoviePinDlgFragment(pos);
                    } else {
                        movie_pos = pos;
                        playMovie();
                    }
                } else {
                    movie_pos = pos;
                    playMovie();
                }
            } else {
                movie_pos = pos;
                handler.removeCallbacks(movieTicker);
                mMovieInfoTimer(movieModel);
            }
            return null;
        });

        // The adapter asks for page i when the user scrolls near the end; is_loaded true sets
        // these calls apart from fresh loads, which pass false.
        vodRecyclerAdapter.setOnLoadMoreListener(i -> getMovieModelsByPage(i, true));

        recycler_vod.setAdapter(vodRecyclerAdapter);
        recycler_vod.setSelectedPosition(0);
        recycler_vod.setLoop(false);
        recycler_vod.setPreserveFocusAfterLayout(true);

        final View[] previousSelectedView = {null};
        recycler_vod.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        // The top buttons start unfocusable so grid navigation cannot land on them; DPAD_UP in
        // myOnKeyDown makes them focusable only when it moves focus there.
        btn_search.setFocusable(false);
        btn_sort.setFocusable(false);
    }

    /**
     * The info activity receives positions and the list id rather than the movie itself; movie_pos
     * is the adapter position, so it is tied to the list currently shown.
     */
    private void playMovie() {
        Intent intent = new Intent(getContext(), XCMovieInfoActivity.class);
        intent.putExtra("movie_pos", movie_pos);
        intent.putExtra("category_pos", category_pos);
        intent.putExtra("category_id", category_id);
        startActivity(intent);
    }

    /**
     * PIN gate for one locked movie. If a dialog under this tag is still attached, the method
     * returns without showing another one.
     */
    private void showMoviePinDlgFragment(int pos) {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        Fragment prev = ft.findFragmentByTag("fragment_movie_lock");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);
            return;
        }

        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));

        lockDlgFragment.setPinChangedListener(pin -> {
            // The PIN is compared without regard to case. On a match the dialog closes and the
            // movie plays; on a mismatch only a toast appears and the dialog stays open for
            // another try.
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                movie_pos = pos;
                playMovie();
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(ft, "fragment_movie_lock");
    }

    // Debounces focus changes: the info request runs only after the focus has rested for one tick.
    private void mMovieInfoTimer(MovieModel movieModel) {
        // Trace: the counter starts at 1, so the first run sees 1, decrements it to 0 and posts
        // the ticker for 500 ms later. That second run sees 0 and fetches the details. Callers
        // remove the old ticker first, so only the last focused movie is fetched.
        mGetInfoTime = 1;

        movieTicker = () -> {
            if (mGetInfoTime == 0) {
                getMovieInfo(movieModel);
            } else {
                runNextInfoTicker();
            }
        };
        movieTicker.run();
    }

    private void runNextInfoTicker() {
        mGetInfoTime--;
        // postAtTime takes an uptimeMillis time base, so the delay is measured against uptime
        // rather than wall-clock time.
        long next = SystemClock.uptimeMillis() + 500;

        handler.postAtTime(movieTicker, next);
    }

    /**
     * Same one-tick, 500 ms debounce as the movie timer, but the action is switching the grid to
     * the category at pos.
     */
    private void mCategoryTimer(int pos) {
        mCategoryTime = 1;

        categoryTicker = () -> {
            if (mCategoryTime == 0) {
                category_pos = pos;
                getMovieModelsByCategory(pos);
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

    private void getMovieInfo(MovieModel movieModel) {
        // Host, username and password all come from preferences and are read on every request; the
        // stream id picks the movie.
        Call<MovieInfoResponse> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_info(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), movieModel.getStream_id());
        call.enqueue(new Callback<MovieInfoResponse>() {
            @Override
            public void onResponse(Call<MovieInfoResponse> call, Response<MovieInfoResponse> response) {
                // A failed status or an empty body leaves the panel showing whatever the previous
                // movie put there; only a transport failure, or an exception while filling the
                // panel, falls back to the no-description view.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        movieInfoResponse = response.body();
                        // Any exception from setModelInfo, such as a missing info block or a null
                        // cover, ends in the fallback view instead of a crash.
                        try {
                            setModelInfo(movieModel);
                        } catch (Exception e) {
                            setNoDescriptionData(movieModel);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MovieInfoResponse> call, Throwable t) {
                setNoDescriptionData(movieModel);
            }
        });
    }

    private void setModelInfo(MovieModel movieModel) {
        // With a TMDB id the badge is shown and the duration is placed after it; without one the
        // badge is hidden but still takes its space, and the duration moves under the title's
        // start.
        if (movieInfoResponse.getInfo().getTmdb_id() != null && !movieInfoResponse.getInfo().getTmdb_id().isEmpty()) {
            image_tmdb.setVisibility(View.VISIBLE);
            setEmptyTmdb(false);
        } else {
            image_tmdb.setVisibility(View.INVISIBLE);
            setEmptyTmdb(true);
        }

        image_foreground.setVisibility(View.VISIBLE);
        blurView.setVisibility(View.GONE);
        txt_name.setText(movieModel.getName());
        txt_description.setText(movieInfoResponse.getInfo().getDescription());
        txt_duration.setText(movieInfoResponse.getInfo().getDuration());
        // The release date is handed to Function.formateDateFromstring with the yyyy-MM-dd input
        // pattern and the yyyy output pattern, so only the year is shown.
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy", movieInfoResponse.getInfo().getReleasedate()));
        txt_genre.setText(movieInfoResponse.getInfo().getGenre());

        // A non-empty cover is drawn sharp behind the foreground image. Otherwise the blur overlay
        // is set up over the activity's content root and the poster icon, or the default
        // background, is drawn beneath it.
        if (!movieInfoResponse.getInfo().getCover_big().isEmpty()) {
            Picasso.get().load(movieInfoResponse.getInfo().getCover_big()).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
        } else {
            View decorView = getActivity().getWindow().getDecorView();
            ViewGroup rootView = decorView.findViewById(android.R.id.content);
            Drawable windowBackground = decorView.getBackground();

            // Blurs the activity content view with RenderScript at radius 10, clears frames with
            // the window background and tints them with black_80; auto update keeps the blur in
            // step with the views under it.
            blurView.setupWith(rootView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                    .setBlurRadius(10f)
                    .setBlurAutoUpdate(true)
                    .setOverlayColor(getResources().getColor(R.color.black_80))
                    .setHasFixedTransformationMatrix(true);

            image_foreground.setVisibility(View.GONE);
            blurView.setVisibility(View.VISIBLE);

            if (movieModel.getStream_icon() != null && !movieModel.getStream_icon().isEmpty())
                Picasso.get().load(movieModel.getStream_icon()).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
            else
                Picasso.get().load(R.drawable.background).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
        }
    }

    private void setNoDescriptionData(MovieModel movieModel) {
        if (getActivity() == null) return; // the home screen has gone before the focused item's info came
        // Without details, the TMDB layout rules apply and the genre line shows the movie's
        // category name instead of a genre.
        setEmptyTmdb(true);
        image_tmdb.setVisibility(View.INVISIBLE);

        blurView.setVisibility(View.VISIBLE);
        txt_name.setText(movieModel.getName());
        txt_year.setText("");
        txt_genre.setText(getMovieCategoryName(movieModel.getCategory_id()));
        txt_description.setText("");

        // The blur setup matches the one in setModelInfo, so both paths with no cover look the
        // same.
        View decorView = getActivity().getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(10f)
                .setBlurAutoUpdate(true)
                .setOverlayColor(getResources().getColor(R.color.black_80))
                .setHasFixedTransformationMatrix(true);

        image_foreground.setVisibility(View.GONE);

        if (movieModel.getStream_icon() != null && !movieModel.getStream_icon().isEmpty())
            Picasso.get().load(movieModel.getStream_icon()).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
        else
            Picasso.get().load(R.drawable.background).placeholder(R.drawable.background).error(R.drawable.background).into(image_bg);
    }

    /**
     * Rebuilds the constraints from fullContainer's current state, changes only the anchors of
     * txt_duration and applies them back. The 20 is a margin in pixels after the TMDB badge, whose
     * top and bottom the duration line also follows.
     */
    private void setEmptyTmdb(boolean is_empty) {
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
     * Linear, case-insensitive search of the filtered categories; an unknown id, including one
     * whose category is hidden by the filter, gives an empty string.
     */
    private String getMovieCategoryName(String category_id) {
        for (CategoryModel categoryModel : NewTVApp.vod_categories_filter)
            if (categoryModel.getId().equalsIgnoreCase(category_id))
                return categoryModel.getName();
        return "";
    }

    private void getMovieModelsByCategory(int pos) {
        is_mine = false;
        // The xxx category is not opened here: the PIN dialog opens it on success, so the grid
        // keeps its old list while the dialog is up.
        if (vod_categories.get(pos).getId().equalsIgnoreCase(Constants.xxx_vod_category_id)) {
            showPinDlgFragment(pos);
        }else {
            category_pos = pos;
            // The position is saved so that a later onCreateView starts from this category.
            sharedPreferenceHelper.setSharedPreferenceVodCategoryPos(pos);
            category_id = vod_categories.get(category_pos).getId();
            movieModels = GetRealmModels.getMoviesFromRealm(getContext(), category_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());
            total_items = movieModels.size();
            txt_current_category.setText(vod_categories.get(category_pos).getName()+"("+total_items+")");
            // A new category always starts at page 0, whatever page the previous list had reached.
            getMovieModelsByPage(0, false);

        }
        // The next-category label is updated even when the PIN dialog is pending, so it may name
        // the row after one that is not yet open.
        if (pos < vod_categories.size() - 1)
            txt_next_category.setText(vod_categories.get(pos + 1).getName());
    }

    /**
     * PIN gate for whole lists. pos -1 means the lock list from btn_lock; any other value is the
     * category index to open. As with the movie dialog, an existing dialog under this tag blocks a
     * new one.
     */
    private void showPinDlgFragment(int pos) {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        Fragment prev = ft.findFragmentByTag("fragment_lock");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);
            return;
        }

        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));

        lockDlgFragment.setPinChangedListener(pin -> {
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                if (pos == -1) {
                    // The lock list is handed to the adapter whole, not paged, and its header has
                    // a space before the count, unlike the category headers.
                    movieModels = GetRealmModels.getMoviesFromRealm(getContext(), Constants.lock_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());
                    total_items = movieModels.size();
                    txt_current_category.setText("Lock"+" ("+total_items+")");
                    vodRecyclerAdapter.setMovieData(movieModels, false);
                }
                else {
                    category_pos = pos;
                    sharedPreferenceHelper.setSharedPreferenceVodCategoryPos(category_pos);
                    category_id = vod_categories.get(category_pos).getId();
                    movieModels = GetRealmModels.getMoviesFromRealm(getContext(), category_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());
                    total_items = movieModels.size();
                    txt_current_category.setText(vod_categories.get(category_pos).getName()+"("+total_items+")");
                    getMovieModelsByPage(0, false);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(ft, "fragment_lock");
    }

    /**
     * Slices movieModels into pages of Constants.LOAD_MORE items. With a page size of 50 and 120
     * movies, page 0 gives items 0 to 49, page 2 gives 100 to 119, and page 3 or beyond gives an
     * empty list. subList returns a view backed by movieModels, not a copy.
     */
    private void getMovieModelsByPage(int page1, boolean is_loaded) {
        if (movieModels.size() <= Constants.LOAD_MORE * page1) {
            vodRecyclerAdapter.setMovieData(new ArrayList<>(), is_loaded);
        } else {
            if (movieModels.size() <= Constants.LOAD_MORE * (page1+1)) {
                vodRecyclerAdapter.setMovieData(movieModels.subList(page1*Constants.LOAD_MORE, movieModels.size()), is_loaded);
            } else {
                vodRecyclerAdapter.setMovieData(movieModels.subList(page1*Constants.LOAD_MORE, (page1+1)*Constants.LOAD_MORE), is_loaded);

            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreateView, which has already loaded everything. Later
        // resumes, for instance after returning from the info or search activity, reapply the
        // category filter and redraw only the grid item at movie_pos.
        if (is_create) {
            is_create = false;
        } else {
            Constants.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
            vod_categories = NewTVApp.vod_categories_filter;
            categoryAdapter.setData(vod_categories, category_pos);
            vodRecyclerAdapter.notifyItemChanged(movie_pos);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fav:
                is_mine = true;
                // The favourites are queried once to test for emptiness and again to load them.
                // The whole list goes to the adapter without paging, and the first movie's details
                // are debounced at once because no focus event will come for it.
                if (GetRealmModels.getMoviesFromRealm(getContext(), Constants.fav_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort()).size() > 0) {
                    is_history = false;
                    category_id = Constants.fav_id;
                    movieModels = GetRealmModels.getMoviesFromRealm(getContext(), Constants.fav_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());
                    txt_current_category.setText("Favorite"+"("+movieModels.size()+")");
                    vodRecyclerAdapter.setMovieData(movieModels, false);
                    recycler_vod.setSelectedPosition(0);
                    handler.removeCallbacks(movieTicker);
                    mMovieInfoTimer(movieModels.get(0));
                } else {
                    Toast.makeText(getContext(), "There is no favorite movies.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_history:
                is_mine = true;
                // Same flow as favourites, but history mode is set, which turns the search button
                // into a clear-history button once the category column is hidden.
                if (GetRealmModels.getMoviesFromRealm(getContext(), Constants.recent_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort()).size() > 0) {
                    is_history = true;
                    category_id = Constants.recent_id;
                    movieModels = GetRealmModels.getMoviesFromRealm(getContext(), Constants.recent_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());
                    txt_current_category.setText("History"+"("+movieModels.size()+")");
                    vodRecyclerAdapter.setMovieData(movieModels, false);
                    recycler_vod.setSelectedPosition(0);
                    handler.removeCallbacks(movieTicker);
                    mMovieInfoTimer(movieModels.get(0));
                } else {
                    Toast.makeText(getContext(), "There is no history movies", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_lock:
                is_mine = true;
                // The lock list is only checked for emptiness here; it is loaded inside the PIN
                // dialog's success path (pos -1), so nothing changes on screen until the PIN
                // matches.
                if (GetRealmModels.getMoviesFromRealm(getContext(), Constants.lock_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort()).size() > 0) {
                    is_history = false;
                    category_id = Constants.lock_id;
                    showPinDlgFragment(-1);
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_locked_channnels), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_search:
                // In history mode the same button clears the history, matching the delete icon
                // that showCategory puts on it.
                if (is_history) {
                    showClearHistoryDlgFragment();
                } else {
                    Intent intent = new Intent(getContext(), XCSearchVodActivity.class);
                    intent.putExtra("category_pos", category_pos);
                    intent.putExtra("category_id", category_id);
                    startActivity(intent);
                }
                break;
            case R.id.btn_sort:
                showSortKeyDlgFragment();
                break;
        }
    }

    /**
     * Confirmation before wiping the movie history. As with the PIN dialogs, an attached dialog
     * under this tag blocks a new one.
     */
    private void showClearHistoryDlgFragment() {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        Fragment prev = ft.findFragmentByTag("fragment_clear");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);
            return;
        }

        clearDlgFragment = ClearDlgFragment.newInstance(1);

        clearDlgFragment.setSelectButtonListener(btn_id -> {
            if (btn_id == R.id.btn_ok) {
                // The Realm rows are deleted first, so the names saved to preferences right after
                // reflect the already emptied history.
                GetRealmModels.deleteHistoryMovies(getContext());
                sharedPreferenceHelper.setSharedPreferenceHistoryMovies(GetRealmModels.getHistoryXCMovieNames(getContext()));
                vodRecyclerAdapter.setMovieData(new ArrayList<>(), false);
                txt_current_category.setText("History(0)");
                txt_name.setText("");
                txt_year.setText("");
                txt_genre.setText("");
                txt_duration.setText("");
                txt_description.setText("");
                image_tmdb.setVisibility(View.GONE);

                Picasso.get().load(R.drawable.background).into(image_bg);
                // With the grid empty, focus and the layout go back to the category column.
                showCategory(true);
            }

        });
        clearDlgFragment.show(ft, "fragment_clear");
    }

    private void showSortKeyDlgFragment() {
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        Fragment prev = ft.findFragmentByTag("fragment_sort_key");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);
            return;
        }

        // Opens the sort dialog on the entry that matches the saved sort key.
        sortKeyDlgFragment = GenreDlgFragment.newInstance(Utils.getXCSortPosition(sharedPreferenceHelper.getSharedPreferenceVodSort()), 6, Utils.getXCSortModels());

        sortKeyDlgFragment.setSelectListener((item, pos) -> {
            // The new key is saved before reloading, because getMoviesFromRealm is given the saved
            // sort. The current list, whichever category_id names, is reloaded whole rather than
            // paged.
            sharedPreferenceHelper.setSharedPreferenceVodSort(item.getId());
            movieModels = GetRealmModels.getMoviesFromRealm(getContext(), category_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());
            total_items = movieModels.size();
            vodRecyclerAdapter.setMovieData(movieModels, false);
            recycler_vod.setSelectedPosition(0);
            handler.removeCallbacks(movieTicker);
            // An empty list has no first movie to describe, so the details timer is only started
            // when something was loaded.
            if (!movieModels.isEmpty()) {
                mMovieInfoTimer(movieModels.get(0));
            }
        });
        sortKeyDlgFragment.show(ft, "fragment_sort_key");
    }

    private void showCategory(boolean show) {
        ConstraintSet set = new ConstraintSet();
        set.clone(fullContainer);
        // Moves three guidelines to show or hide the category column: shown, they sit at 0, 25%
        // and 65% of the width; hidden, vertical_line0 goes to -25%, past the left edge, and the
        // others move to 0 and 40%.
        if (show) {
            set.setGuidelinePercent(R.id.vertical_line0, (float) 0);
            set.setGuidelinePercent(R.id.vertical_start, (float) 0.25);
            set.setGuidelinePercent(R.id.vertical_line, (float) 0.65);
        } else {
            set.setGuidelinePercent(R.id.vertical_line0, (float) -0.25);
            set.setGuidelinePercent(R.id.vertical_start, (float) 0);
            set.setGuidelinePercent(R.id.vertical_line, (float) 0.4);
        }
        set.applyTo(fullContainer);

        if (show) {
            recycler_category.requestFocus();
            btn_search.setVisibility(View.GONE);
            btn_sort.setVisibility(View.GONE);
        } else {
            recycler_vod.requestFocus();
            btn_sort.setVisibility(View.VISIBLE);
            btn_search.setVisibility(View.VISIBLE);
            // History mode has nothing to sort and turns search into a delete action, so the sort
            // button is hidden and the search icon swapped.
            if (is_history) {
                btn_sort.setVisibility(View.GONE);
                btn_search.setImageResource(R.drawable.ic_delete_sweep);
            } else {
                btn_search.setImageResource(R.drawable.vod_search);
            }
        }
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only key-down events are handled; returning true consumes the key, and false leaves it
        // to the caller.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    goToLiveFragment();
                    return true;
                // Opens HomeActivity's menu over a transparent view and focuses its first row,
                // then returns false.
                case KeyEvent.KEYCODE_MENU:
                    ((HomeActivity) getActivity()).menu_lay.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).transparent_view.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).menu_list.requestFocus();
                    ((HomeActivity) getActivity()).menu_list.setSelectedPosition(0);
                    break;
                // Raw key codes 292 and 290 switch to the series and live fragments.
                case 292:
                    goToSeriesFragment();
                    break;
                case 290:
                    goToLiveFragment();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // The buttons above the grid become focusable only at this moment, so DPAD_UP
                    // from the grid always lands on search.
                    if (recycler_vod.hasFocus()) {
                        btn_search.setFocusable(true);
                        btn_sort.setFocusable(true);
                        btn_search.requestFocus();
                        return true;
                    } else if (recycler_category.hasFocus()) {
                        // From the top category row, up goes to the lock button; from any other
                        // row the list moves up by itself.
                        if (focus_category == 0) {
                            btn_lock.requestFocus();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Leaving the top buttons makes them unfocusable again before focus returns to
                    // the grid.
                    if (btn_search.hasFocus() || btn_sort.hasFocus()) {
                        btn_sort.setFocusable(false);
                        btn_search.setFocusable(false);
                        recycler_vod.requestFocus();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (btn_search.hasFocus())
                        return true;
                    else if (recycler_vod.hasFocus()) {
                        // Left from the first movie reopens the category column and selects the
                        // open category; from any other movie the grid scrolls left as usual.
                        if (movie_pos == 0) {
                            showCategory(true);
                            recycler_category.setSelectedPosition(category_pos);
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right from the category column or its three buttons hides the column and
                    // sends focus to the grid.
                    if (recycler_category.hasFocus() || btn_fav.hasFocus() || btn_history.hasFocus() || btn_lock.hasFocus()) {
                        showCategory(false);
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    private void goToLiveFragment() {
        // Swaps in HomeActivity's fragment at index 0 and puts this change on the back stack.
        // commitAllowingStateLoss lets the commit run even after the activity's state is saved, in
        // which case the change may be lost on restore.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(0)).addToBackStack(null).commitAllowingStateLoss();
    }

    private void goToSeriesFragment() {
        // The series fragment at index 2 is only opened when at least one series category passes
        // the filter; otherwise the key does nothing.
        if (NewTVApp.series_categories_filter.size() > 0)
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(2)).addToBackStack(null).commitAllowingStateLoss();
    }


}
