/*
 * Browses series on a TV-style screen: a vertical category list on the left and a horizontal grid
 * of series read from Realm by category and a stored sort key, with the list fed to the adapter in
 * pages of Constants.LOAD_MORE. Category clicks and series focus changes go through half-second
 * tickers on one Handler. A category reload runs after the delay, while a focused series shows its
 * text at once and fetches its backdrop from the player_api get_series_info endpoint after the
 * delay. The fields seriesModels, category_pos, series_pos, category_id and is_history are shared
 * by every reload, click and pagination path. Locked items, the xxx category and the lock list are
 * opened only after a PIN dialog. myOnKeyDown moves focus between the list, the grid and the top
 * buttons, and shows or hides the category panel.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.HomeActivity;
import com.galvalio.mytvonline.activities.xc.XCSearchSeriesActivity;
import com.galvalio.mytvonline.activities.xc.XCSeriesInfoActivity;
import com.galvalio.mytvonline.adapter.CategoryRecyclerAdapter;
import com.galvalio.mytvonline.adapter.XCSeriesRecyclerAdapter;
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
import com.galvalio.mytvonline.models.SeriesModel;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SeriesXCFragment extends MyFragment implements View.OnClickListener {

    LiveVerticalGridView recycler_category;
    LiveHorizontalGridView recycler_series;
    XCSeriesRecyclerAdapter seriesRecyclerAdapter;
    CategoryRecyclerAdapter categoryAdapter;
    List<CategoryModel> series_categories;
    List<SeriesModel> seriesModels;
    BlurView blurView;

    ImageView image_bg;
    ImageView image_foreground;
    ImageView image_tmdb;

    TextView txt_current_category;
    TextView txt_next_category;
    TextView txt_name;
    TextView txt_year;
    TextView txt_genre;
    TextView txt_duration;
    TextView txt_description;

    ProgressBar progressBar;
    ConstraintLayout fullContainer;

    ImageButton btn_search;
    ImageButton btn_sort;
    Button btn_fav;
    Button btn_history;
    Button btn_lock;

    /**
     * Countdown for the category ticker; set to 1 and decremented once, so the reload fires on the
     * second run, about 500 ms after the click.
     */
    private int mCategoryTime;
    /**
     * Countdown for the series-info ticker; works the same way as mCategoryTime, giving about 500
     * ms between focusing a series and requesting its backdrop.
     */
    private int mGetInfoTime;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Created in the constructor on the constructing thread's Looper; both tickers are posted to
     * it and cancelled through it with removeCallbacks.
     */
    Handler handler;
    Runnable categoryTicker;
    Runnable movieTicker;
    GenreDlgFragment sortKeyDlgFragment;
    ClearDlgFragment clearDlgFragment;
    LockDlgFragment lockDlgFragment;

    /**
     * Index into series_categories of the category whose series are loaded; persisted to
     * preferences whenever a category load succeeds.
     */
    int category_pos = 0;
    /**
     * Adapter position of the focused or clicked series, used directly as an index into
     * seriesModels by goToSeriesInfo and setSeriesBackgroundImage.
     */
    int series_pos = 0;
    /**
     * Position last focused (not clicked) in the category list; DPAD_UP checks it for 0 to jump up
     * to the lock button.
     */
    int focus_category = 0;
    String category_id = "";
    /**
     * True only while the history list is shown; it turns the search button into a clear-history
     * button in onClick and showCategory.
     */
    boolean is_history = false;
    /**
     * Lets onResume skip its refresh on the first resume, since onCreateView has just loaded
     * everything.
     */
    boolean is_create = true;
    /**
     * Size of the full seriesModels list, shown in the category label; the adapter may hold fewer
     * items because of paging.
     */
    long total_items = 0;
    int page = 0;
    boolean is_mine = false;

    /**
     * Backdrop URL from the last get_series_info response; empty means the blurred icon fallback
     * is used.
     */
    String series_background = "";
    private RequestQueue requestQueue;

    public SeriesXCFragment() {
        // A Handler with no arguments binds to the current thread's Looper, so the fragment has to
        // be constructed on the UI thread for tickers to touch views.
        handler = new Handler();
        // Required empty public constructor
    }

    /**
     * Builds the views, loads the category list and the first page of the current category, then
     * focuses the series grid. series_categories has to be non-empty, since index category_pos is
     * read without a size check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_series_xc, container, false);
        initView(view);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        List<String> invisible_series_category = sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory();
        // The hidden-category list is passed in before NewTVApp.series_categories_filter is read
        // on the next line.
        Constants.getSeriesFilter(invisible_series_category);

        series_categories = NewTVApp.series_categories_filter;

        // The lock category is never restored as the start category; the selection falls back to
        // position 0 and that is persisted.
        if (series_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)) {
            category_pos = 0;
            sharedPreferenceHelper.setSharedPreferenceSeriesCategoryPos(category_pos);

        }

        categoryAdapter.setData(series_categories, category_pos);

        category_id = series_categories.get(category_pos).getId();
        String sort = sharedPreferenceHelper.getSharedPreferenceSeriesSort();
        // The sort key stored in preferences decides the order of the whole list before it is cut
        // into pages.
        seriesModels = GetRealmModels.getSeriesFromRealm(getContext(), category_id, "", sort);
        total_items = seriesModels.size();

        // Only page 0 is bound here; later pages arrive through the adapter's load-more listener.
        getMovieModelsByPage(page, false);

        // The next-category label is only set when a next category exists; on the last category it
        // keeps whatever text it had.
        if (category_pos < series_categories.size() - 1) {
            txt_next_category.setText(series_categories.get(category_pos + 1).getName());
        }

        txt_current_category.setText(series_categories.get(category_pos).getName() + "(" + total_items + ")");

        recycler_series.setSelectedPosition(0);
        recycler_series.requestFocus();



        return view;
    }

    /**
     * Looks up all views, wires button clicks and creates both adapters whose callbacks drive the
     * tickers, dialogs and navigation.
     */
    private void initView(View view) {
        fullContainer = view.findViewById(R.id.fullContainer);
        recycler_category = view.findViewById(R.id.recycler_category);
        recycler_series = view.findViewById(R.id.recycler_vod);
        image_bg = view.findViewById(R.id.image_bg);
        image_tmdb = view.findViewById(R.id.image_tmdb);
        image_foreground = view.findViewById(R.id.image_foreground);
        txt_current_category = view.findViewById(R.id.txt_current_category);
        txt_next_category = view.findViewById(R.id.txt_next_category);
        txt_name = view.findViewById(R.id.txt_name);
        txt_year = view.findViewById(R.id.txt_year);
        txt_genre = view.findViewById(R.id.txt_genre);
        txt_duration = view.findViewById(R.id.txt_duration);
        txt_description = view.findViewById(R.id.txt_description);
        progressBar = view.findViewById(R.id.progress_bar);
        btn_search = view.findViewById(R.id.btn_search);
        btn_sort = view.findViewById(R.id.btn_sort);
        btn_fav = view.findViewById(R.id.btn_fav);
        btn_history = view.findViewById(R.id.btn_history);
        btn_lock = view.findViewById(R.id.btn_lock);
        blurView = view.findViewById(R.id.blur_view);

        btn_sort.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        btn_lock.setOnClickListener(this);

        // Callback gets isClick true for a press and false for a focus change. A press cancels any
        // pending category reload and starts a new 500 ms one, so rapid presses load only the last
        // category.
        categoryAdapter = new CategoryRecyclerAdapter(getContext(), new ArrayList<>(), false, (model, position, isClick) -> {
            if (isClick) {
                is_history = false;

                handler.removeCallbacks(categoryTicker);
                mCategoryTimer(position);

            } else {
                // Focus alone does not reload; it only records the position for the DPAD_UP rule
                // in myOnKeyDown.
                focus_category = position;
            }
            return null;
        });

        recycler_category.setAdapter(categoryAdapter);

        recycler_category.setSelectedPosition(0);
        recycler_category.setLoop(false);
        recycler_category.setNumColumns(1);
        recycler_category.setPreserveFocusAfterLayout(true);

        View[] previousSelectedView = {null};
        recycler_category.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent,child,position,subposition);
                if(previousSelectedView[0]!=null){
                    previousSelectedView[0].setSelected(false);
                    previousSelectedView[0]=child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });



        // On press, a locked series asks for the PIN unless the lock list itself is shown, since
        // that list was already unlocked by PIN. On focus, the text fields update at once and the
        // backdrop request is delayed by the restarted ticker.
        seriesRecyclerAdapter = new XCSeriesRecyclerAdapter(getContext(), new ArrayList<>(), recycler_series, (model, position, isClick) -> {
            if (isClick) {
                if (!series_categories.get(category_pos).getId().equalsIgnoreCase(Constants.lock_id)) {
                    if (model.isIs_lock()) {

                        showMoviePinDlgFragment(position);
                    } else {
                        series_pos = position;
                        goToSeriesInfo();
                    }
                } else {
                    series_pos = position;
                    goToSeriesInfo();
                }
            } else {
                series_pos = position;

                setSeriesInfo(model);
                handler.removeCallbacks(movieTicker);
                mMovieInfoTimer(model);
            }
            return null;
        });

        // The adapter asks for further pages by index; is_more true tells setMovieData to treat
        // them as load-more results.
        seriesRecyclerAdapter.setOnLoadMoreListener(pageIndex -> getMovieModelsByPage(pageIndex, true));


        recycler_series.setAdapter(seriesRecyclerAdapter);

        recycler_series.setSelectedPosition(0);
        recycler_series.setLoop(false);
        recycler_series.setPreserveFocusAfterLayout(true);

        View[] previousSelectedView2 = {null};
        recycler_series.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent,child,position,subposition);
                if(previousSelectedView2[0]!=null){
                    previousSelectedView2[0].setSelected(false);
                    previousSelectedView2[0]=child.itemView;
                    previousSelectedView2[0].setSelected(true);
                }
            }
        });




        // The top buttons start unfocusable so D-pad moves stay inside the grid; DPAD_UP makes
        // them focusable and DPAD_DOWN reverts it.
        btn_search.setFocusable(false);
        btn_sort.setFocusable(false);

    }

    /**
     * Opens the info screen with the series name and the current category id, read from
     * seriesModels at series_pos.
     */
    private void goToSeriesInfo() {
        Intent intent = new Intent(getContext(), XCSeriesInfoActivity.class);
        intent.putExtra("series_name", seriesModels.get(series_pos).getName());
        intent.putExtra("category_id", category_id);
        startActivity(intent);
    }

    /**
     * Asks for the parental PIN before opening a locked series. If a dialog with this tag already
     * exists, it returns without showing a second one.
     */
    private void showMoviePinDlgFragment(int position) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag("fragment_movie_lock");

        if (prevFragment != null) {
            transaction.remove(prevFragment);
            transaction.addToBackStack(null);
            return;
        }

        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            // The entered PIN is compared case-insensitively with the stored one; a wrong PIN
            // shows a toast and leaves the dialog open for another try.
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                series_pos = position;
                goToSeriesInfo();
            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });

        lockDlgFragment.show(fragmentManager, "fragment_movie_lock");
    }

    /**
     * PIN gate for the lock list (position -1, from the lock button) or for a category at the
     * given position (the xxx category). A wrong PIN changes nothing but shows a toast.
     */
    private void showPinDlgFragment(int position) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag("fragment_lock");

        if (prevFragment != null) {
            transaction.remove(prevFragment);
            transaction.addToBackStack(null);
            return;
        }

        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin -> {
            if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();

                if (position == -1) {
                    // The lock list is bound whole in one setMovieData call rather than paged, and
                    // category_pos is left unchanged.
                    seriesModels = GetRealmModels.getSeriesFromRealm(getContext(), Constants.lock_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort());
                    total_items = seriesModels.size();
                    txt_current_category.setText("Lock (" + total_items + ")");

                    seriesRecyclerAdapter.setMovieData(seriesModels, false);
                } else {
                    // After a correct PIN the category switch is done in full: position and id are
                    // updated and persisted, and the list is reloaded and rebound from page 0.
                    category_pos = position;
                    category_id = series_categories.get(position).getId();
                    sharedPreferenceHelper.setSharedPreferenceSeriesCategoryPos(category_pos);
                    seriesModels = GetRealmModels.getSeriesFromRealm(getContext(), category_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort());
                    total_items = seriesModels.size();
                    txt_current_category.setText(series_categories.get(category_pos).getName() + "(" + total_items + ")");
                    getMovieModelsByPage(0,false);
                }

            } else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }

        });

        lockDlgFragment.show(fragmentManager, "fragment_lock");
    }

    /**
     * Runs the ticker once straight away. With mGetInfoTime at 1, the first run decrements it to 0
     * and reposts, and the second run, 500 ms later, calls getSeriesInfo. Callers remove the old
     * movieTicker first, so only the last focused series triggers a request.
     */
    private void mMovieInfoTimer(SeriesModel seriesModel) {
        mGetInfoTime = 1;
        movieTicker = () -> {
            if (mGetInfoTime == 0) {
                getSeriesInfo(seriesModel);
            } else {
                runNextInfoTicker();
            }
        };

        movieTicker.run();
    }

    /**
     * postAtTime uses the uptimeMillis clock, so the delay is measured from now on that clock and
     * does not count time the device spends in deep sleep.
     */
    private void runNextInfoTicker() {
        mGetInfoTime--;
        long next = SystemClock.uptimeMillis() + 500;
        handler.postAtTime(movieTicker, next);
    }

    /**
     * Same two-step countdown as the info ticker: the category is loaded about 500 ms after the
     * last click.
     */
    private void mCategoryTimer(int position) {
        mCategoryTime = 1;
        categoryTicker = () -> {
            if (mCategoryTime == 0) {
                // category_pos is assigned before the load, including when
                // getMovieModelsByCategory ends up waiting on the PIN dialog.
                category_pos = position;
                getMovieModelsByCategory(position);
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
     * Requests series info for the backdrop URL; both success and error paths end in
     * setSeriesBackgroundImage on the UI thread, as Volley delivers callbacks there.
     */
    private void getSeriesInfo(SeriesModel model) {
        if (getActivity() == null) return; // the home screen has gone before the focused item's info came
        // One queue is created on first use and reused for later requests; onDestroy stops it and
        // clears the field.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        RequestQueue queue = requestQueue;
        String url = sharedPreferenceHelper.getSharedPreferenceHostUrl() +
                "/player_api.php?action=get_series_info&username=" +
                sharedPreferenceHelper.getSharedPreferenceUsername() +
                "&password=" +
                sharedPreferenceHelper.getSharedPreferencePassword() +
                "&series_id=" +
                model.getSeries_id();

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    JSONObject jsonObject;

                    try {
                        jsonObject = new JSONObject(response);

                        if (jsonObject.has("info")) {
                            jsonObject = jsonObject.getJSONObject("info");

                            // Only the first element of backdrop_path is used. A missing element,
                            // a non-array value or bad JSON results in an empty string and the
                            // fallback. series_background is only overwritten when the key is
                            // present or parsing fails.
                            if (jsonObject.has("backdrop_path")) {
                                try {
                                    series_background = jsonObject.getJSONArray("backdrop_path").getString(0);
                                } catch (Exception e) {
                                    series_background = "";
                                }
                            }
                        }

                    } catch (Exception e) {
                        series_background = "";
                    }

                    setSeriesBackgroundImage();
                }, error -> {
            series_background = "";
            setSeriesBackgroundImage();
        });

        queue.add(request);
    }

    /**
     * An empty backdrop shows the blur view over the activity's content with an 80% black overlay,
     * hides the foreground image and uses the focused series' stream icon (or the default
     * background) as the image. A backdrop URL hides the blur and shows the foreground.
     * getActivity must be non-null here.
     */
    private void setSeriesBackgroundImage() {
        if (series_background == null || series_background.isEmpty()) {
            blurView.setVisibility(View.VISIBLE);

            View rootView = getActivity().getWindow().getDecorView();
            ViewGroup contentView = rootView.findViewById(android.R.id.content);
            Drawable windowBackground = rootView.getBackground();

            blurView.setupWith(contentView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                    .setBlurRadius(10f)
                    .setBlurAutoUpdate(true)
                    .setOverlayColor(getResources().getColor(R.color.black_80))
                    .setHasFixedTransformationMatrix(true);

            image_foreground.setVisibility(View.GONE);

            // The icon is read from seriesModels at series_pos as it is when the response arrives,
            // which is the series focused at that moment.
            if (seriesModels.get(series_pos).getStream_icon() != null && !seriesModels.get(series_pos).getStream_icon().isEmpty()) {
                Picasso.get()
                        .load(seriesModels.get(series_pos).getStream_icon())
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .into(image_bg);
            } else {
                Picasso.get()
                        .load(R.drawable.background)
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .into(image_bg);
            }
        } else {
            image_foreground.setVisibility(View.VISIBLE);
            blurView.setVisibility(View.GONE);

            Picasso.get()
                    .load(series_background)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background)
                    .into(image_bg);
        }
    }

    /**
     * Fills the text fields from the model with no network call. The duration is cleared and the
     * TMDB image is hidden, so the duration label is re-anchored under the name.
     */
    private void setSeriesInfo(SeriesModel model) {
        image_tmdb.setVisibility(View.GONE);
        setEmptyTmdb(true);

        txt_name.setText(model.getName());
        txt_description.setText(model.getPlot());
        txt_duration.setText("");
        // The release date is passed with the input format yyyy-MM-dd and the output format yyyy.
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy", model.getReleaseDate()));
        txt_genre.setText(model.getGenre());
    }

    /**
     * Re-anchors txt_duration: at the start of txt_name when there is no TMDB image, or 20 pixels
     * after image_tmdb and vertically aligned with it otherwise. It clones the current constraints
     * first, so the other views keep their layout.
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
     * Switches to the category at position. The xxx category goes through the PIN dialog, which
     * does the load itself on success. Other categories are loaded, counted, persisted and bound
     * from page 0 at once.
     */
    private void getMovieModelsByCategory(int position) {

        is_mine = false;


        if (series_categories.get(position).getId().equalsIgnoreCase(Constants.xxx_vod_category_id)) {
            showPinDlgFragment(position);
        } else {
            category_pos = position;
            category_id = series_categories.get(position).getId();
            sharedPreferenceHelper.setSharedPreferenceSeriesCategoryPos(position);
            String sort = sharedPreferenceHelper.getSharedPreferenceSeriesSort();

            seriesModels = GetRealmModels.getSeriesFromRealm(getContext(), category_id, "", sort);

            total_items = seriesModels.size();
            txt_current_category.setText(series_categories.get(category_pos).getName() + "(" + total_items + ")");

            getMovieModelsByPage(0, false);
        }

        if (position < series_categories.size() - 1) {
            txt_next_category.setText(series_categories.get(position + 1).getName());
        }
    }

    /**
     * Binds one page of seriesModels: an empty list past the end, the tail for the last partial
     * page, or a full slice otherwise. For example, with LOAD_MORE at 50 and 120 items, page 1
     * gives items 50 to 99, page 2 gives 100 to 119 and page 3 gives an empty list. subList
     * returns a view of seriesModels, not a separate list.
     */
    private void getMovieModelsByPage(int pageIndex, boolean is_more){
        if (seriesModels.size() <= Constants.LOAD_MORE * pageIndex) {
            seriesRecyclerAdapter.setMovieData(new ArrayList<>(), is_more);
        } else if (seriesModels.size() <= Constants.LOAD_MORE * (pageIndex + 1)) {
            seriesRecyclerAdapter.setMovieData(seriesModels.subList(pageIndex * Constants.LOAD_MORE, seriesModels.size()), is_more);
        } else {
            seriesRecyclerAdapter.setMovieData(seriesModels.subList(pageIndex * Constants.LOAD_MORE, (pageIndex + 1) * Constants.LOAD_MORE), is_more);
        }
    }

    /**
     * On resumes after the first, for example back from the info or search screen, the category
     * list is rebuilt from the hidden-category preference and the item at series_pos is rebound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (is_create) {
            is_create = false;
        } else {
            List<String> invisible_series_category = sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory();
            Constants.getSeriesFilter(invisible_series_category);

            series_categories = NewTVApp.series_categories_filter;
            categoryAdapter.setData(series_categories, category_pos);
            seriesRecyclerAdapter.notifyItemChanged(series_pos);
        }
    }

    /**
     * Stopping the queue stops it from dispatching queued requests; the field is cleared so a
     * later getSeriesInfo would create a new queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Fav, history and lock each load their own list in place of a category and set is_mine. Fav
     * and history bind the full list unpaged, select the first item and restart the info ticker.
     * An empty list only shows a toast and leaves the current list in place.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fav:
                is_mine = true;

                // The size check runs a separate Realm query from the one used for the data, so
                // the list is read twice.
                if (GetRealmModels.getSeriesFromRealm(getContext(), Constants.fav_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort()).size() > 0) {
                    is_history = false;
                    category_id = Constants.fav_id;
                    seriesModels = GetRealmModels.getSeriesFromRealm(getContext(), Constants.fav_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort());
                    txt_current_category.setText("Favorite(" + seriesModels.size() + ")");

                    seriesRecyclerAdapter.setMovieData(seriesModels, false);

                    recycler_series.setSelectedPosition(0);
                    handler.removeCallbacks(movieTicker);
                    mMovieInfoTimer(seriesModels.get(0));
                } else {
                    Toast.makeText(getContext(), "There is no favorite movies.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btn_history:
                is_mine = true;

                if (GetRealmModels.getSeriesFromRealm(getContext(), Constants.recent_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort()).size() > 0) {
                    is_history = true;
                    category_id = Constants.recent_id;
                    seriesModels = GetRealmModels.getSeriesFromRealm(getContext(), Constants.recent_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort());
                    txt_current_category.setText("History(" + seriesModels.size() + ")");

                    seriesRecyclerAdapter.setMovieData(seriesModels, false);

                    recycler_series.setSelectedPosition(0);
                    handler.removeCallbacks(movieTicker);
                    mMovieInfoTimer(seriesModels.get(0));
                } else {
                    Toast.makeText(getContext(), "There is no history movies", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btn_lock:
                is_mine = true;

                // category_id becomes the lock id before the PIN is checked, so a later sort or
                // search uses the lock list even if the PIN was wrong.
                if (GetRealmModels.getSeriesFromRealm(getContext(), Constants.lock_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort()).size() > 0) {
                    is_history = false;
                    category_id = Constants.lock_id;

                    showPinDlgFragment(-1);
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_locked_channnels), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btn_search:
                // In history mode this button clears the history; otherwise it opens search scoped
                // to the current category position and id.
                if (is_history) {
                    showClearHistoryDlgFragment();
                } else {
                    Intent intent = new Intent(getContext(), XCSearchSeriesActivity.class);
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
     * Shows the sort choices with the stored key preselected. Choosing one persists its id,
     * reloads category_id in the new order, binds the whole list, selects the first item, and
     * restarts the info ticker only if the list is non-empty.
     */
    private void showSortKeyDlgFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag("fragment_sort_key");

        if (prevFragment != null) {
            transaction.remove(prevFragment);
            transaction.addToBackStack(null);

            return;
        }

        int selected = Utils.getXCSortPosition(sharedPreferenceHelper.getSharedPreferenceSeriesSort());
        sortKeyDlgFragment = GenreDlgFragment.newInstance(selected, 6, Utils.getXCSortModels());
        sortKeyDlgFragment.setSelectListener((model, position) -> {
            sharedPreferenceHelper.setSharedPreferenceSeriesSort(model.getId());
            seriesModels = GetRealmModels.getSeriesFromRealm(getContext(), category_id, "", sharedPreferenceHelper.getSharedPreferenceSeriesSort());
            total_items = seriesModels.size();

            seriesRecyclerAdapter.setMovieData(seriesModels, false);

            recycler_series.setSelectedPosition(0);
            handler.removeCallbacks(movieTicker);
            if (!seriesModels.isEmpty()) {
                mMovieInfoTimer(seriesModels.get(0));
            }
        });

        sortKeyDlgFragment.show(fragmentManager, "fragment_sort_key");
    }

    /**
     * Confirms and clears the watch history. Only btn_ok acts: it deletes history in Realm and
     * preferences, empties the grid and all text fields, resets the background, and reopens the
     * category panel, since the empty list has nothing to focus.
     */
    private void showClearHistoryDlgFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag("fragment_clear");

        if (prevFragment != null) {
            transaction.remove(prevFragment);
            transaction.addToBackStack(null);

            return;
        }

        clearDlgFragment = ClearDlgFragment.newInstance(1);
        clearDlgFragment.setSelectButtonListener(type -> {
            if (type == R.id.btn_ok) {
                GetRealmModels.deleteHistorySeries(getContext());
                sharedPreferenceHelper.setSharedPreferenceHistorySeries(new ArrayList<>());

                seriesRecyclerAdapter.setMovieData(new ArrayList<>(), false);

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

        clearDlgFragment.show(fragmentManager, "fragment_clear");
    }

    /**
     * Moves three guidelines to show or hide the category column. Shown: the categories take 0 to
     * 25% and the divider is at 65%. Hidden: the column is pushed to -25% (off screen), the series
     * start at 0 and the divider is at 40%. Focus follows the visible side, and the top buttons
     * are only visible while the categories are hidden.
     */
    private void showCategory(boolean is_show) {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(fullContainer);

        if (is_show) {
            constraintSet.setGuidelinePercent(R.id.vertical_line0, 0);
            constraintSet.setGuidelinePercent(R.id.vertical_start, 0.25f);
            constraintSet.setGuidelinePercent(R.id.vertical_line, 0.65f);
        } else {
            constraintSet.setGuidelinePercent(R.id.vertical_line0, -0.25f);
            constraintSet.setGuidelinePercent(R.id.vertical_start, 0.0f);
            constraintSet.setGuidelinePercent(R.id.vertical_line, 0.4f);
        }

        constraintSet.applyTo(fullContainer);

        if (is_show) {
            recycler_category.requestFocus();

            btn_search.setVisibility(View.GONE);
            btn_sort.setVisibility(View.GONE);
        } else {
            recycler_series.requestFocus();

            btn_sort.setVisibility(View.VISIBLE);
            btn_search.setVisibility(View.VISIBLE);

            // History mode hides sort and shows a delete icon on the search button, matching the
            // clear-history branch in onClick.
            if (is_history) {
                btn_sort.setVisibility(View.GONE);
                btn_search.setImageResource(R.drawable.ic_delete_sweep);
            } else {
                btn_search.setImageResource(R.drawable.vod_search);
            }
        }
    }

    /**
     * Handles only ACTION_DOWN events; returning true consumes the key, and false lets the
     * activity's default handling run.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Opens the HomeActivity menu without consuming the key; it assumes the host
                // activity is a HomeActivity.
                case KeyEvent.KEYCODE_MENU: {
                    ((HomeActivity) getActivity()).menu_lay.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).transparent_view.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).menu_list.requestFocus();

                    ((HomeActivity) getActivity()).menu_list.setSelectedPosition(0);
                    break;
                }

                // Back is consumed and always goes to the live screen instead of the normal back
                // action.
                case KeyEvent.KEYCODE_BACK: {
                    goToLiveFragment();
                    return true;
                }

                case 290: {
                    goToLiveFragment();
                    break;
                }

                case 291: {
                    goToVodFragment();
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (recycler_series.hasFocus()) {
                        // Left only opens the category panel from the first series item, so the
                        // grid scrolls normally elsewhere; the current category is reselected in
                        // the list.
                        if (series_pos == 0) {
                            showCategory(true);

                            recycler_category.setSelectedPosition(category_pos);
                            return true;
                        }
                    }

                    // Consuming left on the search button keeps focus from leaving the top
                    // buttons.
                    if (btn_search.hasFocus()) {
                        return true;
                    }

                    break;
                }

                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Right from the category list or any of the fav, history and lock buttons
                    // collapses the panel and focuses the grid.
                    if (recycler_category.hasFocus() || btn_fav.hasFocus() || btn_history.hasFocus() || btn_lock.hasFocus()) {
                        showCategory(false);

                        return true;
                    }

                    break;
                }

                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (recycler_series.hasFocus()) {
                        // The top buttons become focusable only at this moment, so up from the
                        // grid is the single way to reach them.
                        btn_search.setFocusable(true);
                        btn_sort.setFocusable(true);
                        btn_search.requestFocus();

                        return true;
                    } else if (recycler_category.hasFocus()) {
                        // Up from the first category goes to the lock button, the bottom of the
                        // fav, history and lock group above the list.
                        if (focus_category == 0) {
                            btn_lock.requestFocus();

                            return true;
                        }
                    }

                    break;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Down makes the top buttons unfocusable again and returns focus to the grid;
                    // the key is not consumed.
                    if (btn_search.hasFocus() || btn_sort.hasFocus()) {
                        btn_sort.setFocusable(false);
                        btn_search.setFocusable(false);

                        recycler_series.requestFocus();
                    }

                    break;
                }
            }
        }

        return false;
    }

    /**
     * Replaces the frame with the first fragment of HomeActivity.fragmentList and adds to the back
     * stack; commitAllowingStateLoss does not throw if the activity state is already saved.
     */
    private void goToLiveFragment() {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity)requireActivity()).fragmentList.get(0)).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Switches to the second fragment of HomeActivity.fragmentList only when there is at least one
     * VOD category; otherwise the key does nothing.
     */
    private void goToVodFragment() {
        if (NewTVApp.vod_categories_filter.size() > 0) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, ((HomeActivity)requireActivity()).fragmentList.get(1)).addToBackStack(null).commitAllowingStateLoss();
        }
    }
}
