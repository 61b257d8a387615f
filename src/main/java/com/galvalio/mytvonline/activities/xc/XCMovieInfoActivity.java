/*
 * Shows the details page for one video-on-demand movie on a TV-style screen, and offers play,
 * favourite, trailer, lock and more-info actions. onCreate picks the movie by its position in a
 * Realm list and then starts a chain of Retrofit calls. The chain is server VOD info, then an
 * optional movie-database lookup, then a cast lookup. Each callback fills the shared text, rating
 * and image views, and any failure falls back to a simpler fill method. Button clicks update the
 * shared is_fav and is_lock flags and save them through GetRealmModels and SharedPreferenceHelper.
 * Playback goes either to the in-app player activity or to an external player app, chosen by a
 * stored preference.
 */
package com.galvalio.mytvonline.activities.xc;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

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
import com.galvalio.mytvonline.models.MovieInfoResponse;
import com.galvalio.mytvonline.models.MovieModel;
import com.galvalio.mytvonline.models.TMDBResponse;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XCMovieInfoActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    ImageView image_bg, image_tmdb;
    LinearLayout ly_play, ly_fav, ly_trailer, ly_lock, ly_more;
    ImageButton btn_play, btn_fav, btn_trailer, btn_lock, btn_more;
    ProgressBar progressBar;
    TextView txt_play, txt_fav, txt_trailer, txt_lock, txt_more;

    LiveHorizontalGridView cast_list;
    CastRecyclerAdapter adapter;
    /**
     * Backs the cast row. setCastAdapter replaces this reference with each fetched list, so it
     * starts empty and stays empty if the lookup fails.
     */
    List<CastModel> castModels = new ArrayList<>();

    TextView txt_name, txt_year, txt_duration, str_cast, txt_genre, txt_description, txt_director, txt_added;
    MaterialRatingBar ratingBar;
    BlurView blurView;

    ConstraintLayout main_lay;

    /**
     * Movies of the current category in the stored sort order. movie_pos indexes into this list
     * everywhere in the class.
     */
    List<MovieModel> movieModels;
    List<CategoryModel> categoryModels;
    /**
     * Passed in by the launching screen and forwarded unchanged to the player activity, so that it
     * can rebuild the same list and position.
     */
    int movie_pos = 0, category_pos = 0;
    /**
     * category_id is compared against Constants.xxx_vod_category_id to block favourites and
     * history. vod_id is the stream id used both in the info request and in the external playback
     * URL.
     */
    String cont_url = "", category_id = "", vod_id = "";
    /**
     * Mirror the current movie's stored favourite and lock flags. They decide which icon each
     * button shows and are flipped on click.
     */
    boolean is_fav = false, is_lock = false;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Stays null until the first VOD info request succeeds. The trailer button and playMovie check
     * for null before using it.
     */
    MovieInfoResponse movieInfoResponse;
    LockDlgFragment lockDlgFragment;
    MoreInfoDlgFragment moreInfoDlgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcmovie_info);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        initView();

        // The extras are read only after initView, so the buttons already exist when the icons are
        // set below.
        category_pos = getIntent().getIntExtra("category_pos", 0);
        category_id = getIntent().getStringExtra("category_id");

        movie_pos = getIntent().getIntExtra("movie_pos", 0);

        categoryModels = NewTVApp.vod_categories_filter;
        // movie_pos must point into this list. It refers to the same movie the user picked only if
        // the caller used the same category and sort preference.
        movieModels = GetRealmModels.getMoviesFromRealm(this, category_id, "", sharedPreferenceHelper.getSharedPreferenceVodSort());

        // The initial icon state comes from the stored model, not from the server, so the buttons
        // are correct before any network reply arrives.
        is_fav = movieModels.get(movie_pos).isIs_favorite();
        is_lock = movieModels.get(movie_pos).isIs_locked();
        vod_id = movieModels.get(movie_pos).getStream_id();

        if (is_fav)
            btn_fav.setImageResource(R.drawable.live_fav_sel);
        else
            btn_fav.setImageResource(R.drawable.live_fav);

        if (is_lock) {
            btn_lock.setImageResource(R.drawable.icon_lock);
        } else {
            btn_lock.setImageResource(R.drawable.icon_unlock);
        }

        // Starts the asynchronous chain. Until a callback runs, the text views keep whatever the
        // layout declares.
        getMovieInfo();
    }

    /**
     * Requests the stream's details from the configured host with the stored credentials. A
     * non-empty database id leads to getTmdbInfo; otherwise the server data alone fills the page.
     */
    private void getMovieInfo() {
        RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                .get_vod_info(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(),
                vod_id).enqueue(new Callback<MovieInfoResponse>() {
            @Override
            public void onResponse(Call<MovieInfoResponse> call, Response<MovieInfoResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    movieInfoResponse = response.body();

                    // Any exception while choosing or filling, such as a missing info block that
                    // setMovieInfo dereferences, lands in setNoDescriptionData. The screen then
                    // shows at least the name and a background.
                    try {
                        if (movieInfoResponse.getInfo() != null && movieInfoResponse.getInfo().getTmdb_id() != null && !movieInfoResponse.getInfo().getTmdb_id().isEmpty()) {
                            getTmdbInfo(movieInfoResponse.getInfo().getTmdb_id());
                        } else {
                            setMovieInfo();
                        }
                    } catch (Exception e) {
                        setNoDescriptionData();
                    }
                } else {
                    // An HTTP error or an empty body gets the same minimal layout as a network
                    // failure.
                    setNoDescriptionData();
                }
            }

            @Override
            public void onFailure(Call<MovieInfoResponse> call, Throwable t) {
                setNoDescriptionData();
            }
        });
    }

    /**
     * Fetches movie details from the public movie-database API in the device language, using the
     * id from the server info as the path. Both success and failure then request the cast with the
     * same id, so the cast row loads in either case.
     */
    private void getTmdbInfo(String s) {
        String url = s + "?api_key=YOUR_TMDB_API_KEY&language=" + Utils.getLanguageCode(XCMovieInfoActivity.this);
        RetroClass.getAPIService("https://api.themoviedb.org/3/movie/").getRSS(url).enqueue(new Callback<TMDBResponse>() {
            @Override
            public void onResponse(@NonNull Call<TMDBResponse> call, @NonNull Response<TMDBResponse> response) {
                // The progress bar is hidden only on this path, once the database reply or failure
                // arrives.
                progressBar.setVisibility(View.GONE);

                if (response.body() != null && response.isSuccessful()) {
                    setTmdbInfo(response.body());
                } else {
                    // A failed lookup still has the server's VOD info, so the page falls back to
                    // that instead of the empty layout.
                    setMovieInfo();
                }

                getCastModels(s);
            }

            @Override
            public void onFailure(@NonNull Call<TMDBResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                setMovieInfo();
                getCastModels(s);
            }
        });
    }

    /**
     * Requests the credits for the same database id. On any failure it hides the cast label and
     * gives the adapter an empty list, so the row shows nothing.
     */
    private void getCastModels(String s) {

        String url = s + "/credits?api_key=YOUR_TMDB_API_KEY";
        RetroClass.getAPIService("https://api.themoviedb.org/3/movie/").getCastModels(url).enqueue(new Callback<CastResponse>() {
            @Override
            public void onResponse(@NonNull Call<CastResponse> call, @NonNull Response<CastResponse> response) {
                if (response.body() != null && response.isSuccessful()) {
                    setCastAdapter(response.body().getCast());
                } else {
                    str_cast.setVisibility(View.GONE);
                    setCastAdapter(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(@NonNull Call<CastResponse> call, @NonNull Throwable t) {
                str_cast.setVisibility(View.GONE);
                setCastAdapter(new ArrayList<>());
            }
        });
    }

    /**
     * Keeps the list in castModels and hands it to the adapter.
     */
    private void setCastAdapter(List<CastModel> cast) {
        castModels = cast;
        adapter.setMovieData(castModels, false);
    }

    /**
     * Mixes two sources. Trailer, genre and director come from the server's VOD info. Release
     * year, overview, rating, runtime and backdrop come from the database reply. Only called after
     * movieInfoResponse was set with a non-null info block.
     */
    private void setTmdbInfo(TMDBResponse tmdbResponse) {

        if (movieInfoResponse.getInfo().getYoutube_trailer() != null && !movieInfoResponse.getInfo().getYoutube_trailer().isEmpty()) {
            ly_trailer.setVisibility(View.VISIBLE);
        } else {
            ly_trailer.setVisibility(View.GONE);
        }
        image_tmdb.setVisibility(View.VISIBLE);
        // false moves the rating bar next to the database logo, which is made visible on the line
        // above.
        setEmptyTmdb(false);

        MovieModel movieModel = movieModels.get(movie_pos);

        txt_name.setText(movieModel.getName());

        // The two lines share one try. A release date that fails to parse also skips the added
        // date, which then keeps its previous text. For example, "2019-05-03" becomes "2019", and
        // added holds epoch text that is parsed as a long before formatting.
        try {
            txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy", tmdbResponse.getRelease_date()));
            txt_added.setText(Function.getDate(Long.parseLong(movieModel.getAdded()), "yyyy-MM-dd"));
        } catch (Exception e) {
        }
        txt_genre.setText(movieInfoResponse.getInfo().getGenre());
        txt_description.setText(tmdbResponse.getOverview());
        txt_director.setText(movieInfoResponse.getInfo().getDirector());

        // The database vote is on a 10-point scale and the bar on a 5-star scale, so 7.4 shows as
        // 3.7 stars. A vote of exactly 0 is treated as missing, and the server rating string is
        // halved the same way ("8" gives 4.0). Text that does not parse gives 0 stars.
        if (tmdbResponse.getVote_average() != 0.0) {
            ratingBar.setRating(tmdbResponse.getVote_average() / 2);
        } else {
            try {
                ratingBar.setRating(Float.parseFloat(movieModel.getRating()) / 2);
            } catch (Exception e) {
                ratingBar.setRating(0f);
            }
        }

        // A runtime of 0 leaves the duration view unchanged.
        if (tmdbResponse.getRuntime() != 0)
            txt_duration.setText(Utils.convertMovieMinuteToHour(tmdbResponse.getRuntime()));
        // The backdrop path from the reply is appended to a fixed image-size prefix. Without a
        // path the bundled background is shown.
        if (tmdbResponse.getBackdrop_path() != null && !tmdbResponse.getBackdrop_path().isEmpty()) {
            Picasso.get().load("https://image.tmdb.org/t/p/w500" + tmdbResponse.getBackdrop_path()).into(image_bg);
        } else {
            Picasso.get().load(R.drawable.background).into(image_bg);
        }
    }

    /**
     * Fills the page from the server's VOD info only. It is used when there is no database id or
     * when the database lookup fails. The cast label is always hidden here, but getTmdbInfo's
     * failure path still requests the cast afterwards.
     */
    private void setMovieInfo() {
        // Even when the database lookup failed, a present id keeps the logo shown and the rating
        // bar placed beside it.
        if (movieInfoResponse.getInfo().getTmdb_id() != null && !movieInfoResponse.getInfo().getTmdb_id().isEmpty()) {
            image_tmdb.setVisibility(View.VISIBLE);
            setEmptyTmdb(false);
        } else {
            image_tmdb.setVisibility(View.INVISIBLE);
            setEmptyTmdb(true);
        }

        if (movieInfoResponse.getInfo().getYoutube_trailer() != null && !movieInfoResponse.getInfo().getYoutube_trailer().isEmpty()) {
            ly_trailer.setVisibility(View.VISIBLE);
        } else {
            ly_trailer.setVisibility(View.GONE);
        }
        str_cast.setVisibility(View.GONE);

        MovieModel movieModel = movieModels.get(movie_pos);

        txt_name.setText(movieModel.getName());

        try {
            // Same shared try as in setTmdbInfo: a bad release date skips the added date too.
            txt_year.setText(Function.formateDateFromstring("yyyy-MM-dd", "yyyy", movieInfoResponse.getInfo().getReleasedate()));
            txt_added.setText(Function.getDate(Long.parseLong(movieModel.getAdded()), "yyyy-MM-dd"));
        } catch (Exception e) {
        }
        txt_genre.setText(movieInfoResponse.getInfo().getGenre());
        txt_description.setText(movieInfoResponse.getInfo().getDescription());
        txt_director.setText(movieInfoResponse.getInfo().getDirector());
        // Unlike setTmdbInfo, the duration text is taken as the server gives it, without
        // conversion.
        txt_duration.setText(movieInfoResponse.getInfo().getDuration());

        // The stored model rating is halved onto the 5-star bar; unparsable text gives 0.
        try {
            ratingBar.setRating(Float.parseFloat(movieModel.getRating()) / 2);
        } catch (Exception e) {
            ratingBar.setRating(0f);
        }

        // A large cover from the server fills the background directly. Only when it is missing
        // does the blurred path below run, with the stream icon or the bundled background behind
        // the blur.
        if (movieInfoResponse.getInfo().getCover_big() != null && !movieInfoResponse.getInfo().getCover_big().isEmpty()) {
            Picasso.get().load(movieInfoResponse.getInfo().getCover_big())
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background)
                    .into(image_bg);
        } else {
            final View decorView = getWindow().getDecorView();
            // ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
            final ViewGroup rootView = decorView.findViewById(android.R.id.content);
            // Set drawable to draw in the beginning of each blurred frame (Optional).
            // Can be used in case your layout has a lot of transparent space and your content
            // gets a too low alpha value after blur is applied.
            final Drawable windowBackground = decorView.getBackground();

            // Blurs what is drawn under the blur view from the content root, at radius 20, with a
            // half-black overlay, updating automatically as the content changes.
            blurView.setupWith(rootView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(this))
                    .setBlurRadius(20f)
                    .setBlurAutoUpdate(true)
                    .setOverlayColor(getResources().getColor(R.color.black_50))
                    .setHasFixedTransformationMatrix(true);


            if (movieModel.getStream_icon() != null && !movieModel.getStream_icon().isEmpty()) {
                Picasso.get().load(movieModel.getStream_icon())
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .into(image_bg);
            } else {
                Picasso.get().load(R.drawable.background)
                        .placeholder(R.drawable.background)
                        .error(R .drawable.background)
                        .into(image_bg);

            }
        }
    }

    /**
     * Minimal layout for when the server info is unavailable or filling it threw. It keeps only
     * the name from the stored model, clears the other texts, sets the rating to 0, and hides both
     * the database logo and the trailer action.
     */
    private void setNoDescriptionData() {

        image_tmdb.setVisibility(View.GONE);
        setEmptyTmdb(true);

        MovieModel movieModel = movieModels.get(movie_pos);

        txt_name.setText(movieModel.getName());
        txt_year.setText("");
        txt_added.setText("");
        txt_genre.setText("");
        txt_description.setText("");
        txt_director.setText("");
        txt_duration.setText("");
        ratingBar.setRating(0);

        final View decorView = getWindow().getDecorView();
        // ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);
        // Set drawable to draw in the beginning of each blurred frame (Optional).
        // Can be used in case your layout has a lot of transparent space and your content
        // gets a too low alpha value after blur is applied.
        final Drawable windowBackground = decorView.getBackground();

        // Same blur setup as in setMovieInfo, so the stream icon sits behind a darkened blur.
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setOverlayColor(getResources().getColor(R.color.black_50))
                .setHasFixedTransformationMatrix(true);

        if (movieModel.getStream_icon() != null && !movieModel.getStream_icon().isEmpty()) {
            Picasso.get().load(movieModel.getStream_icon())
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background)
                    .into(image_bg);
        } else {
            Picasso.get().load(R.drawable.background)
                    .placeholder(R.drawable.background)
                    .error(R .drawable.background)
                    .into(image_bg);

        }
        ly_trailer.setVisibility(View.GONE);
    }

    /**
     * Rewrites the rating bar's constraints in the main ConstraintLayout. true aligns its start
     * with the title's start. false places it 20 px to the right of the database logo and centres
     * it vertically by pinning top and bottom to the logo. clone copies the current constraints
     * first, so other views keep their placement when applyTo runs.
     */
    private void setEmptyTmdb(boolean b) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(main_lay);

        if (b) {
            constraintSet.connect(R.id.rating_bar, ConstraintSet.START, R.id.txt_name, ConstraintSet.START, 0);
        } else {
            constraintSet.connect(R.id.rating_bar, ConstraintSet.START, R.id.image_tmdb, ConstraintSet.END, 20);
            constraintSet.connect(R.id.rating_bar, ConstraintSet.TOP, R.id.image_tmdb, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.rating_bar, ConstraintSet.BOTTOM, R.id.image_tmdb, ConstraintSet.BOTTOM, 0);
        }

        constraintSet.applyTo(main_lay);
    }

    /**
     * Binds every view and wires this activity as click and focus listener for the five action
     * buttons. It must run before onCreate reads the model, because the icon setup there uses
     * btn_fav and btn_lock.
     */
    private void initView() {

        main_lay = findViewById(R.id.fullContainer);

        image_bg = findViewById(R.id.image_bg);
        image_tmdb = findViewById(R.id.image_tmdb);
        txt_name = findViewById(R.id.txt_name);
        txt_year = findViewById(R.id.txt_year);
        txt_duration = findViewById(R.id.txt_duration);
        txt_genre = findViewById(R.id.txt_genre);
        txt_description = findViewById(R.id.txt_description);
        txt_added = findViewById(R.id.txt_added);
        txt_director = findViewById(R.id.txt_director);
        str_cast = findViewById(R.id.str_cast);
        ratingBar = findViewById(R.id.rating_bar);
        blurView = findViewById(R.id.blur_view);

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

        image_tmdb = findViewById(R.id.image_tmdb);

        cast_list = findViewById(R.id.cast_list);
        progressBar = findViewById(R.id.progress_bar);

        // The item callback only returns null, so selecting a cast member triggers no action from
        // this screen.
        adapter = new CastRecyclerAdapter(this, new ArrayList<>(), cast_list, (item, position, setSelect) -> null);
        cast_list.setAdapter(adapter);

        cast_list.setLoop(false);
        cast_list.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener replace the remembered view, since
        // captured locals cannot be reassigned. Each new selection clears the previous item's
        // selected state before marking the new one.
        View[] previousSelectedView = {null};
        cast_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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

        // When the stored HTML flag is set, the logo is hidden at setup.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()) {
            image_tmdb.setVisibility(View.GONE);
        }
    }

    /**
     * An external position of 0 saves the info reply in preferences and opens the in-app player
     * with the same category and position extras. Any other value builds a direct stream URL of
     * the form host/movie/user/password/vod_id.extension, for example "<host>/movie/u/p/123.mkv".
     */
    private void playMovie() {
        int external_position = sharedPreferenceHelper.getSharedPreferenceExternalPosition();

        if (external_position == 0) {
            //call the Activity
            if (movieInfoResponse != null)
                sharedPreferenceHelper.setSharedPreferenceMovieInfo(movieInfoResponse);

            Intent mainIntent = new Intent(XCMovieInfoActivity.this, XCMoviePlayerActivity.class);
            mainIntent.putExtra("category_pos", category_pos);
            mainIntent.putExtra("category_id", category_id);
            mainIntent.putExtra("movie_pos", movie_pos);
            XCMovieInfoActivity.this.startActivity(mainIntent);

        } else {
            cont_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/movie/" +
                    sharedPreferenceHelper.getSharedPreferenceUsername() + "/" +
                    sharedPreferenceHelper.getSharedPreferencePassword() + "/" +
                    vod_id + "." + movieModels.get(movie_pos).getExtension();
            playMovieInExternalPlayer(cont_url, external_position);
        }
    }

    /**
     * 1 and 2 each select a specific installed player and fall back to an install prompt when its
     * package lookup returns null. Other values do nothing.
     */
    private void playMovieInExternalPlayer(String url, int external_position) {
        switch (external_position) {
            case 1:
                if (Utils.getVlcPackageInfo(this) != null) {
                    externalvlcplayer(url, movieModels.get(movie_pos).getName());
                } else {
                    showExternalPlayerDialog(external_position);
                }
                break;
            case 2:
                Utils.MXPackageInfo mxPackageInfo = Utils.getMXPackageInfo(this);
                if (mxPackageInfo != null) {
                    externalMXplayer(mxPackageInfo.packageName, mxPackageInfo.activityName, url);
                } else {
                    showExternalPlayerDialog(external_position);
                }
                break;
        }
    }

    /**
     * Opens the given package's activity with the stream as an HLS-typed view intent. If that
     * activity is not found, the exception is swallowed and nothing is shown.
     */
    private void externalMXplayer(String packageName, String activityName, String url) {
        try {
            String type = "application/x-mpegURL";
            Uri videoUri = Uri.parse(url);
            Intent mpIntent = new Intent(Intent.ACTION_VIEW);
            mpIntent.setPackage(packageName);
            mpIntent.setClassName(packageName, activityName);
            mpIntent.setDataAndType(videoUri, type);
            startActivity(mpIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void externalvlcplayer(String url, String title) {

        Uri uri = Uri.parse(url);

        Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
        vlcIntent.setPackage("org.videolan.vlc");
        vlcIntent.setDataAndTypeAndNormalize(uri, "video/*");
        vlcIntent.putExtra("title", title);
        vlcIntent.putExtra("from_start", true);
        vlcIntent.putExtra("position", 90000l);

        vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
        startActivity(vlcIntent);
    }

    /**
     * Not cancelable by back or outside touch, so the user must choose OK or Cancel. OK opens the
     * store page for the player matching the same position number that failed the lookup.
     */
    private void showExternalPlayerDialog(int external_position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.install_external_player);
        builder.setMessage(getString(R.string.want_istall_player))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, id) -> {

                    Intent contentIntent = null;
                    switch (external_position) {
                        case 1:
                            contentIntent = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc&hl=en_US"));
                            break;
                        case 2:
                            contentIntent = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad"));
                            break;
                    }
                    startActivity(contentIntent);
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens the parental PIN dialog only when no fragment tagged "fragment_lock" is attached. A
     * matching PIN, compared case-insensitively with the stored code, dismisses the dialog, sets
     * the unlocked icon and saves through setXCLockMovie. A wrong PIN shows a toast and keeps the
     * dialog open.
     */
    private void showPinDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_lock");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
            lockDlgFragment.setPinChangedListener(pin -> {
                if (pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                    lockDlgFragment.dismiss();

                    is_lock = false;
                    btn_lock.setImageResource(R.drawable.icon_unlock);

                    // Save lock movie to sharedpreference
                    GetRealmModels.setXCLockMovie(this, movieModels.get(movie_pos));
                    // The preference copy is rebuilt from Realm's current lock names after each
                    // change, so both stores describe the same set.
                    sharedPreferenceHelper.setSharedPreferenceLockMovies(GetRealmModels.getLockXCMovieNames(this));

                } else {
                    Toast.makeText(this, getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
                }
            });
            lockDlgFragment.show(fm, "fragment_lock");
        }
    }

    /**
     * Passes the texts currently shown on screen, so the dialog reflects whichever fill method ran
     * last. It is skipped while a fragment tagged "fragment_more" is attached.
     */
    private void showMoreInfoDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_more");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            moreInfoDlgFragment = MoreInfoDlgFragment.newInstance(txt_name.getText().toString(), 
                    txt_description.getText().toString(), txt_added.getText().toString(), txt_director.getText().toString());
            moreInfoDlgFragment.show(fm, "fragment_more");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                // History is recorded only outside the restricted category and only for movies not
                // stored as locked. Playback starts in every case.
                if (!category_id.equalsIgnoreCase(Constants.xxx_vod_category_id)) {
                    if (!movieModels.get(movie_pos).isIs_locked()) {
                        GetRealmModels.setHistoryXCMovie(this, movieModels.get(movie_pos));
                        sharedPreferenceHelper.setSharedPreferenceHistoryMovies(GetRealmModels.getHistoryXCMovieNames(this));
                    }
                }

                playMovie();
                break;
            case R.id.btn_fav:
                // Favourites are refused for the restricted category. Otherwise the flag and icon
                // are flipped, and the same movie is passed to setFavoriteXCMovie before the
                // preference list is rebuilt from Realm.
                if (category_id.equalsIgnoreCase(Constants.xxx_vod_category_id)) {
                    Toast.makeText(this, "You can not add this movie to favorite.", Toast.LENGTH_SHORT).show();
                } else {
                    if (is_fav) {
                        is_fav = false;
                        btn_fav.setImageResource(R.drawable.live_fav);
                    } else {
                        is_fav = true;
                        btn_fav.setImageResource(R.drawable.live_fav_sel);
                    }

                    // Save favorite movies to sharedpreference
                    GetRealmModels.setFavoriteXCMovie(this, movieModels.get(movie_pos));
                    sharedPreferenceHelper.setSharedPreferenceFavoriteMovies(GetRealmModels.getFavoriteXCMovieNames(this));
                }
                break;
            case R.id.btn_more:
                showMoreInfoDlgFragment();
                break;
            case R.id.btn_trailer:
                // Checks each step down to a non-empty trailer id, because the info reply may be
                // missing or partial when the button is pressed.
                if (movieInfoResponse != null && movieInfoResponse.getInfo() != null && movieInfoResponse.getInfo().getYoutube_trailer() != null && !movieInfoResponse.getInfo().getYoutube_trailer().isEmpty()) {
                    Utils.watchYoutubeVideo(this, movieInfoResponse.getInfo().getYoutube_trailer());
                }
                break;
            case R.id.btn_lock:
                // Locking needs no PIN, while unlocking goes through showPinDlgFragment. Both
                // directions save with the same setXCLockMovie call.
                if (is_lock) {
                    showPinDlgFragment();
                } else {
                    is_lock = true;
                    btn_lock.setImageResource(R.drawable.icon_lock);

                    // Save lock movie to sharedpreference
                    GetRealmModels.setXCLockMovie(this, movieModels.get(movie_pos));
                    sharedPreferenceHelper.setSharedPreferenceLockMovies(GetRealmModels.getLockXCMovieNames(this));
                }
                break;
        }
    }

    /**
     * Focus styling for the TV remote. The play button swaps between two drawables, the lock
     * button picks a black or normal variant according to is_lock, and the others are tinted with
     * a colour filter. Every label turns white when focused and back to text_color when not.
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
            case R.id.btn_more:
                if (hasFocus) {
                    btn_more.setColorFilter(getResources().getColor(R.color.black));
                    txt_more.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn_more.setColorFilter(getResources().getColor(R.color.text_color));
                    txt_more.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
            case R.id.btn_lock:
                if (hasFocus) {
                    if (is_lock)
                        btn_lock.setImageResource(R.drawable.icon_lock_black);
                    else
                        btn_lock.setImageResource(R.drawable.icon_unlock_black);

                    txt_lock.setTextColor(getResources().getColor(R.color.white));
                } else {
                    if (is_lock)
                        btn_lock.setImageResource(R.drawable.icon_lock);
                    else
                        btn_lock.setImageResource(R.drawable.icon_unlock);

                    txt_lock.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
        }
    }

    /**
     * Consumes the right d-pad key while the more button has focus, so focus cannot move right
     * from that button. Every other key goes through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (btn_more.hasFocus()) {
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
