/*
 * Keeps the app's Realm database of playlists, live channels, EPG programmes, movies and series in
 * step with what the UI reads and toggles, and mirrors the playlist table to and from a JSON file
 * on device storage. Playlists travel file → Gson → PlayListOriginalModel → PlayListModel → Realm
 * on load, and the reverse path on save. The other helpers query or flip flags on EPGChannel,
 * MovieModel and SeriesModel rows. A separate set keeps per-user favourite, history and lock
 * copies of Movie data under an "id:userId" key. One static Realm field is shared by every method.
 * The playlist methods always reopen it, while the rest open it only when it is still null.
 */
package com.galvalio.mytvonline.apps;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;
import com.galvalio.mytvonline.models.EPGModel;
import com.galvalio.mytvonline.models.FavMovieModel;
import com.galvalio.mytvonline.models.FavSeriesModel;
import com.galvalio.mytvonline.models.HistoryMovieModel;
import com.galvalio.mytvonline.models.HistorySeriesModel;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.models.LockMovieModel;
import com.galvalio.mytvonline.models.LockSeriesModel;
import com.galvalio.mytvonline.models.Movie;
import com.galvalio.mytvonline.models.MovieModel;
import com.galvalio.mytvonline.models.PlayListModel;
import com.galvalio.mytvonline.models.PlayListOriginalModel;
import com.galvalio.mytvonline.models.SeriesModel;
import com.galvalio.mytvonline.utils.Utils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GetRealmModels {

    /**
     * Directory used for the playlist file below Android Q. It is evaluated once, when the class
     * is first loaded, from the application instance returned by NewTVApp.getInstance(), so it
     * reflects the state at that moment.
     */
    static final String path = Utils.getDefaultAssetsPath(NewTVApp.getInstance()).getPath();
    static final String TAG = GetRealmModels.class.getName();
    /**
     * File name of the playlist JSON. It is joined to either the external files dir or path,
     * depending on the SDK level, in both ReadFile and saveToFile, so changing it moves the file
     * for both the load and the save.
     */
    public static String play_list = ".mytvonline";
    /**
     * Shared Realm handle used by every query in the class. Realm instances are bound to the
     * thread that opened them, so results read through this field belong to that thread.
     */
    public static Realm realm;

    /**
     * Initialises Realm and opens the "NewTV.realm" file at schema version 1. Each call builds the
     * same configuration again and also sets it as the default, so later
     * Realm.getDefaultInstance() calls elsewhere resolve to this same file.
     */
    private static Realm getRealm(Context context) {
        Realm.init(context);
        // deleteRealmIfMigrationNeeded means a model change that does not match version 1 wipes
        // the stored data instead of migrating it. allowWritesOnUiThread lets the
        // executeTransaction calls in this class run on the main thread without Realm rejecting
        // them.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("NewTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        // Realm keeps one cached instance per thread and configuration, so repeated calls on the
        // same thread hand back that instance rather than opening the file again.
        return Realm.getInstance(realmConfiguration);
    }

    /**
     * Replaces the whole playlist table with the contents of the playlist file. Each JSON entry is
     * copied field by field into a Realm model, then the old rows are deleted and the new ones
     * inserted. If the file is missing or empty, getOriginalPlaylistModel yields an empty list and
     * the transaction still runs, which leaves the table empty.
     */
    public static void getPlaylistModelsFromDevice(Context context) {
        List<PlayListOriginalModel> originalModels = getOriginalPlaylistModel();
        List<PlayListModel> playListModels = new ArrayList<>();
        for (PlayListOriginalModel originalModel : originalModels) {
            PlayListModel playListModel = new PlayListModel();
            playListModel.setName(originalModel.getName());
            playListModel.setDomain(originalModel.getDomain());
            playListModel.setUsername(originalModel.getUsername());
            playListModel.setPassword(originalModel.getPassword());
            playListModel.setIs_stalker(originalModel.isIs_stalker());
            playListModel.setIs_last(originalModel.isIs_last());
            // The file model spells the field expired_date while the Realm model uses expire_date,
            // so this line is the only link between the two; keep it in step with the reverse copy
            // in getOriginalModelsFromRealm.
            playListModel.setExpire_date(originalModel.getExpired_date());
            playListModels.add(playListModel);
        }
        realm = getRealm(context);
        realm.executeTransaction(realm1 -> {
            // Deleting before inserting inside one transaction means the table is never seen
            // half-replaced, and entries that are gone from the file do not linger alongside the
            // new ones.
            realm1.where(PlayListModel.class).findAll().deleteAllFromRealm();
            realm1.insertOrUpdate(playListModels);
        });
    }

    /**
     * Parses the playlist file as a JSON array of PlayListOriginalModel. The empty-string check
     * catches the case where ReadFile failed or found no file, so Gson is never handed empty
     * input.
     */
    private static List<PlayListOriginalModel> getOriginalPlaylistModel() {
        Gson gson = new Gson();
        String jSon = ReadFile();
        if (jSon.equalsIgnoreCase(""))
            return new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic List<PlayListOriginalModel> type at
        // runtime, so Gson builds typed elements rather than generic maps.
        return gson.fromJson(jSon, new TypeToken<List<PlayListOriginalModel>>(){}.getType());
    }

    /**
     * Reads the whole playlist file into one string, appending the system line separator after
     * every line. It returns "" when the file does not exist or reading fails; the exception is
     * only logged.
     */
    private static String ReadFile() {
        String res = "";
        try {
            File file = new File(path);
            File json;
            // From Android Q on, the file sits in the app-specific external files directory
            // returned by getExternalFilesDir(null). Older versions use the directory held in
            // path. saveToFile picks the location the same way, so a file written on one SDK level
            // is read back from the same place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                json = new File(NewTVApp.getInstance().getExternalFilesDir(null), play_list);
            }
            else
                json = new File(file.getPath() + File.separator + play_list);

            FileInputStream fis = new FileInputStream(json);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips the line ending, so the separator is added back. A file holding
                // "[{...}]" plus a newline comes back as the same text with the platform
                // separator.
                sb.append(line).append(System.getProperty("line.separator"));
            }
            fis.close();
            res = sb.toString();
            bufferedReader.close();
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        // Stays "" unless the whole loop finished, because res is assigned only after every line
        // has been read.
        return res;
    }

    /**
     * Serialises every playlist now in Realm to the playlist file as one JSON array followed by a
     * line separator, in the format getOriginalPlaylistModel expects. Any IO failure is logged and
     * swallowed, so callers get no signal that the file was not written.
     */
    public static void saveToFile(Context context) {
        List<PlayListOriginalModel> originalModels = getOriginalModelsFromRealm(context);
        Gson gson = new Gson();
        try {
            File file = new File(path);
            // Creates the legacy directory when it is absent. This runs on every SDK level, even
            // though the file itself goes to the external files dir from Q on.
            if (!file.exists())
                file.mkdir();
            File json;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                json = new File(NewTVApp.getInstance().getExternalFilesDir(null), play_list);
            }
            else
                json = new File(file.getPath() + File.separator + play_list);

            // The old file is removed and a fresh empty one created, so even though the stream
            // below opens in append mode, the file ends up holding only this write.
            if (json.exists()) {
                json.delete();
            }
            json.createNewFile();
            FileOutputStream fos = new FileOutputStream(json, true);
            // getBytes uses the platform default charset. The written text is the Gson array of
            // the current rows, for example "[]" when the table is empty.
            fos.write((gson.toJson(originalModels) + System.getProperty("line.separator")).getBytes());
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds file models from the Realm playlist rows; this is the reverse of the copy in
     * getPlaylistModelsFromDevice. It copies name, domain, credentials, the two flags and the
     * expiry date.
     */
    private static List<PlayListOriginalModel> getOriginalModelsFromRealm(Context context) {
        List<PlayListModel> playListModels = getPlayListModels(context);
        List<PlayListOriginalModel> originalModels = new ArrayList<>();
        for (PlayListModel playListModel : playListModels) {
            PlayListOriginalModel originalModel = new PlayListOriginalModel();
            originalModel.setName(playListModel.getName());
            originalModel.setDomain(playListModel.getDomain());
            originalModel.setUsername(playListModel.getUsername());
            originalModel.setPassword(playListModel.getPassword());
            originalModel.setIs_stalker(playListModel.isIs_stalker());
            originalModel.setIs_last(playListModel.isIs_last());
            // Maps the Realm expire_date back to the file's expired_date spelling.
            originalModel.setExpired_date(playListModel.getExpire_date());
            originalModels.add(originalModel);
        }
        return originalModels;
    }

    /**
     * Returns every stored playlist. The ArrayList fixes which rows are in the list, but its
     * elements are still managed Realm objects, so they reflect later writes and may only be used
     * on this thread.
     */
    public static List<PlayListModel> getPlayListModels(Context context) {
        realm = getRealm(context);
        RealmResults<PlayListModel> results = realm.where(PlayListModel.class).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Returns only the playlists whose is_stalker flag equals the argument, splitting stalker
     * playlists from the others.
     */
    public static List<PlayListModel> getIndividualPlaylists(Context context, boolean is_stalker) {
        realm = getRealm(context);
        RealmResults<PlayListModel> results = realm.where(PlayListModel.class)
                .equalTo("is_stalker", is_stalker).findAll();
        return new ArrayList<>(results);
    }

    /**
     * model must be a managed object of this Realm, for example one taken from getPlayListModels,
     * because deleteFromRealm acts on the stored row itself.
     */
    public static void deleteModelFromRealm(Context context, PlayListModel model) {
        realm = getRealm(context);
        realm.executeTransaction(realm1 -> model.deleteFromRealm());
    }

    /**
     * Reports whether any playlist already has exactly this name. Realm's equalTo compares
     * case-sensitively by default, so "Home" and "home" count as different names here, unlike
     * checkLastModelInRealm.
     */
    public static boolean getCheckPlaylistName(Context context, String playlistName) {
        realm = getRealm(context);
        RealmResults<PlayListModel> results = realm.where(PlayListModel.class).equalTo("name", playlistName).findAll();
        return results.size() > 0;
    }

    /**
     * insertOrUpdate copies the unmanaged model into Realm. If the model class declares a primary
     * key, a row with the same key is overwritten rather than duplicated.
     */
    public static void addModelToRealm(Context context, PlayListModel model) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> realm.insertOrUpdate(model));
    }

    /**
     * Finds the playlist stored under oldName and copies the domain, username, password and both
     * flags from model onto it. The name and expiry date are not copied, so the stored row keeps
     * oldName as its name. If nothing matches oldName, the transaction changes nothing.
     */
    public static void editModelInRealm(Context context, String oldName, PlayListModel model) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> {
            PlayListModel playListModel = realm.where(PlayListModel.class).equalTo("name", oldName).findFirst();
            if (playListModel != null) {
                playListModel.setDomain(model.getDomain());
                playListModel.setUsername(model.getUsername());
                playListModel.setPassword(model.getPassword());
                playListModel.setIs_stalker(model.isIs_stalker());
                playListModel.setIs_last(model.isIs_last());
            }
        });
    }

    /**
     * Marks one playlist as the last used: every row is visited, and is_last is set to whether its
     * name matches model's name, ignoring case. With rows "Home" and "Work" and model "work", Home
     * becomes false and Work true. Rows whose names differ only by case would all become true.
     */
    public static void checkLastModelInRealm(Context context, PlayListModel model) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> {
            RealmResults<PlayListModel> results = realm.where(PlayListModel.class).findAll();
            for (PlayListModel playListModel : results) {
                playListModel.setIs_last(playListModel.getName().equalsIgnoreCase(model.getName()));
            }
        });
    }

    /**
     * Returns the first playlist flagged by checkLastModelInRealm, or null when no row has is_last
     * set, for example right after a fresh import where the file had no such flag.
     */
    public static PlayListModel getLastPlayListModel(Context context) {
        realm = getRealm(context);
        return realm.where(PlayListModel.class).equalTo("is_last", true).findFirst();
    }

    /**
     * Chooses the channel source from categoryId. The pseudo-ids recent, all, favourite and lock
     * each route to their own query; any other value is treated as a real category id. Each
     * channel is then wrapped in a LiveChannelWithEpgModel that carries only the channel.
     */
    public static List<LiveChannelWithEpgModel> getLiveChannelByCategory(Context context, String categoryId) {
        List<EPGChannel> EPGChannels;
        // The pseudo-ids are matched with case-sensitive equals here, whereas the movie and series
        // queries use equalsIgnoreCase for most of theirs.
        if (categoryId.equals(Constants.recent_id))
            EPGChannels = getRecentChannels(context);
        else if (categoryId.equals(Constants.all_id))
            EPGChannels = getLiveChannels(context);
        else if (categoryId.equals(Constants.fav_id))
            EPGChannels = getFavChannels(context);
        else if (categoryId.equals(Constants.lock_id))
            EPGChannels = getLockChannels(context);
        else
            EPGChannels = getChannelsByCategory(context, categoryId);
        List<LiveChannelWithEpgModel> models = new ArrayList<>();
        for (int i = 0; i < EPGChannels.size(); i++) {
            LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
            model.setLiveTVModel(EPGChannels.get(i));
            models.add(model);
        }
        return models;
    }

    /**
     * Case-insensitive substring search on channel name across all categories. Unlike
     * getLiveChannels, this does not leave out Constants.xxx_category_id, so those channels can
     * appear in search results.
     */
    public static List<LiveChannelWithEpgModel> getSearchChannels(Context context, String search) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).contains("name", search, Case.INSENSITIVE).findAll();
        List<LiveChannelWithEpgModel> models = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
            model.setLiveTVModel(results.get(i));
            models.add(model);
        }
        return models;
    }

    /**
     * Same name search as getSearchChannels, but limited to one exact category_id. The result is
     * in Realm's natural order, with no sort applied.
     */
    public static List<LiveChannelWithEpgModel> getSearchChannelByCategory(Context context, String categoryId, String search) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo("category_id", categoryId).contains("name", search, Case.INSENSITIVE).findAll();
        List<LiveChannelWithEpgModel> models = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
            model.setLiveTVModel(results.get(i));
            models.add(model);
        }
        return models;
    }

    /**
     * Wraps the first channel whose name matches exactly. When there is no match, the wrapper
     * still comes back, holding a null channel, so callers must check the channel rather than the
     * wrapper.
     */
    public static LiveChannelWithEpgModel getLiveChannelWithEpgModelByName(Context context, String name) {
        if (realm == null)
            realm = getRealm(context);
        EPGChannel channel = getChannelNyName(context, name);
        LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
        model.setLiveTVModel(channel);
        return model;
    }

    /**
     * Finds the index of the channel with this exact name within getChannelsByCategory's list for
     * the category. It returns 0 when the name is absent, which cannot be told apart from a match
     * on the first channel.
     */
    public static int getSearchChannelPosition(Context context, String name, String categoryId) {
        if (realm == null)
            realm = getRealm(context);
        int position = 0;
        List<EPGChannel> EPGChannels = getChannelsByCategory(context, categoryId);
        for (int i = 0 ; i < EPGChannels.size(); i++) {
            if (EPGChannels.get(i).getName().equals(name)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Finds the index of categoryId in NewTVApp.live_categories_filter, ignoring case. When the id
     * is absent, the result falls back to 1, not 0. With the filter ids [A, B, C], "b" gives 1 and
     * "z" also gives 1.
     */
    public static int getSearchCategoryPosition(Context context, String categoryId) {
        if (realm == null)
            realm = getRealm(context);
        int position = 1;
        List<CategoryModel> categoryModels = NewTVApp.live_categories_filter;
        for (int i = 0; i < categoryModels.size(); i++) {
            if (categoryId.equalsIgnoreCase(categoryModels.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Channels previously flagged by setRecentChannel, newest first by selected_time. This method
     * only reads selected_time and does not set it.
     */
    public static List<EPGChannel> getRecentChannels(Context context) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo("is_selected", true).sort("selected_time", Sort.DESCENDING).findAll();
        return new ArrayList<>(results);
    }

    public static List<EPGChannel> getLiveChannels(Context context) {
        if (realm == null)
            realm = getRealm(context);
        // The "all" view holds every channel except those whose category_id equals
        // Constants.xxx_category_id.
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).notEqualTo("category_id", Constants.xxx_category_id).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Channels whose is_favorite flag was set by setFavoriteChannel, in Realm's natural order.
     */
    public static List<EPGChannel> getFavChannels(Context context) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo("is_favorite", true).findAll();
        return new ArrayList<>(results);
    }

    public static List<EPGChannel> getLockChannels(Context context) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo("is_lock", true).findAll();
        return new ArrayList<>(results);
    }

    /**
     * All channels whose category_id equals the argument exactly. getSearchChannelPosition relies
     * on this same order when it computes indexes.
     */
    public static List<EPGChannel> getChannelsByCategory(Context context, String categoryId) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo("category_id", categoryId).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Builds plain EPGEvent copies of the programme rows for one channel, sorted by start_time
     * ascending. A null channel, or one without an epg_channel_id, yields an empty list. Which
     * Realm column is matched depends on the stalker flag held in shared preferences.
     */
    public  static List<EPGEvent> getEpgEvents(Context context, EPGChannel EPGChannel) {
        if (realm == null)
            realm = getRealm(context);
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        // The epg_channel_id check gates both branches, including the stalker branch, which then
        // matches on stream_id instead.
        if (EPGChannel != null && EPGChannel.getEpg_channel_id() != null && !EPGChannel.getEpg_channel_id().isEmpty()) {
            List<EPGEvent> EPGEvents = new ArrayList<>();
            RealmResults<EPGModel> EPGModels;
            if (preferenceHelper.getSharedPreferenceIsStalker()) {
                // For stalker playlists, the programme rows are keyed by the channel's stream_id
                // turned into text; for example, stream 1234 matches "1234". Only programmes
                // starting no later than now plus 7,200,000 ms, that is two hours ahead, are kept.
                EPGModels = realm.where(EPGModel.class).equalTo("epg_channel_id", EPGChannel.getStream_id() + "")
                        .sort("start_time", Sort.ASCENDING).lessThanOrEqualTo("start_time", System.currentTimeMillis() + 7200000L)
                        .findAll();
            } else {
                // For other playlists, the channel's epg_channel_id is lowercased before matching,
                // so the stored EPG ids are expected in lower case. No time window is applied on
                // this branch.
                EPGModels = realm.where(EPGModel.class)
                        .equalTo("epg_channel_id", EPGChannel.getEpg_channel_id().toLowerCase())
                        .sort("start_time", Sort.ASCENDING).findAll();
            }
            // Copying into plain EPGEvent objects gives callers data that is detached from Realm
            // and not tied to its thread, unlike the live rows.
            List<EPGModel> models = new ArrayList<>(EPGModels);

            for (int i = 0; i < models.size(); i++) {
                EPGModel model = models.get(i);
                EPGEvent EPGEvent = new EPGEvent();
                EPGEvent.setUid(model.getUid());
                EPGEvent.setConnection_id(model.getConnection_id());
                EPGEvent.setEpg_channel_id(model.getEpg_channel_id());
                EPGEvent.setProgramme_desc(model.getProgramme_desc());
                EPGEvent.setProgramme_title(model.getProgramme_title());
                EPGEvent.setStart_time(model.getStart_time());
                EPGEvent.setEnd_time(model.getEnd_time());
                EPGEvents.add(EPGEvent);
            }
            return EPGEvents;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns live, sorted programme rows keyed by stream_id text, with no time window and no null
     * check on the channel. The results stay bound to the Realm thread and update as the rows
     * change.
     */
    public  static RealmResults<EPGModel> getEpgModels(Context context, EPGChannel EPGChannel) {
        if (realm == null)
            realm = getRealm(context);
        return realm.where(EPGModel.class).equalTo("epg_channel_id", EPGChannel.getStream_id() + "")
                .sort("start_time", Sort.ASCENDING).findAll();
    }

    /**
     * Flags the channel with this stream_id as recent. A missing channel, or one that is already
     * flagged, is left untouched, so calling this repeatedly has no further effect.
     */
    public static void setRecentChannel(Context context, int stream_id) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            EPGChannel EPGChannel = realm.where(EPGChannel.class).equalTo("stream_id", stream_id).findFirst();
            if (EPGChannel != null && !EPGChannel.isIs_selected()) {
                EPGChannel.setIs_selected(true);
            }
        });
    }

    /**
     * Stores previous_id on the channel with stream_id; the call does nothing if no such channel
     * exists.
     */
    public static void setPreviousChannelId(Context context, int stream_id, int previous_id) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            EPGChannel EPGChannel = realm.where(EPGChannel.class).equalTo("stream_id", stream_id).findFirst();
            if (EPGChannel != null) {
                EPGChannel.setPrevious_id(previous_id);
            }
        });
    }

    /**
     * Returns the managed channel with this stream_id, or null when there is none.
     */
    public static EPGChannel getLastChannel(Context context, int stream_id) {
        if (realm == null)
            realm = getRealm(context);
        return realm.where(EPGChannel.class).equalTo("stream_id", stream_id).findFirst();
    }

    /**
     * Looks a channel up by its num field, for number entry; returns null when no channel has that
     * number.
     */
    public static EPGChannel getChannelByNumber(Context context, int number) {
        if (realm == null)
            realm = getRealm(context);
        return realm.where(EPGChannel.class).equalTo("num", number).findFirst();
    }

    /**
     * Exact, case-sensitive name lookup that returns the first match or null. Several setters
     * below also find their channel by name, so duplicate names resolve to whichever row Realm
     * returns first.
     */
    public static EPGChannel getChannelNyName(Context context, String name) {
        if (realm == null)
            realm = getRealm(context);
        return realm.where(EPGChannel.class).equalTo("name", name).findFirst();
    }

    /**
     * Sets is_favorite to the given value instead of toggling it, so a repeated call with the same
     * value leaves the row as it is.
     */
    public static void setFavoriteChannel(Context context, String name, boolean isFav) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            EPGChannel EPGChannel = realm.where(EPGChannel.class).equalTo("name", name).findFirst();
            if (EPGChannel != null) {
                EPGChannel.setIs_favorite(isFav);
            }
        });
    }

    /**
     * Only the name is read from the passed channel; the row is looked up again inside the
     * transaction, so an unmanaged copy also works as input.
     */
    public static void setLockChannel(Context context, EPGChannel EPGChannel, boolean isLock) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            EPGChannel channel = realm.where(EPGChannel.class).equalTo("name", EPGChannel.getName()).findFirst();
            if (channel != null) {
                channel.setIs_lock(isLock);
            }
        });
    }

    /**
     * Names of favourite channels, in the order getFavChannels returns them.
     */
    public static List<String> getFavChannelNames(Context context) {
        List<String> names = new ArrayList<>();
        List<EPGChannel> favChannels = getFavChannels(context);
        for (EPGChannel favChannel : favChannels) {
            names.add(favChannel.getName());
        }
        return names;
    }

    public static List<String> getLockChannelNames(Context context) {
        List<String> names = new ArrayList<>();
        List<EPGChannel> favChannels = getLockChannels(context);
        for (EPGChannel favChannel : favChannels) {
            names.add(favChannel.getName());
        }
        return names;
    }

    /**
     * Clears the recent flag on every channel, emptying the recent list. selected_time is not
     * reset.
     */
    public static void deleteRecentChannel(Context context) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo("is_selected", true).findAll();
            for (EPGChannel EPGChannel : results) {
                EPGChannel.setIs_selected(false);
            }
        });
    }

    /**
     * Empties the recent movie list by clearing is_recent on each flagged MovieModel; the rows
     * themselves stay in Realm.
     */
    public static void deleteHistoryMovies(Context context) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            RealmResults<MovieModel> movieModels = realm.where(MovieModel.class).equalTo("is_recent", true).findAll();
            for (MovieModel model : movieModels) {
                model.setIs_recent(false);
            }
        });
    }

    public static void deleteHistorySeries(Context context) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            RealmResults<SeriesModel> seriesModels = realm.where(SeriesModel.class).equalTo("is_recent", true).findAll();
            for (SeriesModel model : seriesModels) {
                model.setIs_recent(false);
            }
        });
    }

    /**
     * Lists movies for a category or pseudo-id, filtered by a case-insensitive name substring. The
     * base order is newest "added" first, except for the recent list, which uses recent_mil.
     * sortBy "a_z" or "z_a" re-sorts by name, "number" re-sorts by num ascending, and any other
     * value keeps the base order. A null categoryId, search or sortBy throws NullPointerException.
     */
    public static List<MovieModel> getMoviesFromRealm(Context context, String categoryId, String search, String sortBy) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<MovieModel> results;
        // "all" is matched with case-sensitive equals, while the other pseudo-ids use
        // equalsIgnoreCase.
        if (categoryId.equals(Constants.all_id)) {
            results = realm.where(MovieModel.class).contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("added", Sort.DESCENDING);
        }
        else if (categoryId.equalsIgnoreCase(Constants.fav_id)) {
            results = realm.where(MovieModel.class).equalTo("is_favorite", true).contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("added", Sort.DESCENDING);
        }
        else if (categoryId.equalsIgnoreCase(Constants.recent_id)) {
            // Recent movies are ordered by recent_mil descending, so the most recently stamped
            // film comes first when sortBy keeps the base order.
            results = realm.where(MovieModel.class).equalTo("is_recent", true).contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("recent_mil", Sort.DESCENDING);
        }
        else if (categoryId.equalsIgnoreCase(Constants.lock_id)) {
            // Movies use the is_locked field, whereas channels and series use is_lock.
            results = realm.where(MovieModel.class).equalTo("is_locked", true).contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("added", Sort.DESCENDING);
        }
        else {
            results = realm.where(MovieModel.class).equalTo("category_id", categoryId)
                    .contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("added", Sort.DESCENDING);
        }
        // Java matches string cases whatever their order in the switch, so default here only
        // catches values other than the three named cases. RealmResults.sort returns new sorted
        // results and does not change the original.
        switch (sortBy) {
            default:
                return new ArrayList<>(results);
            case "a_z":
                return new ArrayList<>(results.sort("name", Sort.ASCENDING));
            case "z_a":
                return new ArrayList<>(results.sort("name", Sort.DESCENDING));
            case "number":
                return new ArrayList<>(results.sort("num", Sort.ASCENDING));
        }
    }

    /**
     * Toggles is_favorite on the first movie with the same name instead of setting it, so two
     * calls bring the flag back to its starting value.
     */
    public static void setFavoriteXCMovie(Context context, MovieModel movieModel) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            MovieModel model = realm.where(MovieModel.class).equalTo("name", movieModel.getName()).findFirst();
            if (model != null) {
                model.setIs_favorite(!model.isIs_favorite());
            }
        });
    }

    /**
     * Toggles is_locked on the movie matched by name, in the same way that setFavoriteXCMovie
     * toggles the favourite flag.
     */
    public static void setXCLockMovie(Context context, MovieModel movieModel) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            MovieModel model = realm.where(MovieModel.class).equalTo("name", movieModel.getName()).findFirst();
            if (model != null) {
                model.setIs_locked(!model.isIs_locked());
            }
        });
    }

    /**
     * Marks the movie as recent without touching recent_mil, which the recent list uses for
     * ordering.
     */
    public static void setHistoryXCMovie(Context context, MovieModel movieModel) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            MovieModel model = realm.where(MovieModel.class).equalTo("name", movieModel.getName()).findFirst();
            if (model != null) {
                model.setIs_recent(true);
            }
        });
    }

    /**
     * Gathers favourite movie names through getMoviesFromRealm with an empty search and the user's
     * saved VOD sort, so the names come out in the same order as the favourites screen.
     */
    public static List<String> getFavoriteXCMovieNames(Context context) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<MovieModel> movieModels = getMoviesFromRealm(context, Constants.fav_id, "", preferenceHelper.getSharedPreferenceVodSort());
        List<String> names = new ArrayList<>();
        for (MovieModel model : movieModels) {
            names.add(model.getName());
        }
        return names;
    }

    public static List<String> getLockXCMovieNames(Context context) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<MovieModel> movieModels = getMoviesFromRealm(context, Constants.lock_id, "", preferenceHelper.getSharedPreferenceVodSort());
        List<String> names = new ArrayList<>();
        for (MovieModel model : movieModels) {
            names.add(model.getName());
        }
        return names;
    }

    public static List<String> getHistoryXCMovieNames(Context context) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<MovieModel> movieModels = getMoviesFromRealm(context, Constants.recent_id, "",
                preferenceHelper.getSharedPreferenceVodSort());
        List<String> names = new ArrayList<>();
        for (MovieModel model : movieModels) {
            names.add(model.getName());
        }
        return names;
    }

    /**
     * Series counterpart of getMoviesFromRealm. Every branch, the recent one included, has a base
     * order of last_modified descending. Unlike the movie method, "all" is matched ignoring case.
     * The same sortBy values re-sort by name or num.
     */
    public static List<SeriesModel> getSeriesFromRealm(Context context, String categoryId, String search, String sortBy) {
        if (realm == null)
            realm = getRealm(context);
        RealmResults<SeriesModel> seriesModels;
        if (categoryId.equalsIgnoreCase(Constants.all_id)) {
            seriesModels = realm.where(SeriesModel.class).contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("last_modified", Sort.DESCENDING);
        }
        else if (categoryId.equalsIgnoreCase(Constants.fav_id)) {
            seriesModels = realm.where(SeriesModel.class).equalTo("is_favorite", true)
                    .contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("last_modified", Sort.DESCENDING);
        }
        else if (categoryId.equalsIgnoreCase(Constants.recent_id)) {
            seriesModels = realm.where(SeriesModel.class).equalTo("is_recent", true)
                    .contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("last_modified", Sort.DESCENDING);
        }
        else if (categoryId.equalsIgnoreCase(Constants.lock_id)) {
            // Series use the is_lock field, while movies use is_locked.
            seriesModels = realm.where(SeriesModel.class).equalTo("is_lock", true)
                    .contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("last_modified", Sort.DESCENDING);
        }
        else {
            seriesModels = realm.where(SeriesModel.class).equalTo("category_id", categoryId)
                    .contains("name", search.toLowerCase(), Case.INSENSITIVE).findAll().sort("last_modified", Sort.DESCENDING);
        }
        switch (sortBy) {
            default:
                return new ArrayList<>(seriesModels);
            case "a_z":
                return new ArrayList<>(seriesModels.sort("name", Sort.ASCENDING));
            case "z_a":
                return new ArrayList<>(seriesModels.sort("name", Sort.DESCENDING));
            case "number":
                return new ArrayList<>(seriesModels.sort("num", Sort.ASCENDING));
        }
    }

    /**
     * Returns the first series with exactly this name, or null.
     */
    public static SeriesModel getSeriesByName(Context context, String seriesName) {
        if (realm == null)
            realm = getRealm(context);
        return realm.where(SeriesModel.class).equalTo("name", seriesName).findFirst();
    }

    /**
     * Sets the series favourite flag to the given value rather than toggling it, unlike
     * setFavoriteXCMovie.
     */
    public static void setFavoriteXCSeries(Context context, String seriesName, boolean isFavorite) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            SeriesModel seriesModel = realm.where(SeriesModel.class).equalTo("name", seriesName).findFirst();
            if (seriesModel != null) {
                seriesModel.setIs_favorite(isFavorite);
            }
        });
    }

    public static void setLockXCSeries(Context context, String seriesName, boolean isLock) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            SeriesModel seriesModel = realm.where(SeriesModel.class).equalTo("name", seriesName).findFirst();
            if (seriesModel != null) {
                seriesModel.setIs_lock(isLock);
            }
        });
    }

    public static void setHistoryXCSeries(Context context, String seriesName, boolean isRecent) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            SeriesModel seriesModel = realm.where(SeriesModel.class).equalTo("name", seriesName).findFirst();
            if (seriesModel != null) {
                seriesModel.setIs_recent(isRecent);
            }
        });
    }

    /**
     * Favourite series names, in the user's saved series sort order.
     */
    public static List<String> getFavoriteXCSeriesNames(Context context) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<SeriesModel> seriesModels = getSeriesFromRealm(context, Constants.fav_id, "", preferenceHelper.getSharedPreferenceSeriesSort());
        List<String> names = new ArrayList<>();
        for (SeriesModel model : seriesModels) {
            names.add(model.getName());
        }
        return names;
    }

    public static List<String> getLockXCSeriesNames(Context context) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<SeriesModel> seriesModels = getSeriesFromRealm(context, Constants.lock_id, "", preferenceHelper.getSharedPreferenceSeriesSort());
        List<String> names = new ArrayList<>();
        for (SeriesModel model : seriesModels) {
            names.add(model.getName());
        }
        return names;
    }

    public static List<String> getHistorySeriesNames(Context context) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<SeriesModel> seriesModels = getSeriesFromRealm(context, Constants.recent_id, "", preferenceHelper.getSharedPreferenceSeriesSort());
        List<String> names = new ArrayList<>();
        for (SeriesModel model : seriesModels) {
            names.add(model.getName());
        }
        return names;
    }

    /**
     * Stores a per-user favourite copy of a movie. The key joins the movie id and the user id, so
     * the same movie can be a favourite of several users as separate rows. removeMovieFromFavorite
     * rebuilds this exact key to find the row.
     */
    public static void addMovieToFavorite(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        FavMovieModel data = new FavMovieModel();
        // For example, movie id 42 and user "7" give the key "42:7". Both add and remove must
        // build the key in this exact format.
        data.setKey(movie.getId() + ":" + userId);
        data.setName(movie.getName());
        data.setId(movie.getId());
        data.setCategory_id(movie.getCategory_id());
        data.setActors(movie.getActors());
        data.setAdded(movie.getAdded());
        data.setAge(movie.getAge());
        data.setCmd(movie.getCmd());
        data.setDescription(movie.getDescription());
        data.setDirector(movie.getDirector());
        data.setRating_imdb(movie.getRate());
        data.setScreenshot_uri(movie.getScreenshot_uri());
        data.setYear(movie.getYear());
        data.setTmdb_id(movie.getTmdb_id());
        data.setTime(movie.getTime());
        data.setIs_series(movie.getIs_series());
        data.setUser_id(userId);

        realm.executeTransaction(realm -> realm.insertOrUpdate(data));
    }

    /**
     * Deletes the favourite row whose key is built from this movie and user. A movie that was
     * never added leaves the data unchanged.
     */
    public static void removeMovieFromFavorite(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            FavMovieModel model = realm.where(FavMovieModel.class).equalTo("key", movie.getId() + ":" + userId).findFirst();
            if (model != null) {
                model.deleteFromRealm();
            }
        });
    }

    /**
     * Returns a user's favourite movies as new Movie objects filtered by name substring. Age is
     * stored by addMovieToFavorite but is not passed to the Movie constructor here, so it does not
     * come back.
     */
    public static List<Movie> getFavoriteMovieModels(Context context, String userId, String search) {
        if (realm == null)
            realm = getRealm(context);
        Movie movie;
        List<Movie> movieList = new ArrayList<>();
        RealmResults<FavMovieModel> results = realm.where(FavMovieModel.class).equalTo("user_id", userId).contains("name", search, Case.INSENSITIVE).findAll();
        List<FavMovieModel> models = new ArrayList<>(results);
        for (FavMovieModel model : models) {
            movie = new Movie(model.getActors(), model.getAdded(), model.getCategory_id(), model.getCmd(), model.getDescription(), model.getDirector(),
                    model.getId(), model.getName(), model.getRating_imdb(), model.getScreenshot_uri(), model.getYear(), model.getTime(), model.getIs_series(), model.getTmdb_id());
            movieList.add(movie);
        }
        return movieList;
    }

    /**
     * Favourite movie names for the user id saved in shared preferences, rather than a passed-in
     * id.
     */
    public static List<String> getFavoriteMovieNames(Context context) {
        if (realm == null)
            realm = getRealm(context);
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<String> names = new ArrayList<>();
        RealmResults<FavMovieModel> results = realm.where(FavMovieModel.class).equalTo("user_id", preferenceHelper.getSharedPreferenceUserId()).findAll();
        List<FavMovieModel> models = new ArrayList<>(results);
        for (FavMovieModel model : models) {
            names.add(model.getName());
        }
        return names;
    }

    /**
     * Builds the history row with the same "id:userId" key as favourites. insertOrUpdate then
     * replaces an earlier entry for that pair when the key is the model's primary key.
     */
    public static void addMovieToHistory(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        String key = movie.getId() + ":" + userId;
        HistoryMovieModel model = new HistoryMovieModel(key, movie.getActors(), movie.getAdded(), movie.getAge(), movie.getCategory_id(),
                movie.getCmd(), movie.getDescription(), movie.getDirector(), movie.getId(), movie.getName(), movie.getRate(), movie.getScreenshot_uri(),
                movie.getYear(), movie.getTime(), movie.getIs_series(), movie.getTmdb_id(), userId);
        realm.executeTransaction(realm -> realm.insertOrUpdate(model));
    }

    public static List<Movie> getHistoryMovieModels(Context context, String userId, String search) {
        if (realm == null)
            realm = getRealm(context);
        List<Movie> movies = new ArrayList<>();
        Movie movie;
        RealmResults<HistoryMovieModel> models = realm.where(HistoryMovieModel.class).equalTo("user_id", userId)
                .contains("name", search, Case.INSENSITIVE).findAll();
        List<HistoryMovieModel> modelList = new ArrayList<>(models);
        for (HistoryMovieModel model : modelList) {
            movie = new Movie(model.getActors(), model.getAdded(), model.getCategory_id(), model.getCmd(), model.getDescription(),
                    model.getDirector(), model.getId(), model.getName(), model.getRating_imdb(), model.getScreenshot_uri(), model.getYear(),
                    model.getTime(), model.getIs_series(), model.getTmdb_id());
            movies.add(movie);
        }
        return movies;
    }

    /**
     * Deletes every movie history row of this user; other users' history is left intact.
     */
    public static void clearHistoryMovieModel(Context context, String userId) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            RealmResults<HistoryMovieModel> result = realm.where(HistoryMovieModel.class).equalTo("user_id", userId).findAll();
            result.deleteAllFromRealm();
        });
    }

    /**
     * Lock counterpart of addMovieToHistory, writing a LockMovieModel under the same key format.
     */
    public static void addMovieToLock(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        String key = movie.getId() + ":" + userId;
        LockMovieModel model = new LockMovieModel(key, movie.getActors(), movie.getAdded(), movie.getAge(), movie.getCategory_id(),
                movie.getCmd(), movie.getDescription(), movie.getDirector(), movie.getId(), movie.getName(), movie.getRate(), movie.getScreenshot_uri(),
                movie.getYear(), movie.getTime(), movie.getIs_series(), movie.getTmdb_id(), userId);
        realm.executeTransaction(realm -> realm.insertOrUpdate(model));
    }

    public static void removeMovieFromLock(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        String key = movie.getId() + ":" + userId;
        realm.executeTransaction(realm -> {
            LockMovieModel model = realm.where(LockMovieModel.class).equalTo("key", key).findFirst();
            if (model != null)
                model.deleteFromRealm();
        });
    }

    /**
     * A user's locked movies as plain Movie objects; the search narrows by name, ignoring case.
     */
    public static List<Movie> getLockMovieModels(Context context, String userId, String search) {
        if (realm == null)
            realm = getRealm(context);
        List<Movie> movies = new ArrayList<>();
        Movie movie;
        RealmResults<LockMovieModel> models = realm.where(LockMovieModel.class).equalTo("user_id", userId)
                .contains("name", search, Case.INSENSITIVE).findAll();
        List<LockMovieModel> modelList = new ArrayList<>(models);
        for (LockMovieModel model : modelList) {
            movie = new Movie(model.getActors(), model.getAdded(), model.getCategory_id(), model.getCmd(), model.getDescription(),
                    model.getDirector(), model.getId(), model.getName(), model.getRating_imdb(), model.getScreenshot_uri(), model.getYear(),
                    model.getTime(), model.getIs_series(), model.getTmdb_id());
            movies.add(movie);
        }
        return movies;
    }

    public static List<String> getLockMovieNames(Context context) {
        if (realm == null)
            realm = getRealm(context);
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<String> names = new ArrayList<>();
        RealmResults<LockMovieModel> results = realm.where(LockMovieModel.class).equalTo("user_id", preferenceHelper.getSharedPreferenceUserId()).findAll();
        List<LockMovieModel> models = new ArrayList<>(results);
        for (LockMovieModel model : models) {
            names.add(model.getName());
        }
        return names;
    }

    /**
     * Although the parameter type is Movie, the data is stored as a FavSeriesModel under the same
     * "id:userId" key.
     */
    public static void addSeriesToFavorite(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        String key = movie.getId() + ":" + userId;
        FavSeriesModel model = new FavSeriesModel(key, movie.getActors(), movie.getAdded(), movie.getAge(),
                movie.getCategory_id(), movie.getCmd(), movie.getDescription(), movie.getDirector(), movie.getId(), movie.getName(),
                movie.getRate(), movie.getScreenshot_uri(), movie.getYear(), movie.getTime(), movie.getIs_series(), movie.getTmdb_id(), userId);
        realm.executeTransaction(realm -> realm.insertOrUpdate(model));
    }

    public static List<Movie> getFavoriteSeriesModels(Context context, String userId, String search) {
        if (realm == null)
            realm = getRealm(context);
        List<Movie> movies = new ArrayList<>();
        Movie movie;
        RealmResults<FavSeriesModel> models = realm.where(FavSeriesModel.class).equalTo("user_id", userId)
                .contains("name", search, Case.INSENSITIVE).findAll();
        List<FavSeriesModel> modelList = new ArrayList<>(models);
        for (FavSeriesModel model : modelList) {
            movie = new Movie(model.getActors(), model.getAdded(), model.getCategory_id(), model.getCmd(), model.getDescription(),
                    model.getDirector(), model.getId(), model.getName(), model.getRating_imdb(), model.getScreenshot_uri(), model.getYear(),
                    model.getTime(), model.getIs_series(), model.getTmdb_id());
            movies.add(movie);
        }
        return movies;
    }

    public static List<String> getFavoriteSeriesNames(Context context) {
        if (realm == null)
            realm = getRealm(context);
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<String> names = new ArrayList<>();
        RealmResults<FavSeriesModel> results = realm.where(FavSeriesModel.class).equalTo("user_id", preferenceHelper.getSharedPreferenceUserId()).findAll();
        List<FavSeriesModel> models = new ArrayList<>(results);
        for (FavSeriesModel model : models) {
            names.add(model.getName());
        }
        return names;
    }

    /**
     * Rebuilds the series favourite key and deletes that row if it exists.
     */
    public static void removeFavSeriesModel(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        String key = movie.getId() + ":" + userId;
        realm.executeTransaction(realm -> {
            FavSeriesModel model = realm.where(FavSeriesModel.class).equalTo("key", key).findFirst();
            if (model != null) {
                model.deleteFromRealm();
            }
        });
    }

    /**
     * Records a series in the user's history, keyed the same way as the movie history.
     */
    public static void addSeriesToHistory(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        String key = movie.getId() + ":" + userId;
        HistorySeriesModel model = new HistorySeriesModel(key, movie.getActors(), movie.getAdded(), movie.getAge(), movie.getCategory_id(),
                movie.getCmd(), movie.getDescription(), movie.getDirector(), movie.getId(), movie.getName(), movie.getRate(), movie.getScreenshot_uri(),
                movie.getYear(), movie.getTime(), movie.getIs_series(), movie.getTmdb_id(), userId);
        realm.executeTransaction(realm -> realm.insertOrUpdate(model));
    }

    public static List<Movie> getHistorySeriesModels(Context context, String userId, String search) {
        if (realm == null)
            realm = getRealm(context);
        List<Movie> movies = new ArrayList<>();
        Movie movie;
        RealmResults<HistorySeriesModel> models = realm.where(HistorySeriesModel.class).equalTo("user_id", userId)
                .contains("name", search, Case.INSENSITIVE).findAll();
        List<HistorySeriesModel> modelList = new ArrayList<>(models);
        for (HistorySeriesModel model : modelList) {
            movie = new Movie(model.getActors(), model.getAdded(), model.getCategory_id(), model.getCmd(), model.getDescription(),
                    model.getDirector(), model.getId(), model.getName(), model.getRating_imdb(), model.getScreenshot_uri(), model.getYear(),
                    model.getTime(), model.getIs_series(), model.getTmdb_id());
            movies.add(movie);
        }
        return movies;
    }

    /**
     * Removes the series history rows of one user only.
     */
    public static void clearHistorySeriesModels(Context context, String userId) {
        if (realm == null)
            realm = getRealm(context);
        realm.executeTransaction(realm -> {
            RealmResults<HistorySeriesModel> result = realm.where(HistorySeriesModel.class).equalTo("user_id", userId).findAll();
            result.deleteAllFromRealm();
        });
    }

    /**
     * Writes a LockSeriesModel for this user, keyed by series id and user id.
     */
    public static void addSeriesToLock(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        String key = movie.getId() + ":" + userId;
        LockSeriesModel model = new LockSeriesModel(key, movie.getActors(), movie.getAdded(), movie.getAge(), movie.getCategory_id(),
                movie.getCmd(), movie.getDescription(), movie.getDirector(), movie.getId(), movie.getName(), movie.getRate(),
                movie.getScreenshot_uri(), movie.getYear(), movie.getTime(), movie.getIs_series(), movie.getTmdb_id(), userId);
        realm.executeTransaction(realm -> realm.insertOrUpdate(model));
    }

    public static void removeSeriesFromLock(Context context, Movie movie, String userId) {
        if (realm == null)
            realm = getRealm(context);
        String key = movie.getId() + ":" + userId;
        realm.executeTransaction(realm -> {
            LockSeriesModel model = realm.where(LockSeriesModel.class).equalTo("key", key).findFirst();
            if (model != null)
                model.deleteFromRealm();
        });
    }

    /**
     * A user's locked series as Movie objects, filtered by a case-insensitive name substring.
     */
    public static List<Movie> getLockSeriesModels(Context context, String userId, String search) {
        if (realm == null)
            realm = getRealm(context);
        List<Movie> movies = new ArrayList<>();
        Movie movie;
        RealmResults<LockSeriesModel> models = realm.where(LockSeriesModel.class).equalTo("user_id", userId)
                .contains("name", search, Case.INSENSITIVE).findAll();
        List<LockSeriesModel> modelList = new ArrayList<>(models);
        for (LockSeriesModel model : modelList) {
            movie = new Movie(model.getActors(), model.getAdded(), model.getCategory_id(), model.getCmd(), model.getDescription(),
                    model.getDirector(), model.getId(), model.getName(), model.getRating_imdb(), model.getScreenshot_uri(), model.getYear(),
                    model.getTime(), model.getIs_series(), model.getTmdb_id());
            movies.add(movie);
        }
        return movies;
    }

    /**
     * Locked series names for the user id stored in shared preferences.
     */
    public static List<String> getLockSeriesNames(Context context) {
        if (realm == null)
            realm = getRealm(context);
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        List<String> names = new ArrayList<>();
        RealmResults<LockSeriesModel> results = realm.where(LockSeriesModel.class).equalTo("user_id", preferenceHelper.getSharedPreferenceUserId()).findAll();
        List<LockSeriesModel> models = new ArrayList<>(results);
        for (LockSeriesModel model : models) {
            names.add(model.getName());
        }
        return names;
    }
}
