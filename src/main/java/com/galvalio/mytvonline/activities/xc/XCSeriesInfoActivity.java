/*
 * Shows the details of one series, picked by name, and offers play, favorite, trailer, parental
 * lock and more-info actions. onCreate loads the series record through GetRealmModels, fills the
 * views from it, then sends a Volley GET to the stored host's player_api.php, whose reply supplies
 * the backdrop URL for the background image. Favorite and lock toggles are written back through
 * GetRealmModels, and the full name lists it returns are then copied into SharedPreferenceHelper.
 * Play opens XCSeasonActivity with the series name and whatever backdrop URL has arrived by then.
 */
package com.galvalio.mytvonline.activities.xc;

import android.content.Intent;
import android.os.Bundle;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.LockDlgFragment;
import com.galvalio.mytvonline.dialogfragment.MoreInfoDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.SeriesModel;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

/**
 * The activity is itself the click and focus listener for the five action buttons, and both
 * callbacks dispatch with a switch on the view id.
 */
public class XCSeriesInfoActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    ConstraintLayout main_lay;
    ImageView image_bg, image_tmdb;
    TextView txt_name, txt_year, txt_duration, txt_genre, txt_description, txt_added, txt_director, str_cast;
    TextView txt_play, txt_fav, txt_trailer, txt_lock, txt_more;
    MaterialRatingBar ratingBar;
    LinearLayout ly_play, ly_fav, ly_trailer, ly_lock, ly_more;
    ImageButton btn_play, btn_fav, btn_trailer, btn_lock, btn_more;

    /**
     * category_id comes from the launching intent and is only used to block favoriting for one
     * category. series_background stays empty until the network reply fills it, so it may still be
     * empty when play is pressed.
     */
    String category_id = "", series_id = "", series_background = "";
    /**
     * These hold in-memory copies of the stored flags. onFocusChange reads is_lock to choose the
     * lock icon, so the flag must be updated whenever the icon is changed.
     */
    boolean is_fav = false, is_lock = false;
    LockDlgFragment lockDlgFragment;
    MoreInfoDlgFragment moreInfoDlgFragment;

    ProgressBar progressBar;

    SharedPreferenceHelper sharedPreferenceHelper;
    SeriesModel current_series;
    /**
     * The queue is created in getSeriesBackground and stopped in onDestroy. It stays null if
     * onCreate never reached that call, which is why the stop is null-checked.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcseries_info);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(XCSeriesInfoActivity.this);

        // The views must be bound before the lines below set icons and visibility on them.
        initView();

        // The record is looked up by the series_name extra, and its series id is read from the
        // record rather than from the intent.
        current_series = GetRealmModels.getSeriesByName(XCSeriesInfoActivity.this, getIntent().getStringExtra("series_name"));
        series_id = current_series.getSeries_id();
        category_id = getIntent().getStringExtra("category_id");
        is_fav = current_series.isIs_favorite();
        is_lock = current_series.isIs_lock();
        if (is_fav) {
            btn_fav.setImageResource(R.drawable.live_fav_sel);
        } else {
            btn_fav.setImageResource(R.drawable.live_fav);
        }

        if (is_lock) {
            btn_lock.setImageResource(R.drawable.icon_lock);
        } else {
            btn_lock.setImageResource(R.drawable.icon_unlock);
        }

        // The trailer row is hidden when the series has no youtube value. onClick repeats the same
        // check before opening the video.
        if (current_series.getYoutube() == null || current_series.getYoutube().isEmpty()) {
            ly_trailer.setVisibility(View.GONE);
        } else {
            ly_trailer.setVisibility(View.VISIBLE);
        }

        // Local details appear at once, while the backdrop request runs asynchronously and only
        // swaps the background image later.
        setSeriesInfo();
        getSeriesBackground();


        // Play gets the initial focus for remote or D-pad navigation. Taking focus fires
        // onFocusChange, which draws the selected play icon and white label.
        btn_play.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    /**
     * Re-anchors the rating bar inside main_lay. With _flag true, its start lines up with the name
     * text. With false, it sits 20 px right of image_tmdb and is centred on it vertically, because
     * both its top and bottom are tied to the logo.
     */
    private void setEmptyTmdb(boolean _flag) {
        ConstraintSet set = new ConstraintSet();
        // Cloning copies the layout's current constraints, so applying the set changes only the
        // rating bar connections.
        set.clone(main_lay);
        if (_flag) {
            set.connect(R.id.rating_bar, ConstraintSet.START, R.id.txt_name, ConstraintSet.START, 0);
        } else {
            set.connect(R.id.rating_bar, ConstraintSet.START, R.id.image_tmdb, ConstraintSet.END, 20);
            set.connect(R.id.rating_bar, ConstraintSet.TOP, R.id.image_tmdb, ConstraintSet.TOP, 0);
            set.connect(R.id.rating_bar, ConstraintSet.BOTTOM, R.id.image_tmdb, ConstraintSet.BOTTOM, 0);
        }
        set.applyTo(main_lay);
    }

    /**
     * Scans NewTVApp.series_categories_filter in order and returns the name of the first category
     * whose id matches case-insensitively. It returns an empty string when nothing matches, so the
     * genre view is cleared. setSeriesInfo passes the series genre value in as the id.
     */
    private String getMovieCategoryName(String category_id) {
        for (CategoryModel model : NewTVApp.series_categories_filter) {
            if (model.getId().equalsIgnoreCase(category_id)) {
                return model.getName();
            }
        }

        return "";
    }

    private void setSeriesInfo() {
        // The TMDB logo is always hidden on this screen, so the rating bar is aligned with the
        // name text.
        image_tmdb.setVisibility(View.GONE);
        setEmptyTmdb(true);
        txt_name.setText(current_series.getName());
        // Both dates share one try. If the release date fails, the added date is skipped too and
        // both views keep their layout text. If only last_modified is not numeric, Long.parseLong
        // throws after the year is already set.
        try {
            txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy", current_series.getReleaseDate()));
            txt_added.setText(Function.getDate(Long.parseLong(current_series.getLast_modified()), "yyyy-MM-dd"));

        } catch (Exception e) {

        }
        txt_genre.setText(getMovieCategoryName(current_series.getGenre()));
        txt_description.setText(current_series.getPlot());
        txt_director.setText(current_series.getDirector());

        try {
            // The stored rating is halved before display, so 7.6 shows as 3.8 stars. Any exception
            // leaves the bar at zero.
            ratingBar.setRating(current_series.getRating() / 2.0f);
        } catch (Exception e) {
            ratingBar.setRating(0.0f);
        }

    }

    /**
     * Builds the get_series_info URL from the stored host, username, password and this series id,
     * then queues a GET. The success and error paths both end in setSeriesBackgroundImage.
     */
    private void getSeriesBackground() {
        queue = Volley.newRequestQueue(XCSeriesInfoActivity.this);
        String _url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/player_api.php?action=get_series_info&username=" + sharedPreferenceHelper.getSharedPreferenceUsername() + "&password=" + sharedPreferenceHelper.getSharedPreferencePassword() + "&series_id=" + current_series.getSeries_id();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, _url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // If the reply has no info object, or info has no backdrop_path,
                    // series_background keeps its current value, which is empty unless set
                    // earlier.
                    if (obj.has("info")) {
                        JSONObject info = obj.getJSONObject("info");
                        if (info.has("backdrop_path")) {
                            try {
                                // Only the first backdrop URL is used. An empty array, or a value
                                // that is not an array, throws here and resets the URL to empty.
                                series_background = info.getJSONArray("backdrop_path").getString(0);
                            } catch (Exception e) {
                                series_background = "";
                            }

                        }

                    }

                } catch (Exception e) {
                    // Reaching here means the body was not valid JSON or info was not an object,
                    // and the default background is used.
                    series_background = "";
                }

                // Volley delivers listener callbacks on the main thread, so the ImageView can be
                // updated directly here.
                setSeriesBackgroundImage();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                series_background = "";
                setSeriesBackgroundImage();
            }
        });

        queue.add(stringRequest);
    }

    private void setSeriesBackgroundImage() {
        // With no URL, the bundled background drawable is loaded. Otherwise the remote image loads
        // with that same drawable as the placeholder while loading and as the fallback on failure,
        // so the screen never shows an empty background.
        if (series_background == null || series_background.isEmpty()) {
            Picasso.get().load(R.drawable.background)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background).into(image_bg);
        } else {
            Picasso.get().load(series_background)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background).into(image_bg);
        }
    }

    /**
     * Gives the focused button and its label the highlighted look and restores the normal look on
     * focus loss. Play and lock swap drawables, while the other buttons are tinted with a color
     * filter.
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
            // The lock icon has four variants, chosen by focus and is_lock together. Changing
            // is_lock therefore needs a separate icon update, which onClick and the PIN callback
            // perform.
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
        }
    }

    /**
     * Shows the PIN dialog that is needed to unlock. If a fragment tagged fragment_lock already
     * exists, the method returns without showing a second dialog.
     */
    private void showPinDlgFragment() {
        FragmentManager ft = getSupportFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        Fragment prev = ft.findFragmentByTag("fragment_lock");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);

            return;

        }

        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(new LockDlgFragment.PinChangedListener() {
            @Override
            public void onPinChanged(String pinCode) {

                // The entered PIN is compared case-insensitively with the stored one. On a match,
                // the dialog closes, the series is unlocked in storage, and the stored list of
                // locked names is rebuilt from GetRealmModels. A wrong PIN only shows a toast and
                // leaves the dialog open for another try.
                if (pinCode.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                    lockDlgFragment.dismiss();

                    is_lock = false;
                    btn_lock.setImageResource(R.drawable.icon_unlock);
                    GetRealmModels.setLockXCSeries(XCSeriesInfoActivity.this, current_series.getName(), is_lock);
                    sharedPreferenceHelper.setSharedPreferenceLockSeries(GetRealmModels.getLockXCSeriesNames(XCSeriesInfoActivity.this));

                } else {
                    Toast.makeText(XCSeriesInfoActivity.this, getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
                }
            }

        });
        lockDlgFragment.show(ft, "fragment_lock");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                goToSeasonActivity();
                break;
            case R.id.btn_fav:
                // Series opened from the category Constants.xxx_vod_category_id cannot be
                // favorited. The break leaves the switch before any flag, icon or storage change.
                if (category_id.equalsIgnoreCase(Constants.xxx_vod_category_id)) {
                    Toast.makeText(XCSeriesInfoActivity.this, "You can not add this series to favorite.", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Flips the flag and the icon together, so the icon always shows the state that is
                // about to be saved.
                if (is_fav) {
                    is_fav = false;
                    btn_fav.setImageResource(R.drawable.live_fav);
                } else {
                    is_fav = true;
                    btn_fav.setImageResource(R.drawable.live_fav_sel);
                }

                // The series is saved first, and the favorite-name list is read back afterwards.
                // That order makes the copy kept in preferences include this change.
                GetRealmModels.setFavoriteXCSeries(XCSeriesInfoActivity.this, current_series.getName(), is_fav);
                sharedPreferenceHelper.setSharedPreferenceFavoriteSeries(GetRealmModels.getFavoriteXCSeriesNames(XCSeriesInfoActivity.this));

                break;
            case R.id.btn_trailer:
                if (current_series.getYoutube() != null && !current_series.getYoutube().isEmpty()) {
                    Utils.watchYoutubeVideo(XCSeriesInfoActivity.this, current_series.getYoutube());
                }
                break;
            case R.id.btn_lock:
                // Unlocking needs the PIN, and is_lock is cleared only in the dialog callback.
                // Locking happens at once, with no PIN.
                if (is_lock) {
                    showPinDlgFragment();
                } else {
                    is_lock = true;
                    btn_lock.setImageResource(R.drawable.icon_lock);
                    GetRealmModels.setLockXCSeries(XCSeriesInfoActivity.this, current_series.getName(), true);
                    sharedPreferenceHelper.setSharedPreferenceLockSeries(GetRealmModels.getLockXCSeriesNames(XCSeriesInfoActivity.this));
                }
                break;

            case R.id.btn_more:
                showMoreInfoDlgFragment();
                break;
        }
    }

    /**
     * Passes the texts currently shown on screen rather than model fields, so the dialog shows
     * exactly what setSeriesInfo managed to fill. The same tag check as the PIN dialog stops a
     * second copy from opening.
     */
    private void showMoreInfoDlgFragment() {

        FragmentManager ft = getSupportFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        Fragment prev = ft.findFragmentByTag("fragment_more");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);

            return;

        }

        moreInfoDlgFragment = MoreInfoDlgFragment.newInstance(txt_name.getText().toString(), txt_description.getText().toString(), txt_added.getText().toString(), txt_director.getText().toString());
        moreInfoDlgFragment.show(ft, "fragment_more");
    }

    /**
     * The next screen receives the series name for its own lookup and the backdrop URL. The URL is
     * empty if the background request has not finished yet or found nothing.
     */
    private void goToSeasonActivity() {
        Intent intent = new Intent(XCSeriesInfoActivity.this, XCSeasonActivity.class);
        intent.putExtra("series_name", current_series.getName());
        intent.putExtra("image_url", series_background);
        startActivity(intent);
    }
    /**
     * Binds every view by id and registers this activity as the focus and click listener on the
     * five buttons. It must run before onCreate touches any view.
     */
    private void initView() {
        main_lay = (ConstraintLayout) findViewById(R.id.fullContainer);
        image_bg = (ImageView) findViewById(R.id.image_bg);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_year = (TextView) findViewById(R.id.txt_year);
        txt_duration = (TextView) findViewById(R.id.txt_duration);
        txt_genre = (TextView) findViewById(R.id.txt_genre);
        txt_description = (TextView) findViewById(R.id.txt_description);
        txt_added = (TextView) findViewById(R.id.txt_added);
        txt_director = (TextView) findViewById(R.id.txt_director);
        ratingBar = (MaterialRatingBar) findViewById(R.id.rating_bar);
        ly_play = (LinearLayout) findViewById(R.id.ly_play);
        ly_fav = (LinearLayout) findViewById(R.id.ly_fav);
        ly_trailer = (LinearLayout) findViewById(R.id.ly_trailer);
        ly_lock = (LinearLayout) findViewById(R.id.ly_lock);
        ly_more = (LinearLayout) findViewById(R.id.ly_more);
        btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_fav = (ImageButton) findViewById(R.id.btn_fav);
        btn_trailer = (ImageButton) findViewById(R.id.btn_trailer);
        btn_lock = (ImageButton) findViewById(R.id.btn_lock);
        btn_more = (ImageButton) findViewById(R.id.btn_more);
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

        txt_play = (TextView) findViewById(R.id.txt_play);
        txt_fav = (TextView) findViewById(R.id.txt_fav);
        txt_trailer = (TextView) findViewById(R.id.txt_trailer);
        txt_lock = (TextView) findViewById(R.id.txt_lock);
        txt_more = (TextView) findViewById(R.id.txt_more);

        str_cast = (TextView) findViewById(R.id.str_cast);

        image_tmdb = (ImageView) findViewById(R.id.image_tmdb);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

}
