/*
 * Logs into an IPTV portal and fills the Realm database and shared preferences with categories,
 * channels, streams and expiry data, reporting through three empty overridable hooks. mac_login
 * runs a token, profile, genre, channel and account chain; goToPlayList runs an authentication,
 * category and stream chain with username and password; checkActivateDevice only checks token,
 * profile and account. Steps are asynchronous Retrofit calls whose callbacks start the next step,
 * so the order is set inside the callbacks and not by the caller. Steps of the MAC chains have
 * Html twins, used once the plain token request fails or returns no token. The is_stop flag halts
 * a chain and the shared onFailed_count caps retries.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.Channel;
import com.galvalio.mytvonline.models.ChannelResponse;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGModel;
import com.galvalio.mytvonline.models.GenreModel;
import com.galvalio.mytvonline.models.GenreModelResponse;
import com.galvalio.mytvonline.models.LoginResponse;
import com.galvalio.mytvonline.models.MovieModel;
import com.galvalio.mytvonline.models.PlayListModel;
import com.galvalio.mytvonline.models.PositionModel;
import com.galvalio.mytvonline.models.ProfileResponse;
import com.galvalio.mytvonline.models.SeriesModel;
import com.galvalio.mytvonline.models.StalkerAccountResponse;
import com.galvalio.mytvonline.models.StalkerMiddleAccountResponse;
import com.galvalio.mytvonline.models.TokenInfoResponse;
import com.galvalio.mytvonline.remote.RetroClass;
import com.galvalio.mytvonline.services.EpgDownloadService;
import com.galvalio.mytvonline.services.StalkerEpgDownloadService;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses learn how a chain ended through doNextTask, doCheckActivate and sendProgress, which
 * are empty here. The MAC and login chains read the host URL from sharedPreferenceHelper on every
 * request, so it has to be stored before mac_login or goToPlayList is called. Only
 * checkActivateDevice takes its portal as an argument instead.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set to true when the user id passed to mac_login or goToPlayList differs from the stored
     * one. While it is true, the channel, VOD and series steps download again even when today's
     * data is already cached. Nothing in this class sets it back to false, so it stays true for
     * the life of the activity.
     */
    private boolean is_edit = false;
    /**
     * Set only through stopLoadingData. Callbacks check it before starting the next step, so
     * setting it to true ends a chain once the request in flight answers. It does not cancel that
     * request, and a stopped chain calls none of the hooks.
     */
    private boolean is_stop = false;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Each request kind keeps its last Call in a field, and a new request cancels the previous one
     * of the same kind before it is enqueued. That keeps one call of each kind in flight across
     * retries and repeated entry-point calls. The Html fields serve the /stalker_portal/ chain;
     * the fields without Html serve the /c/ chain.
     */
    Call<TokenInfoResponse> tokenInfoResponseCallHtml;
    Call<ProfileResponse> profileResponseCallHtml;
    Call<GenreModelResponse> LiveGenreModelResponseCallHtml;
    Call<ChannelResponse> channelResponseCallHtml;
    Call<GenreModelResponse> vodGenreModelResponseCallHtml;
    Call<GenreModelResponse> seriesGenreModelResponseCallHtml;
    Call<StalkerMiddleAccountResponse> accountResponseCallHtml;
    /**
     * The activation check reuses these same fields, so starting it cancels a login-chain request
     * of the same kind that is still running, and the reverse.
     */
    Call<TokenInfoResponse> tokenInfoResponseCall;
    Call<ProfileResponse> profileResponseCall;
    Call<GenreModelResponse> LiveGenreModelResponseCall;
    Call<ChannelResponse> channelResponseCall;
    Call<GenreModelResponse> vodGenreModelResponseCall;
    Call<GenreModelResponse> seriesGenreModelResponseCall;
    Call<StalkerAccountResponse> accountResponseCall;
    /**
     * Key under which the last playlist date is stored and compared in the same-day cache checks.
     * In this class it is assigned only by mac_login.
     */
    private String user_id;
    Realm realm;
    /**
     * Formats today's date as yyyy-MM-dd. Comparing that string with the stored last playlist date
     * or last EPG date decides whether cached rows from the same calendar day are reused. A second
     * run on the same day therefore skips a download when the table is not empty and is_edit is
     * false.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Referer value built by the token step: the host plus /c/ for the plain chain, or the host
     * plus /stalker_portal/c/index.html for the Html chain. Every later step of the same chain
     * sends it again, so the token step must run first.
     */
    private String refer;
    Call<ChannelResponse> adultChannelResponseCallHtml;
    Call<ChannelResponse> adultChannelResponseCall;
    /**
     * Retry counter shared by every step of every chain. Most steps reset it to zero when a
     * response arrives, which gives the next step a fresh budget. For example, two failed profile
     * attempts followed by a success leave 0 for the live genre step.
     */
    int onFailed_count = 0;
    /**
     * Total channel count reported by the most recent adult-channel page. It is used only to work
     * out how many pages to request.
     */
    int total_items = 0;
    /**
     * Credentials for the goToPlayList chain. Every category and stream request of that chain
     * sends them as its two arguments.
     */
    private String user, password;
    /**
     * Cookie value of the form mac=...;stb_lang=en;timezone=..., built by the token step and sent
     * unchanged by every later step of the MAC chains.
     */
    private String cookie;
    /**
     * Calls of the username/password chain. Like the fields above, each is cancelled before it is
     * replaced.
     */
    Call<LoginResponse> configurationResponse;
    Call<List<CategoryModel>> seriesCategoryResponse;
    Call<List<CategoryModel>> vodCategoryResponse;
    /**
     * Live streams of the login chain are parsed straight into EPGChannel rows. The MAC chain
     * instead maps Channel objects field by field.
     */
    Call<List<EPGChannel>> liveStreamResponse;
    Call<List<MovieModel>> vodStreamResponse;
    Call<List<SeriesModel>> seriesStreamResponse;
    /**
     * Playlist entry loaded in onCreate. The account and authentication steps write the expiry
     * date onto it inside a Realm transaction, and GetRealmModels.saveToFile runs afterwards, so
     * it must be non-null before those steps run.
     */
    private PlayListModel current_model;
    Call<List<CategoryModel>> liveCategoryResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm.init has to run before the configuration is built. The configuration is also set
        // as the default, so code that asks Realm for its default instance opens the same
        // NewTV.realm file.
        Realm.init(this);
        // deleteRealmIfMigrationNeeded drops the whole file when the schema no longer matches
        // instead of migrating it, so cached channels, movies, series and EPG are lost and
        // downloaded again. allowWritesOnUiThread is needed because the transactions in this class
        // run inside Retrofit callbacks, which Retrofit delivers on the Android main thread.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("NewTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
        // Every step uses this one instance. RealmResults queried from it are live, so the size
        // checks in later steps see the current table contents.
        realm = Realm.getInstance(config);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // Loaded once here. Any change of playlist after this point is not seen by the expiry
        // writes later in the chains.
        current_model = GetRealmModels.getLastPlayListModel(this);
    }

    /**
     * Only stores the flag: it neither cancels calls nor calls a hook. Passing false again lets a
     * later entry-point call run its steps.
     */
    public void stopLoadingData(boolean is_stop) {
        this.is_stop = is_stop;
    }

    //mac login
    public void mac_login(String user_id, String mac_address) {
        this.user_id = user_id;
        // The user id comparison ignores case. When the id differs, all cached EPGChannel rows are
        // deleted and is_edit is set, so later steps download fresh channels. The new id is then
        // stored, so a later login with the same id keeps the cache.
        if (!sharedPreferenceHelper.getSharedPreferenceUserId().equalsIgnoreCase(this.user_id)) {
            is_edit = true;
            realm.executeTransaction(realm -> {
                RealmResults<EPGChannel> epgfavor = realm.where(EPGChannel.class).findAll();
                epgfavor.deleteAllFromRealm();
            });
            sharedPreferenceHelper.setSharedPreferenceUserId(this.user_id);
        }
        // The token step sends no progress. The first value a subclass receives from this chain is
        // 10, sent by the profile step.
        if (!is_stop)
            getToken(mac_address);
    }

    // <token info>
    private void getToken(String mac_address) {
        // The plain chain sends the host plus /c/ as Referer. For example, a stored host H gives
        // H/c/, and every later plain step of this chain reuses that value.
        refer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
        cookie = "mac=" + mac_address + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        try {
            // The previous token call is cancelled so that retries or a second mac_login leave
            // only one token request in flight.
            if (tokenInfoResponseCall != null) tokenInfoResponseCall.cancel();
            tokenInfoResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_token_info(refer, cookie);
            tokenInfoResponseCall.enqueue(new Callback<TokenInfoResponse>() {
                @Override
                public void onResponse(Call<TokenInfoResponse> call, Response<TokenInfoResponse> response) {
                    // A token counts only when the body, its token model and the token string are
                    // all non-null. The isEmpty test applies to the body's toString, not to the
                    // token itself.
                    if (response.body() != null && response.body().getTokenModel() != null && response.body().getTokenModel().getToken() != null && !response.body().toString().isEmpty()) {
                        // Success on this path stores false for the Html flag in preferences,
                        // marking that this portal answered on /c/.
                        sharedPreferenceHelper.setSharedPReferenceIsStalkerHtml(false);
                        onFailed_count = 0;
                        if (!is_stop)
                            getProfile(response.body().getTokenModel().getToken());
                    } else {
                        // A response that carries no token switches straight to the Html path
                        // without any retry.
                        if (!is_stop)
                            getTokenHtml(mac_address);
                    }
                }

                @Override
                public void onFailure(Call<TokenInfoResponse> call, Throwable t) {
                    if (!is_stop) {
                        // Network failures are retried. Starting from a counter of 0, the plain
                        // token request is sent at most four times: the first try plus three
                        // retries at counts 1, 2 and 3. The Html path is tried next.
                        if (onFailed_count < 3) {
                            onFailed_count++;
                            getToken(mac_address);
                            Log.e("failed", String.valueOf(onFailed_count));
                        } else
                            getTokenHtml(mac_address);
                    }
                }
            });

        } catch (Exception e) {
            // An exception while building or enqueueing the call is handled like a network failure
            // and uses the same retry budget.
            if (!is_stop) {
                if (onFailed_count < 3) {
                    onFailed_count++;
                    getToken(mac_address);
                } else
                    getTokenHtml(mac_address);
            }
        }
    }

    private void getTokenHtml(String mac_address) {
        // The Html variant overwrites refer with the /stalker_portal/c/index.html form, and every
        // later Html step sends this value.
        refer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
        cookie = "mac=" + mac_address + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        try {
            if (tokenInfoResponseCallHtml != null) tokenInfoResponseCallHtml.cancel();
            tokenInfoResponseCallHtml = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_token_info_html(refer, cookie);
            tokenInfoResponseCallHtml.enqueue(new Callback<TokenInfoResponse>() {
                @Override
                public void onResponse(Call<TokenInfoResponse> call, Response<TokenInfoResponse> response) {
                    if (response.body() != null && response.body().getTokenModel() != null && response.body().getTokenModel().getToken() != null && !response.body().toString().isEmpty()) {
                        // Success on this path stores true for the Html flag, so the rest of the
                        // chain uses the Html endpoints.
                        sharedPreferenceHelper.setSharedPReferenceIsStalkerHtml(true);
                        if (!is_stop)
                            getProfileHtml(response.body().getTokenModel().getToken());
                    } else {
                        // Without a token from either path, the chain ends with doNextTask(false).
                        if (!is_stop)
                            doNextTask(false);
                    }
                }

                @Override
                public void onFailure(Call<TokenInfoResponse> call, Throwable t) {
                    // A network failure on the Html token path is not retried; it ends the chain
                    // at once.
                    if (!is_stop) {
                        doNextTask(false);
                    }
                }
            });
        } catch (Exception e) {
            if (!is_stop) {
                doNextTask(false);
            }
        }
    }

    //</token info>
    //<profile>
    private void getProfile(String token) {
        // Progress 10 marks the profile step, the first one reported in the MAC chain.
        sendProgress(10);
        try {
            if (profileResponseCall != null)
                profileResponseCall.cancel();
            // The token goes out as a Bearer value, together with the Referer and cookie set by
            // getToken. The Retrofit service is built for the stored host URL on each call.
            profileResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_profile("Bearer " + token, refer, cookie);
            profileResponseCall.enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    // The profile is accepted only when its id is non-null, non-empty and not the
                    // literal text "null". Any other answer ends the chain with failure and is not
                    // retried.
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getProfile().getId() != null && !response.body().getProfile().getId().isEmpty() && !response.body().getProfile().getId().equals("null")) {
                        if (!is_stop) {
                            onFailed_count = 0;
                            // The token is saved only after the profile confirms it. The portal's
                            // default time zone is copied into NewTVApp.fromTimeZone before genres
                            // are requested.
                            sharedPreferenceHelper.setSharedPreferenceToken(token);
                            NewTVApp.fromTimeZone = response.body().getProfile().getDefault_timezone();
                            getLiveGenre(token);
                        }
                    } else {
                        if (!is_stop)
                            doNextTask(false);
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    if (!is_stop) {
                        Log.e("error", "profile onFailure");
                        // Starting from 0, a failing profile request is retried up to five times,
                        // with the counter reaching 5. After that the chain ends with
                        // doNextTask(false).
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getProfile(token);
                        } else
                            doNextTask(false);
                    }
                }
            });
        } catch (Exception e) {
            if (!is_stop)
                doNextTask(false);
        }
    }

    /**
     * Same acceptance rule as getProfile, on the Html endpoint. It does not reset onFailed_count
     * on success, so the count left by earlier Html failures carries into the next step until that
     * step gets a response.
     */
    private void getProfileHtml(String token) {
        sendProgress(10);
        try {
            if (profileResponseCallHtml != null)
                profileResponseCallHtml.cancel();
            profileResponseCallHtml = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_profile_html("Bearer " + token, refer, cookie);
            profileResponseCallHtml.enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getProfile().getId() != null && !response.body().getProfile().getId().isEmpty() && !response.body().getProfile().getId().equals("null")) {
                        if (!is_stop) {
                            sharedPreferenceHelper.setSharedPreferenceToken(token);
                            NewTVApp.fromTimeZone = response.body().getProfile().getDefault_timezone();
                            getLiveGenreHtml(token);
                        }
                    } else {
                        if (!is_stop)
                            doNextTask(false);
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    if (!is_stop) {
                        // The same five-retry budget as getProfile applies, counted from whatever
                        // value onFailed_count holds at this point.
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getProfileHtml(token);
                        } else
                            doNextTask(false);
                    }
                }
            });
        } catch (Exception e) {
            if (!is_stop)
                doNextTask(false);
        }
    }

    //</profile>
    //<live genre>
    private void getLiveGenre(String token) {
        // Progress 20. The stored live category list is cleared before the request, so a failed or
        // empty answer leaves it empty rather than holding a previous portal's genres.
        sendProgress(20);
        sharedPreferenceHelper.setSharedPreferenceLiveCategory(new ArrayList<>());
        try {
            if (LiveGenreModelResponseCall != null)
                LiveGenreModelResponseCall.cancel();
            LiveGenreModelResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_live_genre("Bearer " + token, refer, cookie);
            LiveGenreModelResponseCall.enqueue(new Callback<GenreModelResponse>() {
                @Override
                public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                    // Any HTTP response, even one with no body, resets the retry counter.
                    onFailed_count = 0;
                    // A missing body or an empty genre list is treated the same way: channels are
                    // skipped and the chain jumps straight to VOD genres.
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getGenreModels() != null && response.body().getGenreModels().size() != 0) {
                        List<GenreModel> list = response.body().getGenreModels();
                        List<CategoryModel> model_list = new ArrayList<>();
                        // The five fixed pseudo-categories always come first, in this order. The
                        // user's own groups follow, then the portal's genres.
                        model_list.add(new CategoryModel(Constants.add_group_id, Constants.Add_group));
                        model_list.add(new CategoryModel(Constants.all_id, Constants.ALL));
                        model_list.add(new CategoryModel(Constants.fav_id, Constants.Favorites));
                        model_list.add(new CategoryModel(Constants.recent_id, Constants.Recently_Viewed));
                        model_list.add(new CategoryModel(Constants.lock_id, Constants.Lock));
                        // User groups get made-up ids starting at 6000 in steps of 1000. For
                        // example, the groups "Sports" and "Kids" become ids "6000" and "7000".
                        int first_index = 6000;
                        for (String category : sharedPreferenceHelper.getSharedPreferenceMyGroupCategory()) {
                            model_list.add(new CategoryModel(String.valueOf(first_index), category));
                            first_index += 1000;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            CategoryModel categoryModel = new CategoryModel(list.get(i).getId(), list.get(i).getTitle());
                            // A genre whose lower-cased title contains "xxx" or "adult" sets the
                            // global Constants.xxx_category_id. When several titles match, the
                            // last one wins. getAllChannel later pages through the channels of
                            // that category.
                            if (list.get(i).getTitle().toLowerCase().contains("xxx") || list.get(i).getTitle().toLowerCase().contains("adult"))
                                Constants.xxx_category_id = list.get(i).getId();
                            // The portal's own genre titled "All" (any case) is left out, because
                            // the fixed ALL entry already stands for it. The CategoryModel built
                            // above only serves this name check.
                            if (!categoryModel.getName().equalsIgnoreCase("all"))
                                model_list.add(new CategoryModel(list.get(i).getId(), list.get(i).getTitle()));
                        }
                        sharedPreferenceHelper.setSharedPreferenceLiveCategory(model_list);
                        // Channels are requested only when genres arrived. When the answer is
                        // empty, getVodGenre runs instead.
                        if (!is_stop)
                            getAllChannel(token);
                    } else {
                        Log.e("error", "response body null");
                        if (!is_stop)
                            getVodGenre(token);
                    }
                }

                @Override
                public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                    Log.e("error", "onFailure");
                    if (!is_stop) {
                        // On failure the request is repeated while the counter is below 5. After
                        // that the counter is reset and the chain moves on to VOD genres with no
                        // channel download.
                        if (onFailed_count < 5) {
                            getLiveGenre(token);
                            onFailed_count++;
                        } else {
                            onFailed_count = 0;
                            getVodGenre(token);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("error", "Exception");
            if (!is_stop)
                getVodGenre(token);
        }
    }

    /**
     * Builds the same category layout as getLiveGenre, but every portal genre is marked visible
     * with setIs_show(true). All of its successors are the Html steps.
     */
    private void getLiveGenreHtml(String token) {
        sendProgress(20);
        sharedPreferenceHelper.setSharedPreferenceLiveCategory(new ArrayList<>());
        try {
            if (LiveGenreModelResponseCallHtml != null)
                LiveGenreModelResponseCallHtml.cancel();
            LiveGenreModelResponseCallHtml = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_live_genre_html("Bearer " + token, refer, cookie);
            LiveGenreModelResponseCallHtml.enqueue(new Callback<GenreModelResponse>() {
                @Override
                public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                    onFailed_count = 0;
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getGenreModels() != null && response.body().getGenreModels().size() != 0) {
                        List<GenreModel> list = response.body().getGenreModels();
                        List<CategoryModel> model_list = new ArrayList<>();
                        model_list.add(new CategoryModel(Constants.add_group_id, Constants.Add_group));
                        model_list.add(new CategoryModel(Constants.all_id, Constants.ALL));
                        model_list.add(new CategoryModel(Constants.fav_id, Constants.Favorites));
                        model_list.add(new CategoryModel(Constants.recent_id, Constants.Recently_Viewed));
                        model_list.add(new CategoryModel(Constants.lock_id, Constants.Lock));
                        int first_index = 6000;
                        for (String category : sharedPreferenceHelper.getSharedPreferenceMyGroupCategory()) {
                            model_list.add(new CategoryModel(String.valueOf(first_index), category));
                            first_index += 1000;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            CategoryModel categoryModel = new CategoryModel(list.get(i).getId(), list.get(i).getTitle());
                            if (list.get(i).getTitle().toLowerCase().contains("xxx") || list.get(i).getTitle().toLowerCase().contains("adult"))
                                Constants.xxx_category_id = list.get(i).getId();
                            categoryModel.setIs_show(true);
                            if (!categoryModel.getName().equalsIgnoreCase("all"))
                                model_list.add(categoryModel);
                        }
                        sharedPreferenceHelper.setSharedPreferenceLiveCategory(model_list);
                        if (!is_stop)
                            getAllChannelHtml(token);
                    } else {
                        if (!is_stop)
                            getVodGenreHtml(token);
                    }
                }

                @Override
                public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                    if (!is_stop) {
                        if (onFailed_count < 5) {
                            getLiveGenreHtml(token);
                            onFailed_count++;
                        } else {
                            onFailed_count = 0;
                            getVodGenreHtml(token);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getVodGenreHtml(token);
        }
    }

    //</live genre>

    //<channels>
    private void getAllChannel(String token) {
        // Progress 30. The channel download is skipped when is_edit is false, the EPGChannel table
        // is not empty and the stored last playlist date for user_id equals today. In that case
        // the adult-category pages are skipped too and the chain goes on with VOD genres.
        sendProgress(30);
        RealmResults<EPGChannel> epgfavor = realm.where(EPGChannel.class).findAll();
        if (!is_edit && epgfavor.size() != 0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate(user_id))) {
            if (!is_stop)
                getVodGenre(token);
        } else {
            // Favorite and locked channels are kept in preferences as channel names. Both lists
            // are read once, before the request, so each parsed channel can be matched against
            // them.
            List<String> my_live_fav = sharedPreferenceHelper.getSharedPreferenceFavoriteChannels();
            List<String> my_live_lock = sharedPreferenceHelper.getSharedPreferenceLockChannels();
            try {

                if (channelResponseCall != null) channelResponseCall.cancel();
                channelResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_live_channels("Bearer " + token, refer, cookie);
                channelResponseCall.enqueue(new Callback<ChannelResponse>() {
                    @Override
                    public void onResponse(Call<ChannelResponse> call, Response<ChannelResponse> response) {
                        onFailed_count = 0;
                        // A reported total_items of 0 counts as an empty answer. The cache is left
                        // untouched and the chain goes on with VOD genres.
                        if (response.body() != null && !response.body().toString().isEmpty() && response.body().getChannelData() != null && response.body().getChannelData().getTotal_items() != 0) {
                            List<Channel> channels = response.body().getChannelData().getData();
                            List<EPGChannel> epgChannels = new ArrayList<>();
                            for (Channel channel : channels) {
                                EPGChannel epgChannel = new EPGChannel();
                                // Number and id arrive as strings and must be numeric, since
                                // Integer.parseInt throws NumberFormatException on anything else.
                                epgChannel.setNum(Integer.parseInt(channel.getNumber()));
                                epgChannel.setName(channel.getName());
                                epgChannel.setCmd(channel.getCmd());
                                epgChannel.setStream_id(Integer.parseInt(channel.getId()));
                                epgChannel.setStream_icon(channel.getLogo());
                                epgChannel.setEpg_channel_id(channel.getXmltv_id());
                                epgChannel.setCategory_id(channel.getTv_genre_id());
                                epgChannel.setTv_archive(channel.getArchive());
                                // Matching compares names and ignores case. For example, a saved
                                // favorite "news one" marks a channel named "News One"; the loop
                                // stops at the first match.
                                if (my_live_fav.size() > 0) {
                                    for (String fav_item : my_live_fav) {
                                        if (fav_item.equalsIgnoreCase(channel.getName())) {
                                            epgChannel.setIs_favorite(true);
                                            break;
                                        }
                                    }
                                }
                                if (my_live_lock.size() > 0) {
                                    for (String lock_item : my_live_lock) {
                                        if (lock_item.equalsIgnoreCase(channel.getName())) {
                                            epgChannel.setIs_lock(true);
                                            break;
                                        }
                                    }
                                }
                                epgChannels.add(epgChannel);
                            }
                            // Rows are written with insertOrUpdate and the table is not cleared
                            // first, so rows that are absent from this answer stay in the table.
                            realm.executeTransaction(realm1 -> {
                                realm1.insertOrUpdate(epgChannels);
                            });

                            // The date is stored only after the channel write. That arms the
                            // same-day check at the top of this method for the next run with this
                            // user_id.
                            sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(user_id, simpleDateFormat.format(new Date()));
                            if (!is_stop) {
                                // When Constants.xxx_category_id equals "-1000", no adult category
                                // is paged. Otherwise paging starts at page 1 of that category.
                                if (Constants.xxx_category_id.equalsIgnoreCase("-1000")) {
                                    getVodGenre(token);
                                } else {
                                    getAdultChannel(token, Constants.xxx_category_id, 1);
                                }
                            }
                        } else {
                            Log.e("error", "response body null");
                            if (!is_stop)
                                getVodGenre(token);
                        }
                    }

                    @Override
                    public void onFailure(Call<ChannelResponse> call, Throwable t) {
                        if (!is_stop) {
                            // A failed channel request is retried while the counter is below 5.
                            // The counter is then reset and the chain continues with VOD genres,
                            // with no channels stored.
                            if (onFailed_count < 5) {
                                onFailed_count++;
                                getAllChannel(token);
                            } else {
                                onFailed_count = 0;
                                getVodGenre(token);
                            }
                        }
                        Log.e("error", "onFailure");
                    }
                });
            } catch (Exception ex) {
                Log.e("error", "Exception");
                if (!is_stop)
                    getVodGenre(token);
            }
        }
    }

    /**
     * Loads one page of the given category, stores its channels and calls itself for the next page
     * until it stops, then continues with VOD genres. Favorite and lock flags are not applied to
     * the rows it writes.
     */
    private void getAdultChannel(String token, String category_id, int page) {
        sendProgress(50);
        try {
            if (adultChannelResponseCall != null) adultChannelResponseCall.cancel();
            adultChannelResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_adult_channel(category_id, page, "Bearer " + token, refer, cookie);
            adultChannelResponseCall.enqueue(new Callback<ChannelResponse>() {
                @Override
                public void onResponse(Call<ChannelResponse> call, Response<ChannelResponse> response) {
                    onFailed_count = 0;
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getChannelData() != null && response.body().getChannelData().getTotal_items() != 0) {
                        // The page count assumes 14 items per page and rounds up. For example, 30
                        // items give 30/14 + 1 = 3 pages, and 28 items give exactly 2.
                        total_items = response.body().getChannelData().getTotal_items();
                        int total_pages = 0;
                        if (total_items % 14 == 0) {
                            total_pages = total_items / 14;
                        } else
                            total_pages = total_items / 14 + 1;
                        List<Channel> channels = response.body().getChannelData().getData();
                        List<EPGChannel> epgFavorites = new ArrayList<>();
                        for (Channel channel : channels) {
                            EPGChannel epgChannel = new EPGChannel();
                            // The same mapping as in getAllChannel, so number and id must again be
                            // numeric strings.
                            epgChannel.setNum(Integer.parseInt(channel.getNumber()));
                            epgChannel.setName(channel.getName());
                            epgChannel.setCmd(channel.getCmd());
                            epgChannel.setStream_id(Integer.parseInt(channel.getId()));
                            epgChannel.setStream_icon(channel.getLogo());
                            epgChannel.setEpg_channel_id(channel.getXmltv_id());
                            epgChannel.setCategory_id(channel.getTv_genre_id());
                            epgChannel.setTv_archive(channel.getArchive());
                            epgFavorites.add(epgChannel);
                        }
                        // Pages are merged with insertOrUpdate into the same EPGChannel table as
                        // the main channel list.
                        realm.executeTransaction(realm1 -> {
                            realm1.insertOrUpdate(epgFavorites);
                        });

                        // Paging stops after the last page. On Android 11 (API R) and above it
                        // also stops once page exceeds 5: page 5 still requests page 6, and page 6
                        // stops, so at most six pages load there. For example, 100 items give 8
                        // pages, and all 8 load only below API R.
                        if ((total_pages != page) && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && page >  5)) {
                            if (!is_stop)
                                getAdultChannel(token, category_id, page + 1);
                        } else {
                            if (!is_stop)
                                getVodGenre(token);
                        }
                    } else {
                        if (!is_stop)
                            getVodGenre(token);
                    }
                }

                @Override
                public void onFailure(Call<ChannelResponse> call, Throwable t) {
                    if (!is_stop) {
                        // A failed page is retried with the same page number while the counter is
                        // below 5. After that the remaining pages are skipped and the chain moves
                        // on to VOD genres.
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getAdultChannel(token, category_id, page);
                        } else {
                            onFailed_count = 0;
                            getVodGenre(token);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getVodGenre(token);
        }
    }

    /**
     * Same paging and page-count rule as getAdultChannel, on the Html endpoint. There is no
     * Android version check here, so every page up to total_pages is requested.
     */
    private void getAdultChannelHtml(String token, String category_id, int page) {
        sendProgress(50);
        try {
            if (adultChannelResponseCallHtml != null) adultChannelResponseCallHtml.cancel();
            adultChannelResponseCallHtml = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_adult_channel_html(category_id, page, "Bearer " + token, refer, cookie);
            adultChannelResponseCallHtml.enqueue(new Callback<ChannelResponse>() {
                @Override
                public void onResponse(Call<ChannelResponse> call, Response<ChannelResponse> response) {
                    onFailed_count = 0;
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getChannelData() != null && response.body().getChannelData().getTotal_items() != 0) {
                        total_items = response.body().getChannelData().getTotal_items();
                        int total_pages = 0;
                        if (total_items % 14 == 0) {
                            total_pages = total_items / 14;
                        } else
                            total_pages = total_items / 14 + 1;
                        List<Channel> channels = response.body().getChannelData().getData();
                        List<EPGChannel> epgFavorites = new ArrayList<>();
                        for (Channel channel : channels) {
                            EPGChannel epgChannel = new EPGChannel();
                            epgChannel.setNum(Integer.parseInt(channel.getNumber()));
                            epgChannel.setName(channel.getName());
                            epgChannel.setCmd(channel.getCmd());
                            epgChannel.setStream_id(Integer.parseInt(channel.getId()));
                            epgChannel.setStream_icon(channel.getLogo());
                            epgChannel.setEpg_channel_id(channel.getXmltv_id());
                            epgChannel.setCategory_id(channel.getTv_genre_id());
                            epgChannel.setTv_archive(channel.getArchive());
                            epgFavorites.add(epgChannel);
                        }
                        realm.executeTransaction(realm1 -> {
                            realm1.insertOrUpdate(epgFavorites);
                        });
                        // The page count is compared with the current page. Equality ends paging
                        // and starts the Html VOD genre step.
                        if (total_pages == page) {
                            if (!is_stop)
                                getVodGenreHtml(token);
                        } else {
                            if (!is_stop)
                                getAdultChannelHtml(token, category_id, page + 1);
                        }
                    } else {
                        if (!is_stop)
                            getVodGenreHtml(token);
                    }
                }

                @Override
                public void onFailure(Call<ChannelResponse> call, Throwable t) {
                    if (!is_stop) {
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getAdultChannelHtml(token, category_id, page);
                        } else {
                            onFailed_count = 0;
                            getVodGenreHtml(token);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getVodGenreHtml(token);
        }
    }

    /**
     * Same same-day cache rule and the same Channel-to-EPGChannel mapping as getAllChannel, but
     * with the Html endpoint and Html successors.
     */
    private void getAllChannelHtml(String token) {
        sendProgress(30);
        RealmResults<EPGChannel> epgfavor = realm.where(EPGChannel.class).findAll();
        if (!is_edit && epgfavor.size() != 0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate(user_id))) {
            if (!is_stop)
                getVodGenreHtml(token);
        } else {
            List<String> my_live_fav = sharedPreferenceHelper.getSharedPreferenceFavoriteChannels();
            List<String> my_live_lock = sharedPreferenceHelper.getSharedPreferenceLockChannels();
            try {
                if (channelResponseCallHtml != null) channelResponseCallHtml.cancel();
                channelResponseCallHtml = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_live_channels_html("Bearer " + token, refer, cookie);
                channelResponseCallHtml.enqueue(new Callback<ChannelResponse>() {
                    @Override
                    public void onResponse(Call<ChannelResponse> call, Response<ChannelResponse> response) {
                        onFailed_count = 0;
                        if (response.body() != null && !response.body().toString().isEmpty() && response.body().getChannelData() != null && response.body().getChannelData().getTotal_items() != 0) {
                            List<Channel> channels = response.body().getChannelData().getData();
                            List<EPGChannel> epgChannels = new ArrayList<>();
                            for (Channel channel : channels) {
                                EPGChannel epgChannel = new EPGChannel();
                                epgChannel.setNum(Integer.parseInt(channel.getNumber()));
                                epgChannel.setName(channel.getName());
                                epgChannel.setCmd(channel.getCmd());
                                epgChannel.setStream_id(Integer.parseInt(channel.getId()));
                                epgChannel.setStream_icon(channel.getLogo());
                                epgChannel.setEpg_channel_id(channel.getXmltv_id());
                                epgChannel.setCategory_id(channel.getTv_genre_id());
                                epgChannel.setTv_archive(channel.getArchive());
                                if (my_live_fav.size() > 0) {
                                    for (String fav_item : my_live_fav) {
                                        if (fav_item.equalsIgnoreCase(channel.getName())) {
                                            epgChannel.setIs_favorite(true);
                                            break;
                                        }
                                    }
                                }
                                if (my_live_lock.size() > 0) {
                                    for (String lock_item : my_live_lock) {
                                        if (lock_item.equalsIgnoreCase(channel.getName())) {
                                            epgChannel.setIs_lock(true);
                                        }
                                    }
                                }
                                epgChannels.add(epgChannel);
                            }
                            realm.executeTransaction(realm1 -> {
                                realm1.insertOrUpdate(epgChannels);
                            });
                            // The date is stored after the write, just as in getAllChannel, so the
                            // next run on the same day can reuse the cache.
                            sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(user_id, simpleDateFormat.format(new Date()));
                            if (!is_stop) {
                                if (Constants.xxx_category_id.equalsIgnoreCase("-1000")) {
                                    getVodGenreHtml(token);
                                } else {
                                    getAdultChannelHtml(token, Constants.xxx_category_id, 1);
                                }
                            }
                        } else {
                            if (!is_stop)
                                getVodGenreHtml(token);
                        }
                    }

                    @Override
                    public void onFailure(Call<ChannelResponse> call, Throwable t) {
                        if (!is_stop) {
                            if (onFailed_count < 5) {
                                onFailed_count++;
                                getAllChannelHtml(token);
                            } else {
                                onFailed_count = 0;
                                getVodGenreHtml(token);
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                if (!is_stop)
                    getVodGenreHtml(token);
            }
        }
    }

    //<vod genre>
    private void getVodGenre(String token) {
        // Progress 60. The Stalker EPG download service is stopped and then started again.
        // Starting it first deletes every EPGModel row, and this happens on both the cached and
        // the downloaded channel paths.
        sendProgress(60);
        stopStalkerEpgService();
        startStalkerEpgService();
        // VOD categories are cleared before the request, so a failed request leaves an empty list.
        sharedPreferenceHelper.setSharedPreferenceVodCategory(new ArrayList<>());
        try {
            if (vodGenreModelResponseCall != null)
                vodGenreModelResponseCall.cancel();
            vodGenreModelResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_genre("Bearer " + token, refer, cookie);
            vodGenreModelResponseCall.enqueue(new Callback<GenreModelResponse>() {
                @Override
                public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                    onFailed_count = 0;
                    // Every VOD genre is kept, including one titled All, and marked visible. A
                    // title containing "xxx" or "adult" sets Constants.xxx_vod_category_id, with
                    // the last match winning.
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getGenreModels() != null && response.body().getGenreModels().size() != 0) {
                        List<GenreModel> list = response.body().getGenreModels();
                        List<CategoryModel> model_list = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            CategoryModel categoryModel = new CategoryModel(list.get(i).getId(), list.get(i).getTitle());
                            if (list.get(i).getTitle().toLowerCase().contains("xxx") || list.get(i).getTitle().toLowerCase().contains("adult"))
                                Constants.xxx_vod_category_id = list.get(i).getId();
                            categoryModel.setIs_show(true);
                            model_list.add(categoryModel);
                        }
                        sharedPreferenceHelper.setSharedPreferenceVodCategory(model_list);
                    } else {
                        Log.e("error", "response body null");
                    }
                    // Unlike the live genre step, the chain moves on to series genres whether or
                    // not any genres arrived.
                    if (!is_stop)
                        getSeriesGenre(token);
                }

                @Override
                public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                    if (!is_stop) {
                        // Failures are retried while the counter is below 5. After that the
                        // counter is reset and series genres are requested.
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getVodGenre(token);
                        } else {
                            onFailed_count = 0;
                            getSeriesGenre(token);
                        }
                    }
                    Log.e("error", "onFailure");
                }
            });
        } catch (Exception ex) {
            Log.e("error", "Exception");
            if (!is_stop)
                getSeriesGenre(token);
        }
    }

    /**
     * Same VOD genre handling as getVodGenre on the Html endpoint. The Stalker EPG service is
     * started here without a stopService call first.
     */
    private void getVodGenreHtml(String token) {
        sendProgress(60);
        startStalkerEpgService();
        sharedPreferenceHelper.setSharedPreferenceVodCategory(new ArrayList<>());
        try {
            if (vodGenreModelResponseCallHtml != null)
                vodGenreModelResponseCallHtml.cancel();
            vodGenreModelResponseCallHtml = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_genre_html("Bearer " + token, refer, cookie);
            vodGenreModelResponseCallHtml.enqueue(new Callback<GenreModelResponse>() {
                @Override
                public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                    onFailed_count = 0;
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getGenreModels() != null && response.body().getGenreModels().size() != 0) {
                        List<GenreModel> list = response.body().getGenreModels();
                        List<CategoryModel> model_list = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            CategoryModel categoryModel = new CategoryModel(list.get(i).getId(), list.get(i).getTitle());
                            if (list.get(i).getTitle().toLowerCase().contains("xxx") || list.get(i).getTitle().toLowerCase().contains("adult"))
                                Constants.xxx_vod_category_id = list.get(i).getId();
                            categoryModel.setIs_show(true);
                            model_list.add(categoryModel);
                        }
                        sharedPreferenceHelper.setSharedPreferenceVodCategory(model_list);
                    }
                    if (!is_stop)
                        getSeriesGenreHtml(token);
                }

                @Override
                public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                    if (!is_stop) {
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getVodGenreHtml(token);
                        } else {
                            onFailed_count++;
                            getSeriesGenreHtml(token);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getSeriesGenreHtml(token);
        }
    }
    //</vod genre>
    ///<series genre>

    private void getSeriesGenre(String token) {
        // Progress 70. Series genres are stored exactly as received: no pseudo-categories are
        // added and no visibility flag is set.
        sendProgress(70);
        sharedPreferenceHelper.setSharedPreferenceSeriesCategory(new ArrayList<>());
        try {
            if (seriesGenreModelResponseCall != null)
                seriesGenreModelResponseCall.cancel();
            seriesGenreModelResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_genre("Bearer " + token, refer, cookie);
            seriesGenreModelResponseCall.enqueue(new Callback<GenreModelResponse>() {
                @Override
                public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                    onFailed_count = 0;
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getGenreModels() != null && response.body().getGenreModels().size() != 0) {
                        List<GenreModel> list = response.body().getGenreModels();
                        List<CategoryModel> model_list = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            model_list.add(new CategoryModel(list.get(i).getId(), list.get(i).getTitle()));
                        }
                        sharedPreferenceHelper.setSharedPreferenceSeriesCategory(model_list);
                    } else {
                        Log.e("error", "response_null");
                    }
                    // The account step runs whether or not any series genres were stored.
                    if (!is_stop)
                        getAccountInfo(token);
                }

                @Override
                public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                    if (!is_stop) {
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getSeriesGenre(token);
                        } else {
                            onFailed_count = 0;
                            getAccountInfo(token);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getAccountInfo(token);
        }
    }


    /**
     * Html variant of getSeriesGenre. A failed request is not retried, and the chain moves
     * straight on to account info.
     */
    private void getSeriesGenreHtml(String token) {
        sharedPreferenceHelper.setSharedPreferenceSeriesCategory(new ArrayList<>());
        sendProgress(70);
        try {
            if (seriesGenreModelResponseCallHtml != null)
                seriesGenreModelResponseCallHtml.cancel();
            seriesGenreModelResponseCallHtml = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_genre_html("Bearer " + token, refer, cookie);
            seriesGenreModelResponseCallHtml.enqueue(new Callback<GenreModelResponse>() {
                @Override
                public void onResponse(Call<GenreModelResponse> call, Response<GenreModelResponse> response) {
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getGenreModels() != null && response.body().getGenreModels().size() != 0) {
                        List<GenreModel> list = response.body().getGenreModels();
                        List<CategoryModel> model_list = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            model_list.add(new CategoryModel(list.get(i).getId(), list.get(i).getTitle()));
                        }
                        sharedPreferenceHelper.setSharedPreferenceSeriesCategory(model_list);
                    }
                    if (!is_stop)
                        getAccountInfoHtml(token);
                }

                @Override
                public void onFailure(Call<GenreModelResponse> call, Throwable t) {
                    if (!is_stop) {
                        getAccountInfoHtml(token);
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getAccountInfoHtml(token);
        }
    }

    //</series genre>
    //<account info>
    private void getAccountInfoHtml(String token) {
        // Progress 90, the last value the MAC chain reports before it ends.
        sendProgress(90);
        try {
            if (accountResponseCallHtml != null)
                accountResponseCallHtml.cancel();
            accountResponseCallHtml = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_account_html("Bearer " + token, refer, cookie);
            accountResponseCallHtml.enqueue(new Callback<StalkerMiddleAccountResponse>() {
                @Override
                public void onResponse(Call<StalkerMiddleAccountResponse> call, Response<StalkerMiddleAccountResponse> response) {
                    onFailed_count = 0;
                    // The account is accepted when it has a non-empty MAC. Its end date is passed
                    // through Function.formateDateFromstring with MM.dd.yyyy as both patterns and
                    // written to current_model. saveToFile then persists the playlist before the
                    // chain reports success.
                    if (response.body() != null && response.body().getMiddleAccount() != null && !response.body().getMiddleAccount().getMac().isEmpty()) {
                        realm.executeTransaction(realm -> current_model.setExpire_date(Function.formateDateFromstring("MM.dd.yyyy", "MM.dd.yyyy", response.body().getMiddleAccount().getEnd_date())));
                        GetRealmModels.saveToFile(BaseActivity.this);
                        if (!is_stop)
                            doNextTask(true);
                    } else {
                        doNextTask(false);
                    }
                }

                @Override
                public void onFailure(Call<StalkerMiddleAccountResponse> call, Throwable t) {
                    if (!is_stop) {
                        // Retried while the counter is below 5, then the chain ends with
                        // doNextTask(false).
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getAccountInfoHtml(token);
                        } else
                            doNextTask(false);
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                doNextTask(false);
        }
    }

    /**
     * Progress 90. The plain account step takes the expiry from the account's phone field, not
     * from an end-date field.
     */
    private void getAccountInfo(String token) {
        sendProgress(90);
        try {
            if (accountResponseCall != null)
                accountResponseCall.cancel();
            accountResponseCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_account("Bearer " + token, refer, cookie);
            accountResponseCall.enqueue(new Callback<StalkerAccountResponse>() {
                @Override
                public void onResponse(Call<StalkerAccountResponse> call, Response<StalkerAccountResponse> response) {
                    onFailed_count = 0;
                    if (response.body() != null && response.body().getAccount() != null && response.body().getAccount().getMac() != null) {
                        String phone_info = response.body().getAccount().getPhone();
                        // Utils.getExpireDate turns the phone value into the expiry date. An
                        // account with a MAC but no phone value still ends the chain with
                        // doNextTask(false).
                        String expire = Utils.getExpireDate(phone_info);
                        if (phone_info != null && !phone_info.isEmpty()) {
                            // The expiry is written inside a transaction because current_model is
                            // a Realm object. saveToFile then persists it.
                            realm.executeTransaction(realm -> current_model.setExpire_date(expire));
                            GetRealmModels.saveToFile(BaseActivity.this);
                            if (!is_stop)
                                doNextTask(true);
                        } else {
                            doNextTask(false);
                        }
                    } else {
                        doNextTask(false);
                    }
                }

                @Override
                public void onFailure(Call<StalkerAccountResponse> call, Throwable t) {
                    if (!is_stop) {
                        if (onFailed_count < 5) {
                            onFailed_count++;
                            getAccountInfo(token);
                        } else
                            doNextTask(false);
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                doNextTask(false);
        }
    }
    //</account info>

    public void goToPlayList(String user_id, String username, String password) {
        // A changed user id sets is_edit and stores the new id, which forces the stream steps to
        // replace their tables. Unlike mac_login, no rows are deleted at this point.
        if (!sharedPreferenceHelper.getSharedPreferenceUserId().equalsIgnoreCase(user_id)) {
            is_edit = true;
            sharedPreferenceHelper.setSharedPreferenceUserId(user_id);
        }
        this.user = username;
        this.password = password;
        if (!is_stop)
            authentication();
    }


    //authentication
    private void authentication() {
        try {

            if (configurationResponse != null)
                configurationResponse.cancel();
            // The credentials are sent to the authentication endpoint of the stored host, and the
            // same pair is sent again by each later step of this chain.
            configurationResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).authentication(user, password);
            configurationResponse.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    if (response.body() != null && response.body().getUser_info() != null && response.body().getUser_info().getStatus() != null) {
                        {
                            // Login succeeds only when user_info's status equals "Active",
                            // ignoring case. Any other status shows the error toast and ends the
                            // chain.
                            if (response.body().getUser_info().getStatus().equalsIgnoreCase("Active")) {
                                // Credentials and user info are saved only after the status check.
                                // The expiry from exp_date, converted by Utils.getDate, goes onto
                                // current_model and is saved to file.
                                sharedPreferenceHelper.setSharedPreferenceUsername(user);
                                sharedPreferenceHelper.setSharedPreferencePassword(password);
                                sharedPreferenceHelper.setSharedPreferenceLoginInfo(response.body().getUser_info());
                                realm.executeTransaction(realm -> {
                                    current_model.setExpire_date(Utils.getDate(response.body().getUser_info().getExp_date()));
                                });
                                GetRealmModels.saveToFile(BaseActivity.this);
                                // The server's current timestamp and time string are handed to
                                // Constants.setServerTimeOffset before any EPG work starts.
                                Constants.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());
                                RealmResults<EPGModel> epgfavor = realm.where(EPGModel.class).findAll();
                                // The general EPG service is restarted when is_edit is set, the
                                // EPGModel table is empty, or the stored last EPG date is not
                                // today. Otherwise the existing EPG rows are kept. A restart first
                                // deletes every EPGModel row.
                                if ((is_edit || epgfavor.size() == 0 || !simpleDateFormat.format(new Date()).equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferenceLastEpgDate())) && !is_stop) {
                                    stopEpgService();
                                    startEpgService();
                                }
                                if (!is_stop)
                                    getVodCategory();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                                doNextTask(false);
                            }
                        }
                    } else {
                        // A body without user_info or without a status ends the chain with
                        // doNextTask(false).
                        doNextTask(false);
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // Authentication is not retried: a network failure ends the chain with
                    // doNextTask(false).
                    if (!is_stop)
                        doNextTask(false);
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                doNextTask(false);
        }
    }

    /**
     * Deletes every EPGModel row in one transaction before starting EpgDownloadService, so the
     * service starts with an empty EPG table.
     */
    private void startEpgService() {
        realm.executeTransaction(realm -> {
            RealmResults<EPGModel> epgs = realm.where(EPGModel.class).findAll();
            epgs.deleteAllFromRealm();
        });
        startService(new Intent(this, EpgDownloadService.class));
    }

    /**
     * Same clearing as startEpgService, then starts the Stalker variant of the download service.
     */
    private void startStalkerEpgService() {
        realm.executeTransaction(realm -> {
            RealmResults<EPGModel> epgs = realm.where(EPGModel.class).findAll();
            epgs.deleteAllFromRealm();
        });
        startService(new Intent(this, StalkerEpgDownloadService.class));
    }


    /**
     * Android's stopService has no effect when the service is not running, so these two methods
     * can be called at any time.
     */
    public void stopStalkerEpgService() {
        stopService(new Intent(this, StalkerEpgDownloadService.class));
    }

    public void stopEpgService() {
        stopService(new Intent(this, EpgDownloadService.class));
    }

    private void getVodCategory() {
        // Progress 10, the first value reported by the login chain.
        sendProgress(10);
        try {

            if (vodCategoryResponse != null)
                vodCategoryResponse.cancel();
            vodCategoryResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_categories(user, password);
            vodCategoryResponse.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    // A missing body becomes an empty list, so ALL is still inserted at index 0.
                    // The chain continues to live categories in every outcome.
                    List<CategoryModel> response_body = response.body();
                    if (response_body == null)
                        response_body = new ArrayList<>();
                    response_body.add(0, new CategoryModel(Constants.all_id, Constants.ALL));
                    // The list is saved before the loop below sets is_show and looks for the adult
                    // VOD category.
                    sharedPreferenceHelper.setSharedPreferenceVodCategory(response_body);
                    for (CategoryModel category : response_body) {
                        // Names are lower-cased, so "Adult" and "XXX" both match. The fixed ALL
                        // entry at index 0 is checked as well.
                        String category_name = category.getName().toLowerCase();
                        if (category_name.contains("adult") || category_name.contains("xxx"))
                            Constants.xxx_vod_category_id = category.getId();
                        category.setIs_show(true);
                    }
                    if (!is_stop)
                        getLiveCategory();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    if (!is_stop)
                        getLiveCategory();
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getLiveCategory();
        }
    }

    private void getLiveCategory() {
        // Progress 30. Failures here never stop the chain: the success, failure and exception
        // paths all move on to series categories.
        sendProgress(30);
        try {
            if (liveCategoryResponse != null)
                liveCategoryResponse.cancel();
            liveCategoryResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_live_categories(user, password);
            liveCategoryResponse.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    List<CategoryModel> response_body = response.body();
                    if (response_body == null)
                        response_body = new ArrayList<>();
                    // The five pseudo-categories are inserted at indexes 0 to 4, ahead of the
                    // portal categories.
                    response_body.add(0, new CategoryModel(Constants.add_group_id, Constants.Add_group));
                    response_body.add(1, new CategoryModel(Constants.all_id, Constants.ALL));
                    response_body.add(2, new CategoryModel(Constants.fav_id, Constants.Favorites));
                    response_body.add(3, new CategoryModel(Constants.recent_id, Constants.Recently_Viewed));
                    response_body.add(4, new CategoryModel(Constants.lock_id, Constants.Lock));
                    int first_index = 6000;
                    List<String> my_group = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory();
                    for (int i = 0; i < my_group.size(); i++) {
                        // User groups are inserted from index 5 on, ahead of the portal
                        // categories. For example, two groups sit at indexes 5 and 6 with ids
                        // "6000" and "7000".
                        response_body.add(i + 5, new CategoryModel(String.valueOf(first_index), my_group.get(i)));
                        first_index += 1000;
                    }
                    for (CategoryModel category : response_body) {
                        String category_name = category.getName().toLowerCase();
                        // This check also matches "porn". The loop visits the pseudo and group
                        // entries as well, so a user group whose name contains one of these words
                        // can become the adult id; the last match wins.
                        if (category_name.contains("adult") || category_name.contains("xxx") || category_name.contains("porn"))
                            Constants.xxx_category_id = category.getId();
                        category.setIs_show(true);
                    }
                    sharedPreferenceHelper.setSharedPreferenceLiveCategory(response_body);
                    if (!is_stop)
                        getSeriesCategory();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    if (!is_stop)
                        getSeriesCategory();
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getSeriesCategory();
        }
    }

    private void getSeriesCategory() {
        // Progress 40. As with the other category steps, every outcome continues to live streams.
        sendProgress(40);
        try {
            if (seriesCategoryResponse != null)
                seriesCategoryResponse.cancel();
            seriesCategoryResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_categories(user, password);
            seriesCategoryResponse.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    List<CategoryModel> response_body = response.body();
                    if (response_body == null)
                        response_body = new ArrayList<>();
                    // is_show is set on the portal categories before ALL is added at index 0, so
                    // this loop never touches the ALL entry.
                    for (CategoryModel category : response_body) category.setIs_show(true);
                    response_body.add(0, new CategoryModel(Constants.all_id, Constants.ALL));
                    sharedPreferenceHelper.setSharedPreferenceSeriesCategory(response_body);
                    if (!is_stop)
                        getLiveStreams();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    if (!is_stop)
                        getLiveStreams();
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                getLiveStreams();
        }
    }

    // <streams>
    private void getLiveStreams() {
        // Progress 50. The same same-day cache rule as the MAC chain applies to the EPGChannel
        // table, keyed by the user_id field.
        sendProgress(50);
        RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();
        if (!is_edit && channels.size() != 0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate(user_id))) {
            if (!is_stop)
                getVodStreams();
        } else {
            try {
                if (liveStreamResponse != null)
                    liveStreamResponse.cancel();
                liveStreamResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_live_streams(user, password);
                liveStreamResponse.enqueue(new Callback<List<EPGChannel>>() {
                    @Override
                    public void onResponse(Call<List<EPGChannel>> call, Response<List<EPGChannel>> response) {
                        // The table is replaced only when is_edit is set or the server count
                        // differs from the cached count. For example, 1200 cached rows and 1200
                        // received keep the cached rows even if their contents changed. The delete
                        // and the insert run as two separate transactions.
                        if (response.body() != null && (is_edit || channels.size() != response.body().size())) {
                            realm.executeTransaction(realm -> {
                                RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();
                                channels.deleteAllFromRealm();
                            });

                            realm.executeTransaction(realm -> {
                                realm.insertOrUpdate(response.body());
                            });
                        }
                        // Every outcome continues with VOD streams; a failed live stream download
                        // is not reported to the subclass.
                        if (!is_stop)
                            getVodStreams();
                    }

                    @Override
                    public void onFailure(Call<List<EPGChannel>> call, Throwable t) {
                        if (!is_stop)
                            getVodStreams();
                    }
                });
            } catch (Exception ex) {
                if (!is_stop)
                    getVodStreams();
            }
        }
    }

    private void getVodStreams() {
        // Progress 70. Saved playback positions are read under the key formed by the stored user
        // id plus "media_position".
        sendProgress(70);
        List<PositionModel> positionModel_list = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");
        RealmResults<MovieModel> movieModels = realm.where(MovieModel.class).findAll();
        // Movies are skipped under the same-day rule when the MovieModel table is not empty.
        if (!is_edit && movieModels.size() != 0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate(user_id))) {
            if (!is_stop)
                getSeriesStreams();
        } else {
            try {
                if (vodStreamResponse != null)
                    vodStreamResponse.cancel();
                vodStreamResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_vod_streams(user, password);
                vodStreamResponse.enqueue(new Callback<List<MovieModel>>() {
                    @Override
                    public void onResponse(Call<List<MovieModel>> call, Response<List<MovieModel>> response) {
                        // As with live streams, movies are replaced only when is_edit is set or
                        // the movie count changed.
                        if (response.body() != null && (is_edit || movieModels.size() != response.body().size())) {
                            realm.executeTransaction(realm -> {
                                RealmResults<MovieModel> movieModels = realm.where(MovieModel.class).findAll();
                                movieModels.deleteAllFromRealm();
                            });
                            realm.executeTransaction(realm -> {
                                // Each saved position is matched to a new movie by
                                // case-insensitive name, and its pro value is copied before
                                // insertion. Only the first movie with that name receives it.
                                if (positionModel_list.size() > 0) {
                                    for (PositionModel positionModel : positionModel_list) {
                                        for (MovieModel model : response.body()) {
                                            if (model.getName().equalsIgnoreCase(positionModel.getName())) {
                                                model.setPro(positionModel.getPro());
                                                break;
                                            }
                                        }
                                    }
                                }
                                realm.insertOrUpdate(response.body());
                            });
                        }
                        if (!is_stop)
                            getSeriesStreams();
                    }

                    @Override
                    public void onFailure(Call<List<MovieModel>> call, Throwable t) {
                        if (!is_stop)
                            getSeriesStreams();
                    }
                });
            } catch (Exception ex) {
                if (!is_stop)
                    getSeriesStreams();
            }
        }
    }

    private void getSeriesStreams() {
        // Progress 90, the last value reported by the login chain.
        sendProgress(90);
        RealmResults<SeriesModel> seriesModels = realm.where(SeriesModel.class).findAll();
        // When series are still fresh under the same-day rule, the chain ends at once with
        // success.
        if (!is_edit && seriesModels.size() != 0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate(user_id))) {
            if (!is_stop)
                doNextTask(true);
        } else {
            try {

                if (seriesStreamResponse != null)
                    seriesStreamResponse.cancel();
                seriesStreamResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series(user, password);
                seriesStreamResponse.enqueue(new Callback<List<SeriesModel>>() {
                    @Override
                    public void onResponse(Call<List<SeriesModel>> call, Response<List<SeriesModel>> response) {
                        // Series are replaced under the same count-or-is_edit rule as live streams
                        // and movies.
                        if (response.body() != null && (is_edit || seriesModels.size() != response.body().size())) {
                            realm.executeTransaction(realm -> {
                                RealmResults<SeriesModel> seriesModels = realm.where(SeriesModel.class).findAll();
                                seriesModels.deleteAllFromRealm();
                            });

                            realm.executeTransaction(realm -> {
                                realm.insertOrUpdate(response.body());
                            });
                        }
                        // The last playlist date is stored after a success, a failure or an
                        // exception alike, so even a failed series download counts as today's
                        // refresh. The chain then ends with doNextTask(true).
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(user_id, simpleDateFormat.format(new Date()));
                        if (!is_stop)
                            doNextTask(true);
                    }

                    @Override
                    public void onFailure(Call<List<SeriesModel>> call, Throwable t) {
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(user_id, simpleDateFormat.format(new Date()));
                        if (!is_stop)
                            doNextTask(true);
                    }
                });
            } catch (Exception ex) {
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(user_id, simpleDateFormat.format(new Date()));
                if (!is_stop)
                    doNextTask(true);
            }
        }
    }

    public void checkActivateDevice(String portal, String mac) {
        // Checks a portal and MAC against the portal given here, not the stored host, after
        // passing it through Utils.getRealPortal. The result reaches the subclass only through
        // doCheckActivate.
        getCheckActivateToken(Utils.getRealPortal(portal), mac);
    }

    // <token info>
    private void getCheckActivateToken(String portal, String mac_address) {
        // Overwrites refer and cookie, which the login chain also uses.
        refer = portal + "/c/";
        cookie = "mac=" + mac_address + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        try {
            if (tokenInfoResponseCall != null) tokenInfoResponseCall.cancel();
            // Unlike getToken, the Retrofit service is built for the given portal, but the same
            // call field is reused. The Html flag in preferences is still updated on success.
            tokenInfoResponseCall = RetroClass.getAPIService(portal).get_token_info(refer, cookie);
            tokenInfoResponseCall.enqueue(new Callback<TokenInfoResponse>() {
                @Override
                public void onResponse(Call<TokenInfoResponse> call, Response<TokenInfoResponse> response) {
                    if (response.body() != null && response.body().getTokenModel() != null && response.body().getTokenModel().getToken() != null && !response.body().toString().isEmpty()) {
                        sharedPreferenceHelper.setSharedPReferenceIsStalkerHtml(false);
                        if (!is_stop)
                            getCheckProfile(portal, response.body().getTokenModel().getToken());
                    } else {
                        // No token, or a network failure, moves straight to the Html path without
                        // a retry.
                        if (!is_stop)
                            getCheckActivateTokenHtml(portal, mac_address);
                    }
                }

                @Override
                public void onFailure(Call<TokenInfoResponse> call, Throwable t) {
                    if (!is_stop) {
                        getCheckActivateTokenHtml(portal, mac_address);
                    }
                }
            });

        } catch (Exception e) {
            if (!is_stop) {
                getCheckActivateTokenHtml(portal, mac_address);
            }
        }
    }

    private void getCheckActivateTokenHtml(String portal, String mac_address) {
        refer = portal + "/stalker_portal/c/index.html";
        cookie = "mac=" + mac_address + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        try {
            if (tokenInfoResponseCallHtml != null) tokenInfoResponseCallHtml.cancel();
            tokenInfoResponseCallHtml = RetroClass.getAPIService(portal).get_token_info_html(refer, cookie);
            tokenInfoResponseCallHtml.enqueue(new Callback<TokenInfoResponse>() {
                @Override
                public void onResponse(Call<TokenInfoResponse> call, Response<TokenInfoResponse> response) {
                    if (response.body() != null && response.body().getTokenModel() != null && response.body().getTokenModel().getToken() != null && !response.body().toString().isEmpty()) {
                        // Success on the Html token path stores true for the Html flag, then
                        // checks the profile with that token.
                        sharedPreferenceHelper.setSharedPReferenceIsStalkerHtml(true);
                        if (!is_stop)
                            getCheckProfileHtml(portal, response.body().getTokenModel().getToken());
                    } else {
                        // Without a token from either path, the check reports false.
                        if (!is_stop)
                            doCheckActivate(false);
                    }
                }

                @Override
                public void onFailure(Call<TokenInfoResponse> call, Throwable t) {
                    if (!is_stop) {
                        doCheckActivate(false);
                    }
                }
            });
        } catch (Exception e) {
            if (!is_stop) {
                doCheckActivate(false);
            }
        }
    }

    private void getCheckProfile(String portal, String token) {
        try {
            if (profileResponseCall != null)
                profileResponseCall.cancel();
            profileResponseCall = RetroClass.getAPIService(portal).get_profile("Bearer " + token, refer, cookie);
            profileResponseCall.enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    // The profile is accepted under the same id rule as getProfile, then the
                    // account is checked with the same token.
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getProfile().getId() != null && !response.body().getProfile().getId().isEmpty() && !response.body().getProfile().getId().equals("null")) {
                        if (!is_stop) {
                            onFailed_count = 0;
                            getCheckAccountInfo(portal, token);
                        }
                    } else {
                        if (!is_stop)
                            doCheckActivate(false);
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    if (!is_stop) {
                        Log.e("error", "profile onFailure");
                        // Only one retry is made when the counter starts at 0; the second failure
                        // reports false.
                        if (onFailed_count < 1) {
                            onFailed_count++;
                            getCheckProfile(portal, token);
                        } else
                            doCheckActivate(false);
                    }
                }
            });
        } catch (Exception e) {
            if (!is_stop)
                doCheckActivate(false);
        }
    }

    private void getCheckProfileHtml(String portal, String token) {
        try {
            if (profileResponseCallHtml != null)
                profileResponseCallHtml.cancel();
            profileResponseCallHtml = RetroClass.getAPIService(portal).get_profile_html("Bearer " + token, refer, cookie);
            profileResponseCallHtml.enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    if (response.body() != null && !response.body().toString().isEmpty() && response.body().getProfile().getId() != null && !response.body().getProfile().getId().isEmpty() && !response.body().getProfile().getId().equals("null")) {
                        if (!is_stop) {
                            getCheckAccountInfoHtml(portal, token);
                        }
                    } else {
                        if (!is_stop)
                            doCheckActivate(false);
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    if (!is_stop) {
                        // The same single-retry rule as getCheckProfile, counted from the shared
                        // counter.
                        if (onFailed_count < 1) {
                            onFailed_count++;
                            getCheckProfileHtml(portal, token);
                        } else
                            doCheckActivate(false);
                    }
                }
            });
        } catch (Exception e) {
            if (!is_stop)
                doCheckActivate(false);
        }
    }

    private void getCheckAccountInfoHtml(String portal, String token) {
        try {
            if (accountResponseCallHtml != null) accountResponseCallHtml.cancel();
            accountResponseCallHtml = RetroClass.getAPIService(portal).get_account_html("Bearer " + token, refer, cookie);
            accountResponseCallHtml.enqueue(new Callback<StalkerMiddleAccountResponse>() {
                @Override
                public void onResponse(Call<StalkerMiddleAccountResponse> call, Response<StalkerMiddleAccountResponse> response) {
                    onFailed_count = 0;
                    // An account with a non-empty MAC counts as activated. Its end date is stored
                    // in preferences exactly as received.
                    if (response.body() != null && response.body().getMiddleAccount() != null && !response.body().getMiddleAccount().getMac().isEmpty()) {
                        Log.e("response", response.body().toString());
                        sharedPreferenceHelper.setSharedPreferenceExpiredDate(response.body().getMiddleAccount().getEnd_date());
                        if (!is_stop)
                            doCheckActivate(true);
                    } else  doCheckActivate(false);
                }

                @Override
                public void onFailure(Call<StalkerMiddleAccountResponse> call, Throwable t) {
                    if (!is_stop) {
                        // Up to two retries when the counter starts at 0, then the check reports
                        // false.
                        if (onFailed_count < 2) {
                            onFailed_count++;
                            getCheckAccountInfoHtml(portal, token);
                        } else
                            doCheckActivate(false);
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                doCheckActivate(false);
        }
    }

    private void getCheckAccountInfo(String portal, String token) {
        try {
            if (accountResponseCall != null)
                accountResponseCall.cancel();
            accountResponseCall = RetroClass.getAPIService(portal).get_account("Bearer " + token, refer, cookie);
            accountResponseCall.enqueue(new Callback<StalkerAccountResponse>() {
                @Override
                public void onResponse(Call<StalkerAccountResponse> call, Response<StalkerAccountResponse> response) {
                    onFailed_count = 0;
                    // An account with a MAC counts as activated only if it also has a phone value.
                    // The expiry derived from that value by Utils.getExpireDate is stored in
                    // preferences.
                    if (response.body() != null && response.body().getAccount() != null && response.body().getAccount().getMac() != null) {
                        String phone_info = response.body().getAccount().getPhone();
                        String expire = Utils.getExpireDate(phone_info);
                        if (phone_info != null && !phone_info.isEmpty()) {
                            sharedPreferenceHelper.setSharedPreferenceExpiredDate(expire);
                            if (!is_stop)
                                doCheckActivate(true);
                        } else {
                            doCheckActivate(false);
                        }
                    } else {
                        doCheckActivate(false);
                    }
                }

                @Override
                public void onFailure(Call<StalkerAccountResponse> call, Throwable t) {
                    if (!is_stop) {
                        // Up to two retries when the counter starts at 0, then the check reports
                        // false.
                        if (onFailed_count < 2) {
                            onFailed_count++;
                            getCheckAccountInfo(portal, token);
                        } else
                            doCheckActivate(false);
                    }
                }
            });
        } catch (Exception ex) {
            if (!is_stop)
                doCheckActivate(false);
        }
    }

    /**
     * Receives the result of checkActivateDevice. The body is empty, so a subclass must override
     * it to react to the outcome.
     */
    protected void doCheckActivate(boolean is_success) {

    }

    /**
     * Receives step progress. The MAC chain sends 10, 20, 30, 50, 60, 70 and 90, the login chain
     * sends 10, 30, 40, 50, 70 and 90, and neither sends 100. The activation check sends none.
     */
    protected void sendProgress(int percent) {

    }

    /**
     * Final result of the mac_login and goToPlayList chains. The login chain passes over failed
     * category and stream steps and still ends with true, so true does not mean that every list
     * arrived.
     */
    protected void doNextTask(boolean is_success) {

    }
}
