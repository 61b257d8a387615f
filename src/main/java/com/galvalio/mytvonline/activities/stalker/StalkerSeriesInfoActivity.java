/*
 * Shows a details screen for one series passed in the launching intent and lets the user open its
 * seasons, toggle favourite and parental lock, view more info, or play a trailer. onCreate reads
 * the series and sets the favourite and lock icons from its flags. With no TMDB id it fills the
 * screen from the series' own data at once; otherwise it shows a progress bar and starts the TMDB
 * detail and video requests, and the detail callback then starts the cast request. The stored TMDB
 * response and video list are read later by goToSeason and the trailer button.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.CastRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.LockDlgFragment;
import com.galvalio.mytvonline.dialogfragment.MoreInfoDlgFragment;
import com.galvalio.mytvonline.fragment.LiveHorizontalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CastModel;
import com.galvalio.mytvonline.models.CastResponse;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.TMDBResponse;
import com.galvalio.mytvonline.models.TMDBVideoModel;
import com.galvalio.mytvonline.models.TMDBVideoResponse;
import com.galvalio.mytvonline.remote.GetEpgData;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StalkerSeriesInfoActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    //general
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Root layout whose constraints setEmptyTmdb rewrites to move the rating bar.
     */
    ConstraintLayout main_lay;
    ImageView image_bg;
    TextView txt_name, txt_description, txt_year, txt_duration, txt_director, txt_added, txt_genre;
    LinearLayout ly_play, ly_fav, ly_trailer, ly_lock, ly_more;
    ImageButton btn_play, btn_fav, btn_trailer, btn_lock, btn_more;
    TextView txt_play, txt_fav, txt_trailer, txt_lock, txt_more;
    MaterialRatingBar ratingBar;

    //tmdb
    TextView str_cast;
    ImageView image_tmdb;
    LiveHorizontalGridView cast_list;
    CastRecyclerAdapter adapter;
    /**
     * Starts empty and is replaced by setCastAdapter with each cast list that arrives.
     */
    List<CastModel> castModels = new ArrayList<>();
    ProgressBar progressBar;

    //intent value
    Movie current_series;
    /**
     * Filled in onCreate from the intent; a null or empty tmdb_id selects the local-only path, and
     * all three ids are passed on to SeasonActivity.
     */
    String tmdb_id = "", category_id = "", series_id = "";
    /**
     * Mirrors the series' favourite flag (1 means set); onClick flips it and updates the icon to
     * match.
     */
    boolean is_fav = false;
    /**
     * Mirrors the series' lock flag; onFocusChange reads it to pick the locked or unlocked icon
     * variant.
     */
    boolean is_lock =false;

    //dialog fragment
    LockDlgFragment lockDlgFragment;
    MoreInfoDlgFragment moreInfoDlgFragment;
    /**
     * Set only when the TMDB detail request succeeds with a body, so it stays null on the
     * local-only path and after any failure; goToSeason checks for null before reading the
     * backdrop.
     */
    TMDBResponse tmdbResponse;
    /**
     * Null until the video request returns, then the results or an empty list; the trailer button
     * plays only the first entry.
     */
    List<TMDBVideoModel> tmdbVideoModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stalker_series_info);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on

        // Must exist before initView, which reads the stalker-HTML flag from it.
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        // Runs before the intent is read because the code below sets icons and visibility on views
        // that initView looks up.
        initView();

        // The intent must carry a Movie under "current_series"; without it current_series is null
        // and the next line throws.
        current_series = (Movie) getIntent().getSerializableExtra("current_series");
        series_id = current_series.getId();
        category_id = getIntent().getStringExtra("category_id");
        tmdb_id = current_series.getTmdb_id();
        is_fav = (current_series.getFav() == 1)?true:false;
        if (is_fav) {
            btn_fav.setImageResource(R.drawable.live_fav_sel);
        } else {
            btn_fav.setImageResource(R.drawable.live_fav);
        }

        is_lock = (current_series.getLock() == 1)?true:false;
        if (is_lock) {
            btn_lock.setImageResource(R.drawable.icon_lock);
        } else {
            btn_lock.setImageResource(R.drawable.icon_unlock);
        }

        // With no TMDB id the cast heading and trailer row are hidden and the screen is filled
        // from local data. Otherwise the progress bar stays visible until the detail callback
        // hides it, and cast loading starts only from that callback.
        if (tmdb_id == null || tmdb_id.isEmpty()) {
            str_cast.setVisibility(View.GONE);
            ly_trailer.setVisibility(View.GONE);
            setSeriesInfo();
        }else {
            progressBar.setVisibility(View.VISIBLE);
            getTmdbInfo();
            getVideoModels();
        }


        // Gives initial D-pad focus to the play button, which also triggers its focused styling.
        btn_play.requestFocus();
    }

    /**
     * Rebinds the rating bar relative to the TMDB logo. True aligns its start edge with the
     * title's start edge and leaves its top and bottom connections as they were. False places it
     * 20 to the right of the logo and pins its top and bottom to the logo's, centring it
     * vertically. Cloning first keeps every other view's constraints, and applyTo writes the
     * edited set back.
     */
    private void setEmptyTmdb(boolean isEmptyTmdb) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(main_lay);
        if (isEmptyTmdb) {
            constraintSet.connect(
                    R.id.rating_bar, ConstraintSet.START,
                    R.id.txt_name, ConstraintSet.START,
                    0
            );
        } else {
            constraintSet.connect(
                    R.id.rating_bar, ConstraintSet.START,
                    R.id.image_tmdb, ConstraintSet.END,
                    20
            );

            constraintSet.connect(
                    R.id.rating_bar, ConstraintSet.TOP,
                    R.id.image_tmdb, ConstraintSet.TOP,
                    0
            );

            constraintSet.connect(
                    R.id.rating_bar, ConstraintSet.BOTTOM,
                    R.id.image_tmdb, ConstraintSet.BOTTOM,
                    0
            );
        }
        constraintSet.applyTo(main_lay);
    }

    private void getTmdbInfo() {
        // The path is relative to the tv base URL below, so a tmdb_id of "1399" requests
        // ".../3/tv/1399?api_key=...&language=" followed by the device language code from Utils.
        String url = tmdb_id +"?api_key=YOUR_TMDB_API_KEY&language=" + Utils.getLanguageCode(StalkerSeriesInfoActivity.this);
        RetroClass.getAPIService("https://api.themoviedb.org/3/tv/").getRSS(url).enqueue(new Callback<TMDBResponse>() {
            @Override
            public void onResponse(Call<TMDBResponse> call, Response<TMDBResponse> response) {
                // Both callbacks hide the progress bar and end with getCastModels, so the cast
                // request follows the detail request on success, HTTP error and network failure
                // alike.
                progressBar.setVisibility(View.GONE);
                // A null body or non-2xx status falls back to the local series data, just like a
                // network failure.
                if (response.body() != null && response.isSuccessful()) {
                    setTmdbInfo(response.body());
                    tmdbResponse = response.body();
                } else {
                    setSeriesInfo();
                }
                getCastModels();
            }

            @Override
            public void onFailure(Call<TMDBResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                setSeriesInfo();
                getCastModels();
            }
        });
    }

    //get cast models
    private void getCastModels() {
        // Requests the TMDB credits for the same id; on any error the heading is hidden and an
        // empty list is pushed to clear the adapter. A successful reply keeps the heading visible
        // even when the list is empty.
        String url = tmdb_id +"/credits?api_key=YOUR_TMDB_API_KEY";
        RetroClass.getAPIService("https://api.themoviedb.org/3/tv/").getCastModels(url).enqueue(new Callback<CastResponse>() {
            @Override
            public void onResponse(Call<CastResponse> call, Response<CastResponse> response) {
                if (response.body() != null && response.isSuccessful()) {
                    setCastAdapter(response.body().getCast());
                } else {
                    str_cast.setVisibility(View.GONE);
                    setCastAdapter(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(Call<CastResponse> call, Throwable t) {
                str_cast.setVisibility(View.GONE);
                setCastAdapter(new ArrayList<>());
            }
        });
    }

    //get video models
    private void getVideoModels() {
        // Requests TMDB videos for the same id; it runs in parallel with the detail request, so
        // the two replies may arrive in either order.
        String url = tmdb_id +"/videos?api_key=YOUR_TMDB_API_KEY";
        RetroClass.getAPIService("https://api.themoviedb.org/3/tv/").getTmdbVideoModels(url).enqueue(new Callback<TMDBVideoResponse>() {
            @Override
            public void onResponse(Call<TMDBVideoResponse> call, Response<TMDBVideoResponse> response) {
                if (response.body() != null && response.isSuccessful()) {
                    tmdbVideoModels = response.body().getResults();
                    // A successful reply with zero results leaves the trailer row's visibility
                    // unchanged, and the trailer click then does nothing.
                    if (tmdbVideoModels.size()> 0) {
                        ly_trailer.setVisibility(View.VISIBLE);
                    }
                } else {
                    tmdbVideoModels = new ArrayList<>();
                    ly_trailer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<TMDBVideoResponse> call, Throwable t) {
                // An empty list rather than null lets the trailer click skip playback without
                // waiting for a reply.
                tmdbVideoModels = new ArrayList<>();
                ly_trailer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Linear, case-insensitive search by id in NewTVApp.series_categories_filter. The first match
     * wins, and an empty string is returned when nothing matches or the list is empty.
     */
    private String getMovieCategoryName(String category_id) {
        String name = "";
        for (CategoryModel item: NewTVApp.series_categories_filter) {
            if (item.getId().equalsIgnoreCase(category_id)) {
                name = item.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Local-only fill: hides the TMDB logo and realigns the rating bar before writing text. The
     * year is cut from a date such as "2011-04-17" to "2011"; the added date keeps the same
     * pattern and goes through Function for formatting.
     */
    private void setSeriesInfo() {
        image_tmdb.setVisibility(View.GONE);
        setEmptyTmdb(true);

        txt_name.setText(current_series.getName());
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy",  current_series.getYear()));
        String changeFormat = Function.formateDateFromstring("yyyy-MM-dd", "yyyy-MM-dd", current_series.getAdded());
        txt_added.setText(changeFormat);
        txt_genre.setText(getMovieCategoryName(current_series.getCategory_id()));
        txt_description.setText(current_series.getDescription());
        txt_director.setText(current_series.getDirector());

        try {
            // The rate string is halved, so "7.4" shows as 3.7; a null or non-numeric rate throws
            // and the catch shows 0.
            ratingBar.setRating((Float.parseFloat(current_series.getRate())) / 2);
        } catch (Exception e) {
            ratingBar.setRating(0);
        }
        // This path always uses the bundled background, never a remote image.
        Picasso.get().load(R.drawable.background).into(image_bg);
    }

    /**
     * Fills the same views as setSeriesInfo, but takes the description from the TMDB overview and
     * shows the logo with the rating bar beside it. Name, year, added date, genre and director
     * still come from the local series.
     */
    private void setTmdbInfo(TMDBResponse tmdbResponse) {
        image_tmdb.setVisibility(View.VISIBLE);
        setEmptyTmdb(false);

        txt_name.setText(current_series.getName());
        txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy",  current_series.getYear()));
        String changeFormat = Function.formateDateFromstring("yyyy-MM-dd", "yyyy-MM-dd", current_series.getAdded());
        txt_added.setText(changeFormat);
        txt_genre.setText(getMovieCategoryName(current_series.getCategory_id()));
        txt_description.setText(tmdbResponse.getOverview());
        txt_director.setText(current_series.getDirector());

        // A non-zero TMDB average is halved, so 8.6 shows as 4.3; an average of exactly 0 falls
        // back to the local rate, parsed as in setSeriesInfo.
        if (tmdbResponse.getVote_average() != 0) {
            ratingBar.setRating((tmdbResponse.getVote_average()) / 2);
        } else {
            try {
                ratingBar.setRating((Float.parseFloat(current_series.getRate())) / 2);
            } catch (Exception e) {
                ratingBar.setRating(0);
            }
        }

        if (tmdbResponse.getBackdrop_path() != null && !tmdbResponse.getBackdrop_path().isEmpty()) {
            // TMDB gives only a path such as "/x.jpg", so it is appended to the w500 image base; a
            // null or empty path uses the bundled background.
            Picasso.get().load("https://image.tmdb.org/t/p/w500" + tmdbResponse.getBackdrop_path()).into(image_bg);
        } else {
            Picasso.get().load(R.drawable.background).into(image_bg);
        }
    }

    /**
     * Keeps the list in the field and hands the same list to the adapter; passing an empty list
     * clears the shown cast.
     */
    private void setCastAdapter(List<CastModel> castModels) {
        this.castModels = castModels;
        adapter.setMovieData(castModels, false);
    }

    /**
     * Looks up every view and routes focus and click events from the five buttons to this
     * activity's onFocusChange and onClick.
     */
    private void initView() {
        main_lay = findViewById(R.id.fullContainer);

        image_bg = findViewById(R.id.image_bg);
        txt_name = findViewById(R.id.txt_name);
        txt_year = findViewById(R.id.txt_year);
        txt_duration = findViewById(R.id.txt_duration);
        txt_genre = findViewById(R.id.txt_genre);
        txt_description = findViewById(R.id.txt_description);
        txt_added = findViewById(R.id.txt_added);
        txt_director = findViewById(R.id.txt_director);
        ratingBar = findViewById(R.id.rating_bar);

        ly_play = findViewById(R.id.ly_play);
        ly_fav = findViewById(R.id.ly_fav);
        ly_trailer = findViewById(R.id.ly_trailer);
        ly_lock = findViewById(R.id.ly_lock);
        ly_more = findViewById(R.id.ly_more);
        btn_play = findViewById(R.id.btn_play);
        btn_fav = findViewById(R.id.btn_fav);
        btn_trailer = findViewById(R.id.btn_trailer);
        btn_lock = findViewById(R.id.btn_lock);
        btn_more = findViewById(R.id.btn_more);
        btn_play.setOnFocusChangeListener(this);
        btn_fav.setOnFocusChangeListener(this);
        btn_trailer.setOnFocusChangeListener(this);
        btn_lock.setOnFocusChangeListener(this);
        btn_more.setOnFocusChangeListener(this);
        btn_play.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        btn_trailer.setOnClickListener(this);
        btn_lock.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        txt_play = findViewById(R.id.txt_play);
        txt_fav = findViewById(R.id.txt_fav);
        txt_trailer = findViewById(R.id.txt_trailer);
        txt_lock = findViewById(R.id.txt_lock);
        txt_more = findViewById(R.id.txt_more);

        //tmdb
        str_cast = findViewById(R.id.str_cast);
        image_tmdb = findViewById(R.id.image_tmdb);
        cast_list = findViewById(R.id.cast_list);
        progressBar = findViewById(R.id.progress_bar);
        //cast adapter
        adapter = new CastRecyclerAdapter(this, new ArrayList<>(), cast_list, (model, position, actionName) -> null);
        cast_list.setAdapter(adapter);
        cast_list.setLoop(false);
        // setLoop(false) stops the cast row wrapping around at its ends, and focus is kept on the
        // same item when the list is laid out again.
        cast_list.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener replace the remembered view. Clearing
        // the old view's selected state before setting the new one leaves at most one cast item
        // marked selected.
        final View[] previousSelectedView = {null};
        cast_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener(){
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                if(previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

        // In stalker-HTML mode the logo is hidden and the rating bar realigned before any TMDB
        // reply; a later successful TMDB reply shows the logo again through setTmdbInfo.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            image_tmdb.setVisibility(View.GONE);
            setEmptyTmdb(true);
        }
    }

    /**
     * Styles a button on focus: the focused one gets a selected drawable or a black tint with a
     * white label, and an unfocused one returns to its normal drawable or text_color tint.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.btn_play:
                if (hasFocus) {
                    btn_play.setImageResource(R.drawable.play_sel);
                    txt_play.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_play.setImageResource(R.drawable.play);
                    txt_play.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
            case R.id.btn_fav:
                if (hasFocus) {
                    btn_fav.setColorFilter(getResources().getColor(R.color.black));
                    txt_fav.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_fav.setColorFilter(getResources().getColor(R.color.text_color));
                    txt_fav.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
            case R.id.btn_trailer:
                if (hasFocus) {
                    btn_trailer.setColorFilter(getResources().getColor(R.color.black));
                    txt_trailer.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_trailer.setColorFilter(getResources().getColor(R.color.text_color));
                    txt_trailer.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
            // The lock icon has four variants, so is_lock picks between locked and unlocked in
            // both the focused and unfocused states.
            case R.id.btn_lock:
                if (hasFocus) {
                    if (is_lock) {
                        btn_lock.setImageResource(R.drawable.icon_lock_black);
                    } else {
                        btn_lock.setImageResource(R.drawable.icon_unlock_black);
                    }
                    txt_lock.setTextColor(getResources().getColor(R.color.white));
                } else {
                    if (is_lock) {
                        btn_lock.setImageResource(R.drawable.icon_lock);
                    } else {
                        btn_lock.setImageResource(R.drawable.icon_unlock);
                    }
                    txt_lock.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
            case R.id.btn_more:
                if (hasFocus) {
                    btn_more.setColorFilter(getResources().getColor(R.color.black));
                    txt_more.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_more.setColorFilter(getResources().getColor(R.color.text_color));
                    txt_more.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
            default:
                break;
        }
    }

    //send favorite on host server
    private void sendFavorite(String movie_id, String action) {
        String token =  sharedPreferenceHelper.getSharedPreferenceToken();
        // The cookie carries the stored MAC, a fixed "en" language and NewTVApp.time_zone.
        String Cookie = "mac="+ sharedPreferenceHelper.getSharedPreferenceMacAddress()+";stb_lang=en;timezone="+ NewTVApp.time_zone;
        String Referer;
        String url;
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            Referer = sharedPreferenceHelper.getSharedPreferenceHostUrl()+"/stalker_portal/c/index.html";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl()+"/stalker_portal/server/load.php?type=vod&action="+action+"&video_id="+movie_id+"&JsHttpRequest=1-xml";
        } else {
            Referer = sharedPreferenceHelper.getSharedPreferenceHostUrl()+"/c/";
            url = sharedPreferenceHelper.getSharedPreferenceHostUrl()+"/portal.php?type=vod&action="+action+"&video_id="+movie_id+"&JsHttpRequest=1-xml";
        }
        GetEpgData getEpgData= new GetEpgData(this);
        getEpgData.getEpgData(url, token, Referer, Cookie);
        // The reply is only logged; onClick has already changed the icon and the local store
        // without waiting for it.
        getEpgData.onGetEpgResultsData(mJsonresponse -> {
            if (mJsonresponse != null) {
                Log.e("token_response", mJsonresponse.toString());
            }
        });
    }

    //PinDlgFragment
    private void showPinDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String TAG = "fragment_lock";
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        // Create and show the dialog.
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(pin_code -> {
            // The entered PIN is compared case-insensitively with the stored one. A match
            // dismisses the dialog, clears is_lock, shows the unlocked icon and removes the series
            // from the local lock store. A mismatch only shows a toast and leaves the dialog open.
            if (pin_code.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                lockDlgFragment.dismiss();
                is_lock = false;
                btn_lock.setImageResource(R.drawable.icon_unlock);
                //remove seires from lock
                GetRealmModels.removeSeriesFromLock(StalkerSeriesInfoActivity.this, current_series, sharedPreferenceHelper.getSharedPreferenceUserId());
            } else {
                Toast.makeText(StalkerSeriesInfoActivity.this, getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(fm, TAG);
    }

    //MoreInfoDlgFragment
    private void showMoreInfoDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String TAG = "fragment_more";
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        // Create and show the dialog.
        moreInfoDlgFragment = MoreInfoDlgFragment.newInstance(
                txt_name.getText().toString(),
                txt_description.getText().toString(),
                txt_added.getText().toString(),
                txt_director.getText().toString()
        );
        moreInfoDlgFragment.show(fm, TAG);
    }

    /**
     * Opens the seasons screen with the ids, the name and the whole series serialized to JSON with
     * Gson.
     */
    private void goToSeason() {
        Intent intent = new Intent(this, SeasonActivity.class);
        intent.putExtra("series_id", series_id);
        intent.putExtra("tmdb_id", tmdb_id);
        intent.putExtra("category_id", category_id);
        intent.putExtra("series_name", current_series.getName());
        intent.putExtra("series_info", new Gson().toJson(current_series));
        // image_url is the raw TMDB backdrop path, not a full URL, and is added only after a
        // successful TMDB detail reply with a non-empty path.
        if (tmdbResponse != null &&
                tmdbResponse.getBackdrop_path() != null &&
                !tmdbResponse.getBackdrop_path().isEmpty()) {
            intent.putExtra("image_url", tmdbResponse.getBackdrop_path());
        }
        startActivity(intent);
    }

    //onClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                goToSeason();
                break;
            case R.id.btn_fav:
                // Series in the category matching Constants.xxx_vod_category_id cannot be
                // favourited; only a toast is shown and is_fav is left unchanged.
                if (category_id.equalsIgnoreCase(Constants.xxx_vod_category_id)) {
                    Toast.makeText(this, "You can not add this series to favorite.", Toast.LENGTH_SHORT).show();
                } else {
                    // Toggles local state first: the icon and the local favourite store change at
                    // once, and the portal call runs alongside them.
                    if (is_fav) {
                        is_fav = false;
                        sendFavorite(current_series.getId(), "del_fav");
                        btn_fav.setImageResource(R.drawable.live_fav);
                        //remove seires from favorite
                        GetRealmModels.removeFavSeriesModel(StalkerSeriesInfoActivity.this, current_series, sharedPreferenceHelper.getSharedPreferenceUserId());
                    } else {
                        is_fav = true;
                        sendFavorite(current_series.getId(), "set_fav");
                        btn_fav.setImageResource(R.drawable.live_fav_sel);
                        //add seires to favorite
                        GetRealmModels.addSeriesToFavorite(StalkerSeriesInfoActivity.this, current_series, sharedPreferenceHelper.getSharedPreferenceUserId());
                    }
                }
                break;
            case R.id.btn_lock:
                // Locking happens at once without a PIN. Unlocking goes through the PIN dialog,
                // and is_lock changes only when the correct PIN is entered there.
                if (is_lock) {
                    showPinDlgFragment();
                } else {
                    is_lock = true;
                    btn_lock.setImageResource(R.drawable.icon_lock);
                    //add seires to lock
                    GetRealmModels.addSeriesToLock(StalkerSeriesInfoActivity.this, current_series, sharedPreferenceHelper.getSharedPreferenceUserId());
                }
                break;
            case R.id.btn_more:
                showMoreInfoDlgFragment();
                break;
            case R.id.btn_trailer:
                // Plays only the first video's key; nothing happens while the list is null before
                // the reply, or when it is empty.
                if (tmdbVideoModels != null && tmdbVideoModels.size() > 0) {
                    Utils.watchYoutubeVideo(this, tmdbVideoModels.get(0).getKey());
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (btn_more.hasFocus()) {
                        return true;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
