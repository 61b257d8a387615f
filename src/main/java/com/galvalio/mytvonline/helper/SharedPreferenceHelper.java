/*
 * Persists the app's settings, login state, cached catalogue data and per-user lists in one
 * private SharedPreferences file, and converts model objects and lists to and from JSON with a
 * single shared Gson instance. Plain values are stored directly as strings, booleans or ints, and
 * most getters return a fallback when a key is absent, empty or holds a value of another type.
 * Many keys are scoped to the current user by joining the stored user id to a base key, so the
 * user id must be saved before those per-user values are written or read. The category-position
 * and EPG-date keys put the id in front, while the favourite, lock, history, hidden-category and
 * group keys put it at the end. Three position getters also check the category filter lists held
 * in NewTVApp before returning a saved index.
 */
package com.galvalio.mytvonline.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.models.CatchUpEpg;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.EpisodeMiddlewareModel;
import com.galvalio.mytvonline.models.EpisodeModel;
import com.galvalio.mytvonline.models.LoginModel;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.MovieInfoResponse;
import com.galvalio.mytvonline.models.PositionModel;
import com.galvalio.mytvonline.models.RecordedFileModels;
import com.galvalio.mytvonline.models.SelectedChannel;
import com.galvalio.mytvonline.models.StalkerEpgModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Every instance opens the same named preferences file, so helpers created from different contexts
 * read and write one shared store. Setters mostly use apply, which updates memory at once and
 * writes to disk in the background, so a getter called right after a setter already sees the new
 * value.
 */
public class SharedPreferenceHelper {
    /**
     * Name of the preferences file; changing it would leave every previously saved value behind in
     * the old file.
     */
    private final String PREF_FILE = "NEWTV";
    private SharedPreferences settings;
    private static final String APP_VERSION = "app_version";
    private static final String MAC_ADDRESS = "mac_address";
    private static final String UPDATE_URL = "update_url";
    private static final String IS_STALKER = "is_stalker";
    private static final String IS_STALKER_HTML = "is_stalker_html";
    private static final String HOST_URL = "host_url";
    private static final String LOGIN_INFO = "login_info";
    private static final String MOVIE_INFO = "movie_info";
    private static final String TOKEN = "token";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String CATCH_UP_MODELS = "catch_up_models";
    private static final String MOVIE_MODELS = "movie_models";
    private static final String EPISODE_MODELS = "episode_models";
    private static final String PIN_CODE = "pin_code";
    private static final String LANGUAGE_POSITION = "language_position";
    private static final String PLAYER_POSITION = "player_position";
    private static final String INVISIBLE_VOD_CATEGORIES = "invisible_vod_category";
    private static final String INVISIBLE_LIVE_CATEGORIES = "invisible_live_category";
    private static final String INVISIBLE_SERIES_CATEGORIES = "invisible_series_category";
    private static final String AUTO_POSITION = "auto_position";
    private static final String OSD_POSITION = "osd_position";
    private static final String PREF_KEY_CHANNEL_ID = "pref_key_channel_id";
    private static final String PREF_KEY_CHANNEL_NUMBER = "pref_key_channel_number";
    private static final String PREF_KEY_CHANNEL_NAME = "pref_key_channel_name";
    private static final String PREF_KEY_CHANNEL_LOGO = "pref_key_channel_logo";
    private static final String STALKER_CATCH_MODELS = "stalker_catch_models";
    private static final String EPISODE_MIDDLEWARE = "episode_middleware";
    /**
     * Holds the same string as PREF_KEY_CHANNEL_ID, so the selected-channel and last-channel
     * records share one stored stream id: saving either record overwrites that id, and clearing
     * either one removes it.
     */
    private static final String LAST_CHANNEL_ID = "pref_key_channel_id";
    private static final String LAST_CHANNEL_NUMBER = "last_key_channel_number";
    private static final String LAST_CHANNEL_NAME = "last_key_channel_name";
    private static final String LAST_CHANNEL_LOGO = "last_key_channel_logo";
    private static final String LAST_CHANNEL_CMD = "last_key_channel_cmd";
    private static final String LAST_CHANNEL_EPG_ID = "last_key_channel_epg_id";
    private static final String LIVE_FAVORITE = "live_favorite";
    private static final String LIVE_LOCK = "live_lock";
    private static final String VOD_FAVORITE = "vod_favorite";
    private static final String VOD_HISTORY = "vod_history";
    private static final String LIVE_CATEGORY_POS = "live_category_pos";
    private static final String LIVE_CHANNEL_POS = "live_channel_pos";
    private static final String VOD_CATEGORY_POS = "vod_category_pos";
    private static final String VOD_LOCK = "vod_lock";
    private static final String SERIES_CATEGORY_POS = "series_category_pos";
    private static final String SERIES_FAVORITE = "series_favorite";
    private static final String SERIES_HISTORY = "series_history";
    private static final String SERIES_LOCK = "series_lock";
    private static final String LIVE_ORIGINAL_CATEGORY = "live_original_category";
    private static final String MY_GROUP = "my_group";
    private static final String RECORDED_FILE = "recorded_file";
    private static final String CURRENT_RECORD_MODELS = "current_record_models";
    private static final String VOD_CATEGORY = "vod_category";
    private static final String LIVE_CATEGORY = "live_category";
    private static final String SERIES_CATEGORY = "series_category";
    private static final String LAST_EPG_DATE = "last_epg_date";
    private static final String EXPIRED_DATE = "expired_date";
    private static final String VOD_SORT = "vod_sort";
    private static final String SERIES_SORT = "series_sort";
    private static final String RECORDED_TIME = "recorded_time";
    /**
     * Shared by every JSON conversion in this class; the lists and models are serialized through
     * their fields by Gson's default reflection.
     */
    Gson gson;

    public SharedPreferenceHelper(Context context) {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        settings = context.getSharedPreferences(PREF_FILE, 0);
        gson = new Gson();
    }

    public void setSharedPreferenceExpiredDate(String expied_date){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(EXPIRED_DATE, expied_date);
        editor.apply();
    }

    /**
     * Returns an empty string when nothing is stored. getString throws ClassCastException if the
     * key holds a non-string value; the catch swallows it and the empty initial value is returned.
     */
    public String getSharedPreferenceExpiredDate(){
        String expied_date = "";
        try {
            expied_date = settings.getString(EXPIRED_DATE, "");
            if(expied_date == null || expied_date.isEmpty()){
                return "";
            }
        }catch (Exception ignored){
        }

        return expied_date;
    }

    public void setSharedPreferenceVodSort(String sort){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VOD_SORT, sort);
        editor.apply();
    }

    /**
     * Falls back to "added" when no sort is stored, when an empty string was saved, or when
     * reading fails, because the initial value survives the catch.
     */
    public String getSharedPreferenceVodSort(){
        String sort = "added";
        try {
            sort = settings.getString(VOD_SORT, "");
            if(sort == null || sort.isEmpty()){
                return "added";
            }
        }catch (Exception ignored){
        }

        return sort;
    }

    public void setSharedPreferenceSeriesSort(String sort){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERIES_SORT, sort);
        editor.apply();
    }

    /**
     * Same fallback rules as the VOD sort, but under its own key, so the two sort choices are
     * independent.
     */
    public String getSharedPreferenceSeriesSort(){
        String sort = "added";
        try {
            sort = settings.getString(SERIES_SORT, "");
            if(sort == null || sort.isEmpty()){
                return "added";
            }
        }catch (Exception ignored){
        }

        return sort;
    }

    public void setSharedPreferenceRecordedTime(String time){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RECORDED_TIME, time);
        editor.apply();
    }

    /**
     * Unlike the neighbouring getters there is no try block here, so a non-string value under this
     * key throws to the caller instead of yielding the default.
     */
    public String getSharedPreferenceRecordedTime(){
        return settings.getString(RECORDED_TIME, "");
    }

    public void setSharedPreferenceMacAddress(String mac_address){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MAC_ADDRESS, mac_address);
        editor.apply();
    }

    /**
     * Returns null, not an empty string, when no MAC address is stored, when it is empty, or when
     * it cannot be read; callers must check for null before using it.
     */
    public String getSharedPreferenceMacAddress(){
        String mac_address;
        try {
            mac_address = settings.getString(MAC_ADDRESS, "");
            if(mac_address == null || mac_address.isEmpty()){
                return null;
            }
        }catch (Exception ignored){
            return null;
        }

        return mac_address;
    }

    public void setSharedPreferenceIsStalker(boolean status){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_STALKER, status);
        editor.apply();
    }

    public void setSharedPreferenceUpdateUrl(String url){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UPDATE_URL, url);
        editor.apply();
    }

    /**
     * Returns an empty string for a missing, empty or unreadable update URL.
     */
    public String getSharedPreferenceUpdateUrl(){
        String update_url = "";
        try {
            update_url = settings.getString(UPDATE_URL, "");
            if(update_url == null || update_url.isEmpty()){
                return "";
            }
        }catch (Exception ignored){
        }

        return update_url;
    }

    public void setSharedPreferenceAppVersion(String app_version){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(APP_VERSION, app_version);
        editor.apply();
    }

    /**
     * Falls back to "0.0" when no version was saved or the saved one is empty, so a fresh install
     * always reads a parseable version text.
     */
    public String getSharedPreferenceAppVersion(){
        String app_version = "0.0";
        try {
            app_version = settings.getString(APP_VERSION, "0.0");
            if(app_version == null || app_version.isEmpty()){
                return "0.0";
            }
        }catch (Exception ignored){
        }

        return app_version;
    }

    /**
     * Returns false when the flag was never saved or the key holds a non-boolean value, since
     * getBoolean's ClassCastException is swallowed.
     */
    public boolean getSharedPreferenceIsStalker(){
        boolean is_stalker = false;
        try {
            is_stalker = settings.getBoolean(IS_STALKER, false);
        }catch (Exception ignored){
        }

        return is_stalker;
    }

    public void setSharedPReferenceIsStalkerHtml(boolean status){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_STALKER_HTML, status);
        editor.apply();
    }

    /**
     * Same rules as the plain stalker flag, stored under a separate key.
     */
    public boolean getSharedPreferenceIsStalkerHtml(){
        boolean is_stalker_html = false;
        try {
            is_stalker_html = settings.getBoolean(IS_STALKER_HTML, false);
        }catch (Exception ignored){
        }

        return is_stalker_html;
    }

    public void setSharedPreferenceUserId(String user_id){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ID, user_id);
        editor.apply();
    }

    /**
     * This id is the scope for every per-user key below. When no id has been saved it returns an
     * empty string, and the per-user keys then collapse to their bare base names, so values
     * written before login land under those unscoped keys.
     */
    public String getSharedPreferenceUserId(){
        String user_id = "";
        try {
            user_id = settings.getString(USER_ID, "");
        }catch (Exception ignored){
        }

        return user_id;
    }

    public void setSharedPreferenceHostUrl(String host_url){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOST_URL, host_url);
        editor.apply();
    }

    /**
     * Returns an empty string when no host has been saved.
     */
    public String getSharedPreferenceHostUrl(){
        String host_url = "";
        try {
            host_url = settings.getString(HOST_URL, "");
        }catch (Exception ignored){
        }

        return host_url;
    }

    public void setSharedPreferenceToken(String token){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    /**
     * Returns an empty string when no token has been saved.
     */
    public String getSharedPreferenceToken(){
        String token = "";
        try {
            token = settings.getString(TOKEN, "");
        }catch (Exception ignored){
        }

        return token;
    }

    public void setSharedPreferenceUsername(String username){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_NAME, username);
        editor.apply();
    }

    public String getSharedPreferenceUsername(){
        String username = "";
        try {
            username = settings.getString(USER_NAME, "");
        }catch (Exception ignored){
        }

        return username;
    }

    public void setSharedPreferencePassword(String password){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PASSWORD, password);
        editor.apply();
    }

    /**
     * Returns an empty string when no password has been saved.
     */
    public String getSharedPreferencePassword(){
        String password = "";
        try {
            password = settings.getString(PASSWORD, "");
        }catch (Exception ignored){
        }

        return password;
    }

    /**
     * The login model is stored as one JSON object; saving a null model stores the text null.
     */
    public void setSharedPreferenceLoginInfo(LoginModel loginModel){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LOGIN_INFO, gson.toJson(loginModel));
        editor.apply();
        // commit after apply writes the same edits to disk synchronously before this method
        // returns; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Returns null when nothing is stored or the JSON is malformed. Only JsonSyntaxException is
     * caught here, so a non-string value under the key throws to the caller.
     */
    public LoginModel getSharedPreferenceLoginModel() {
        try {
            String json = settings.getString(LOGIN_INFO, "");
            if(json == null || json.equalsIgnoreCase("")){
                return null;
            }
            // A stored JSON null, written when a null model was saved, deserializes to null as
            // well.
            return gson.fromJson(json, LoginModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The key puts the user id in front of the base name: with user id "42" the key is
     * "42last_epg_date", so each account keeps its own EPG refresh date.
     */
    public String getSharedPreferenceLastEpgDate(){
        String last_epg_date = "";
        try {
            String user_id = getSharedPreferenceUserId();
            last_epg_date = settings.getString(user_id + LAST_EPG_DATE, "");
        }catch (Exception ignored){
        }

        return last_epg_date;
    }

    /**
     * Must run after the user id is saved, or the date is written under the unscoped base key and
     * later reads for a logged-in user will not find it.
     */
    public void setSharedPreferenceLastEpgDate(String last_epg_date){
        SharedPreferences.Editor editor = settings.edit();
        String user_id = getSharedPreferenceUserId();
        editor.putString(user_id + LAST_EPG_DATE, last_epg_date);
        editor.apply();
    }

    /**
     * The whole list is serialized and replaces any earlier list; nothing is merged, so callers
     * add or remove items on a list from the getter and save it back.
     */
    public void setSharedPreferenceRecordedFiles(List<RecordedFileModels> recordedModels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RECORDED_FILE, gson.toJson(recordedModels));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when the key is missing, empty or unreadable. If a null list was
     * saved, the stored text null is read back by Gson as null, not an empty list.
     */
    public List<RecordedFileModels> getSharedPreferenceRecordedFiles() {
        try {
            String json = settings.getString(RECORDED_FILE, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            // The anonymous TypeToken subclass keeps the generic element type at runtime so Gson
            // builds RecordedFileModels items instead of untyped maps.
            Type type = new TypeToken<List<RecordedFileModels>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Kept under a different key from the recorded-file list, so the two lists are saved and
     * loaded independently.
     */
    public void setSharedPreferenceCurrentRecordedFiles(List<RecordedFileModels> recordedModels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CURRENT_RECORD_MODELS, gson.toJson(recordedModels));
        editor.apply();
        editor.commit();
    }

    public List<RecordedFileModels> getSharedPreferenceCurrentRecordedFiles() {
        try {
            String json = settings.getString(CURRENT_RECORD_MODELS, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<RecordedFileModels>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Category caches are not scoped to the user id, so all accounts on the device share one VOD,
     * live and series category list.
     */
    public void setSharedPreferenceVodCategory(List<CategoryModel> categoryModels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VOD_CATEGORY, gson.toJson(categoryModels));
        editor.apply();
        editor.commit();
    }

    /**
     * Same empty-list fallbacks as the recorded-file getter.
     */
    public List<CategoryModel> getSharedPreferenceVodCategory() {
        try {
            String json = settings.getString(VOD_CATEGORY, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<CategoryModel>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceLiveCategory(List<CategoryModel> categoryModels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LIVE_CATEGORY, gson.toJson(categoryModels));
        editor.apply();
        editor.commit();
    }

    public List<CategoryModel> getSharedPreferenceLiveCategory() {
        try {
            String json = settings.getString(LIVE_CATEGORY, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<CategoryModel>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceSeriesCategory(List<CategoryModel> categoryModels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERIES_CATEGORY, gson.toJson(categoryModels));
        editor.apply();
        editor.commit();
    }

    public List<CategoryModel> getSharedPreferenceSeriesCategory() {
        try {
            String json = settings.getString(SERIES_CATEGORY, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<CategoryModel>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * The caller's type string is used as the key verbatim, so it shares the key space with the
     * constants above; passing "vod_sort", for example, would read the VOD sort value.
     */
    public String getSharedPreferenceLastPlaylistDate(String type){
        String last_epg_date = "";
        try {
            last_epg_date = settings.getString(type, "");
            if(last_epg_date == null || last_epg_date.isEmpty()){
                return "";
            }
        }catch (Exception ignored){
        }

        return last_epg_date;
    }

    /**
     * Writes under the caller's key with no user scoping; the same string must be passed to the
     * getter.
     */
    public void setSharedPreferenceLastPlaylistDate(String type, String last_epg_date){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(type, last_epg_date);
        editor.apply();
    }

    /**
     * Position lists are keyed by the caller's string alone, not by user, and each save replaces
     * the whole list for that key.
     */
    public void setSharedPreferencePositionModel(String type, List<PositionModel> positionModels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(type, gson.toJson(positionModels));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when the key is missing, empty or holds something other than a
     * PositionModel JSON array.
     */
    public List<PositionModel> getSharedPreferencePositionModel(String type) {
        try {
            String jsonPlayList = settings.getString(type, "");
            if(jsonPlayList == null || jsonPlayList.isEmpty()){
                return new ArrayList<>();
            }
            Type playListType = new TypeToken<List<PositionModel>>() {}.getType();
            return gson.fromJson(jsonPlayList, playListType);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Default is 1 here, unlike the VOD and series positions which default to 0.
     */
    public int getSharedPreferenceLiveCategoryPos(){
        int pos = 1;
        try {
            String user_id = getSharedPreferenceUserId();
            int saved_pos = settings.getInt(user_id + LIVE_CATEGORY_POS, 1);
            // Accepts the saved index only if it is at most the last index of the live filter
            // list. Example: with 5 filters and saved 4, returns 4; with saved 5, returns 1. With
            // an empty list the bound is -1, so the default 1 is returned. A negative saved value
            // passes the check. Any exception here leaves the default in place.
            if(saved_pos <= NewTVApp.live_categories_filter.size()-1){
                pos = saved_pos;
            }
        }catch (Exception ignored){
        }

        return pos;
    }

    public void setSharedPreferenceLiveCategoryPos(int pos){
        SharedPreferences.Editor editor = settings.edit();
        String user_id = getSharedPreferenceUserId();
        // Key is the user id followed by the base name, the same order as the getter.
        editor.putInt(user_id + LIVE_CATEGORY_POS, pos);
        editor.apply();
    }

    /**
     * Same bound check against the VOD filter list, with 0 as the fallback: with 3 filters, saved
     * 2 returns 2 and saved 3 returns 0.
     */
    public int getSharedPreferenceVodCategoryPos(){
        int pos = 0;
        try {
            String user_id = getSharedPreferenceUserId();
            int saved_pos = settings.getInt(user_id + VOD_CATEGORY_POS, 0);
            if(saved_pos <= NewTVApp.vod_categories_filter.size()-1){
                pos = saved_pos;
            }
        }catch (Exception ignored){
        }

        return pos;
    }

    public void setSharedPreferenceVodCategoryPos(int pos){
        SharedPreferences.Editor editor = settings.edit();
        String user_id = getSharedPreferenceUserId();
        editor.putInt(user_id + VOD_CATEGORY_POS, pos);
        editor.apply();
    }

    /**
     * No bound check is applied to the channel index; whatever was saved for this user is
     * returned, or 0 if none was.
     */
    public int getSharedPreferenceLiveChannelPos(){
        int pos = 0;
        try {
            String user_id = getSharedPreferenceUserId();
            pos = settings.getInt(user_id + LIVE_CHANNEL_POS, 0);
        }catch (Exception ignored){
        }

        return pos;
    }

    public void setSharedPreferenceSeriesCategoryPos(int pos){
        SharedPreferences.Editor editor = settings.edit();
        String user_id = getSharedPreferenceUserId();
        editor.putInt(user_id + SERIES_CATEGORY_POS, pos);
        editor.apply();
    }

    /**
     * Bounded by the series filter list size in the same way as the VOD position, falling back to
     * 0.
     */
    public int getSharedPreferenceSeriesCategoryPos(){
        int pos = 0;
        try {
            String user_id = getSharedPreferenceUserId();
            int saved_pos = settings.getInt(user_id + SERIES_CATEGORY_POS, 0);
            if(saved_pos <= NewTVApp.series_categories_filter.size()-1){
                pos = saved_pos;
            }
        }catch (Exception ignored){
        }

        return pos;
    }

    public void setSharedPreferenceLiveChannelPos(int pos){
        SharedPreferences.Editor editor = settings.edit();
        String user_id = getSharedPreferenceUserId();
        editor.putInt(user_id + LIVE_CHANNEL_POS, pos);
        editor.apply();
    }

    /**
     * A null channel removes all four selected-channel keys. Because the id key is shared with the
     * last-channel record, this also clears the last channel's stream id.
     */
    public void setSharedPreferenceSelectedChannel(SelectedChannel channel){
        SharedPreferences.Editor editor = settings.edit();
        if(channel == null){
            editor.remove(PREF_KEY_CHANNEL_ID);
            editor.remove(PREF_KEY_CHANNEL_NUMBER);
            editor.remove(PREF_KEY_CHANNEL_NAME);
            editor.remove(PREF_KEY_CHANNEL_LOGO);
            editor.apply();
            editor.commit();
        }else{
            try {
                // If any channel getter throws, the catch skips both apply and commit, so none of
                // the four values is saved.
                editor.putInt(PREF_KEY_CHANNEL_ID, channel.getStream_id());
                editor.putString(PREF_KEY_CHANNEL_LOGO, channel.getLogo());
                editor.putInt(PREF_KEY_CHANNEL_NUMBER, channel.getChannel_num());
                editor.putString(PREF_KEY_CHANNEL_NAME, channel.getChannel_name());
                editor.apply();
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a channel from the stored fields, using empty strings and zero ids for any that are
     * missing, so an empty store yields a channel with stream id 0 rather than null. The catch
     * only covers JsonSyntaxException, so a mistyped value throws to the caller.
     */
    public SelectedChannel getSharedPreferenceSelectedChannel() {
        try {
            String channel_name =  settings.getString(PREF_KEY_CHANNEL_NAME, "");
            String logo =  settings.getString(PREF_KEY_CHANNEL_LOGO, "");
            // Reads the id key shared with the last-channel record, so it returns whichever record
            // saved an id most recently.
            int stream_id = settings.getInt(PREF_KEY_CHANNEL_ID, 0);
            int num = settings.getInt(PREF_KEY_CHANNEL_NUMBER, 0);
            SelectedChannel last_channel = new SelectedChannel();
            last_channel.setChannel_name(channel_name);
            last_channel.setLogo(logo);
            last_channel.setChannel_num(num);
            last_channel.setStream_id(stream_id);
            return last_channel;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setSharedPreferenceCatchUpModels(List<CatchUpEpg> catchUpEpgs){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CATCH_UP_MODELS, gson.toJson(catchUpEpgs));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list for a missing, empty or unreadable catch-up list.
     */
    public List<CatchUpEpg> getSharedPreferenceCatchUpModels() {
        try {
            String json = settings.getString(CATCH_UP_MODELS, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<CatchUpEpg>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceMovieInfo(MovieInfoResponse movieInfo){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MOVIE_INFO, gson.toJson(movieInfo));
        editor.apply();
        editor.commit();
    }

    /**
     * Unlike the list getters this returns null, not an empty object, when nothing usable is
     * stored or parsing fails.
     */
    public MovieInfoResponse getSharedPreferenceMovieInfo() {
        try {
            String json = settings.getString(MOVIE_INFO, "");
            if(json == null || json.isEmpty()){
                return null;
            }
            // A TypeToken for a non-generic class gives the same result as passing
            // MovieInfoResponse.class.
            Type type = new TypeToken<MovieInfoResponse>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public void setSharedPreferenceMovieModels(List<Movie> movies){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MOVIE_MODELS, gson.toJson(movies));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when no movie list is stored or it cannot be parsed.
     */
    public List<Movie> getSharedPreferenceMovieModels() {
        try {
            String json = settings.getString(MOVIE_MODELS, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<Movie>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceEpisodeModels(List<EpisodeModel> episodeModels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(EPISODE_MODELS, gson.toJson(episodeModels));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when no episode list is stored or it cannot be parsed.
     */
    public List<EpisodeModel> getSharedPreferenceEpisodeModels() {
        try {
            String json = settings.getString(EPISODE_MODELS, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<EpisodeModel>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferencePinCode(String pin){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PIN_CODE, pin);
        editor.apply();
    }

    /**
     * Returns the fixed default string when no PIN has been saved; a non-string value under the
     * key is also replaced by that default.
     */
    public String getSharedPreferencePinCode(){
        String pin = "0000";
        try {
            pin = settings.getString(PIN_CODE, "0000");
        }catch (Exception ignored){
        }

        return pin;
    }

    public void setSharedPreferenceLanguagePosition(int position){
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LANGUAGE_POSITION, position);
        editor.apply();
    }

    /**
     * Returns 0 when no language index has been saved.
     */
    public int getSharedPreferenceLanguagePosition(){
        int position = 0;
        try {
            position = settings.getInt(LANGUAGE_POSITION, 0);
        }catch (Exception ignored){
        }

        return position;
    }

    /**
     * These External methods store the index under the player_position key.
     */
    public void setSharedPreferenceExternalPosition(int position){
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PLAYER_POSITION, position);
        editor.apply();
    }

    public int getSharedPreferenceExternalPosition(){
        int position = 0;
        try {
            position = settings.getInt(PLAYER_POSITION, 0);
        }catch (Exception ignored){
        }

        return position;
    }

    /**
     * The user id is appended to the base key: with id "42" the key is "invisible_vod_category42".
     * Returns a new empty list when nothing is stored or parsing fails.
     */
    public List<String> getSharedPreferenceInvisibleVodCategory() {
        try {
            String json = settings.getString(INVISIBLE_VOD_CATEGORIES + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same per-user suffix scheme and fallbacks as the hidden VOD categories.
     */
    public List<String> getSharedPreferenceInvisibleLiveCategory() {
        try {
            String json = settings.getString(INVISIBLE_LIVE_CATEGORIES + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same per-user suffix scheme and fallbacks as the hidden VOD categories.
     */
    public List<String> getSharedPreferenceInvisibleSeriesCategory() {
        try {
            String json = settings.getString(INVISIBLE_SERIES_CATEGORIES + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the whole hidden list for the current user; must run after the user id is saved to
     * land under that user's key.
     */
    public void setSharedPreferenceInvisibleVodCategory(List<String> category_names){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INVISIBLE_VOD_CATEGORIES + getSharedPreferenceUserId(), gson.toJson(category_names));
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceInvisibleLiveCategory(List<String> category_names){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INVISIBLE_LIVE_CATEGORIES + getSharedPreferenceUserId(), gson.toJson(category_names));
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceInvisibleSeriesCategory(List<String> category_names){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INVISIBLE_SERIES_CATEGORIES + getSharedPreferenceUserId(), gson.toJson(category_names));
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceAutoPosition(int position){
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(AUTO_POSITION, position);
        editor.apply();
    }

    /**
     * Returns 0 when no auto index has been saved.
     */
    public int getSharedPreferenceAutoPosition(){
        int position = 0;
        try {
            position = settings.getInt(AUTO_POSITION, 0);
        }catch (Exception ignored){
        }

        return position;
    }

    public void setSharedPreferenceOsdPosition(int position){
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OSD_POSITION, position);
        editor.apply();
    }

    /**
     * Returns 2 when no OSD index has been saved or the stored value is not an int.
     */
    public int getSharedPreferenceOsdPosition(){
        int position = 2;
        try {
            position = settings.getInt(OSD_POSITION, 2);
        }catch (Exception ignored){
        }

        return position;
    }

    public void setSharedPreferenceStalkerCatchModels(List<StalkerEpgModel> stalkerEpgModels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(STALKER_CATCH_MODELS, gson.toJson(stalkerEpgModels));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when no stalker EPG list is stored or it cannot be parsed.
     */
    public List<StalkerEpgModel> getSharedPreferenceStalkerCatchModels() {
        try {
            String json = settings.getString(STALKER_CATCH_MODELS, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<StalkerEpgModel>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceEpisodeMiddleware(List<EpisodeMiddlewareModel> modelList){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(EPISODE_MIDDLEWARE, gson.toJson(modelList));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when no episode middleware list is stored or it cannot be parsed.
     */
    public List<EpisodeMiddlewareModel> getSharedPreferenceEpisodeMiddleware() {
        try {
            String json = settings.getString(EPISODE_MIDDLEWARE, "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<EpisodeMiddlewareModel>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Combines the shared stream id key with the last-channel name, logo and number keys plus cmd
     * and EPG id, which only this record stores. Missing fields come back as empty strings or 0,
     * so this returns a channel object rather than null when nothing was saved.
     */
    public SelectedChannel getSharedPreferenceLastChannel() {
        try {
            String channel_name =  settings.getString(LAST_CHANNEL_NAME, "");
            String logo =  settings.getString(LAST_CHANNEL_LOGO, "");
            // Uses PREF_KEY_CHANNEL_ID, the same string as LAST_CHANNEL_ID, so the id read here
            // may have been written by the selected-channel setter.
            int stream_id = settings.getInt(PREF_KEY_CHANNEL_ID, 0);
            int num = settings.getInt(LAST_CHANNEL_NUMBER, 0);
            String cmd = settings.getString(LAST_CHANNEL_CMD, "");
            String epg_id = settings.getString(LAST_CHANNEL_EPG_ID, "");
            SelectedChannel last_channel = new SelectedChannel();
            last_channel.setChannel_name(channel_name);
            last_channel.setLogo(logo);
            last_channel.setChannel_num(num);
            last_channel.setStream_id(stream_id);
            last_channel.setCmd(cmd);
            last_channel.setEpg_channel_id(epg_id);
            return last_channel;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null channel removes all six last-channel keys, including the shared stream id that the
     * selected-channel record also reads.
     */
    public void setSharedPreferenceLastChannel(SelectedChannel channel){
        SharedPreferences.Editor editor = settings.edit();
        if(channel == null){
            editor.remove(LAST_CHANNEL_ID);
            editor.remove(LAST_CHANNEL_NUMBER);
            editor.remove(LAST_CHANNEL_NAME);
            editor.remove(LAST_CHANNEL_LOGO);
            editor.remove(LAST_CHANNEL_CMD);
            editor.remove(LAST_CHANNEL_EPG_ID);
            editor.apply();
            editor.commit();
        }else{
            try {
                // If any getter throws before apply, the catch skips saving, so none of the six
                // fields is written.
                editor.putInt(LAST_CHANNEL_ID, channel.getStream_id());
                editor.putString(LAST_CHANNEL_LOGO, channel.getLogo());
                editor.putInt(LAST_CHANNEL_NUMBER, channel.getChannel_num());
                editor.putString(LAST_CHANNEL_NAME, channel.getChannel_name());
                editor.putString(LAST_CHANNEL_CMD, channel.getCmd());
                editor.putString(LAST_CHANNEL_EPG_ID, channel.getEpg_channel_id());
                editor.apply();
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Favourite channel ids are stored per user with the id appended to the key; each save
     * replaces the whole list.
     */
    public void setSharedPreferenceFavoriteChannels(List<String> favorite_channels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LIVE_FAVORITE + getSharedPreferenceUserId(), gson.toJson(favorite_channels));
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceLockChannels(List<String> locked_channels){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LIVE_LOCK + getSharedPreferenceUserId(), gson.toJson(locked_channels));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when the user has no favourites stored or parsing fails.
     */
    public List<String> getSharedPreferenceFavoriteChannels() {
        try {
            String json = settings.getString(LIVE_FAVORITE + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns a new empty list when the user has no locked channels stored or parsing fails.
     */
    public List<String> getSharedPreferenceLockChannels() {
        try {
            String json = settings.getString(LIVE_LOCK + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceFavoriteMovies(List<String> favorite_movies){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VOD_FAVORITE + getSharedPreferenceUserId(), gson.toJson(favorite_movies));
        editor.apply();
        editor.commit();
    }

    public List<String> getSharedPreferenceFavoriteMovies() {
        try {
            String json = settings.getString(VOD_FAVORITE + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceHistoryMovies(List<String> history_movies){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VOD_HISTORY + getSharedPreferenceUserId(), gson.toJson(history_movies));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when the user has no movie history stored or parsing fails.
     */
    public List<String> getSharedPreferenceHistoryMovies() {
        try {
            String json = settings.getString(VOD_HISTORY + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceLockMovies(List<String> locked_movies){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VOD_LOCK + getSharedPreferenceUserId(), gson.toJson(locked_movies));
        editor.apply();
        editor.commit();
    }

    public List<String> getSharedPreferenceLockMovies() {
        try {
            String json = settings.getString(VOD_LOCK + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceFavoriteSeries(List<String> favorite_series){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERIES_FAVORITE + getSharedPreferenceUserId(), gson.toJson(favorite_series));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns a new empty list when the user has no favourite series stored or parsing fails.
     */
    public List<String> getSharedPreferenceFavoriteSeries() {
        try {
            String json = settings.getString(SERIES_FAVORITE + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceHistorySeries(List<String> history_series){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERIES_HISTORY + getSharedPreferenceUserId(), gson.toJson(history_series));
        editor.apply();
        editor.commit();
    }

    public List<String> getSharedPreferenceHistorySeries() {
        try {
            String json = settings.getString(SERIES_HISTORY + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceLockSeries(List<String> locked_series){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERIES_LOCK + getSharedPreferenceUserId(), gson.toJson(locked_series));
        editor.apply();
        editor.commit();
    }

    public List<String> getSharedPreferenceLockSeries() {
        try {
            String json = settings.getString(SERIES_LOCK + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceMyGroupCategory(List<String> my_group_category){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MY_GROUP + getSharedPreferenceUserId(), gson.toJson(my_group_category));
        editor.apply();
        editor.commit();
    }

    /**
     * The group names are stored per user; each group's channel list is saved separately through
     * the keyed methods below.
     */
    public List<String> getSharedPreferenceMyGroupCategory() {
        try {
            String json = settings.getString(MY_GROUP + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * The caller's key gets the user id appended, so the same key string used for two accounts
     * maps to two separate entries.
     */
    public void setSharedPreferenceMyGroupChannels(String key, List<String> my_group_channel){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key + getSharedPreferenceUserId(), gson.toJson(my_group_channel));
        editor.apply();
        editor.commit();
    }

    /**
     * Must be given the same key string passed to the setter; returns a new empty list when
     * nothing is stored for this user.
     */
    public List<String> getSharedPreferenceMyGroupChannels(String key) {
        try {
            String json = settings.getString(key + getSharedPreferenceUserId(), "");
            if(json == null || json.isEmpty()){
                return new ArrayList<>();
            }
            Type type = new TypeToken<List<String>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Removes only the caller's key with the current user id appended, matching the keyed
     * group-channel methods. commit writes the removal synchronously. If no user id is saved, the
     * bare key itself is removed.
     */
    public void removeKeys(String key){
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key + getSharedPreferenceUserId());
        editor.commit();
    }
}
