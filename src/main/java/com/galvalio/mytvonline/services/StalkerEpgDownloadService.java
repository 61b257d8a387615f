/*
 * Fetches programme guide data from a portal as JSON and writes it into the local Realm database.
 * onHandleIntent configures Realm and chooses the portal path from the stored host setting.
 * backgroundTask then sends an asynchronous request with a token, referrer and cookie header. When
 * the callback delivers a non-null JSON object, parsing runs on a new thread. It stores up to five
 * programmes per channel, one transaction per channel, and does not delete existing rows first.
 */
package com.galvalio.mytvonline.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EPGModel;
import com.galvalio.mytvonline.remote.GetEpgData;
import com.galvalio.mytvonline.utils.Function;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class StalkerEpgDownloadService extends IntentService {

    private SharedPreferenceHelper sharedPreferenceHelper;
    private StalkerEpgDownloadService mContext;
    public static final String BROADCAST_EPG_DOWNLOADING = "com.galvalio.mytvonline.epg_downloading";
    public static final String BROADCAST_EPG_DOWNLOADED = "com.galvalio.mytvonline.epg_downloaded";
    public static String currentDownload_status = BROADCAST_EPG_DOWNLOADED;
    private Handler broadCastHandler = new Handler();
    String epg_url;
    Runnable broadCastRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(currentDownload_status);
            sendBroadcast(intent);
            broadCastHandler.postDelayed(this, 1000);
        }
    };
    private Realm realm;
    RealmConfiguration realmConfiguration;

    public StalkerEpgDownloadService() {
        super("EpgDownloadService");
        mContext = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferenceHelper = new SharedPreferenceHelper(mContext);

        realmConfiguration = new RealmConfiguration.Builder()
                .name("NewTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        // The stored flag picks between the stalker_portal load.php path and portal.php; both
        // request period=5 of guide data.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml())
            epg_url = (sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?type=itv&action=get_epg_info&period=5&JsHttpRequest=1-xml");
        else
            epg_url = (sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?type=itv&action=get_epg_info&period=5&JsHttpRequest=1-xml");
        backgroundTask(epg_url, 1111);
        currentDownload_status = BROADCAST_EPG_DOWNLOADING;
        sendBroadCastFromEPGService();
    }

    @Override
    public void onDestroy() {
        currentDownload_status = BROADCAST_EPG_DOWNLOADED;
        sendBroadCastFromEPGService();
        broadCastHandler.removeCallbacks(broadCastRunnable);
        super.onDestroy();
    }

    private void backgroundTask(String url, int request_tag) {
        try {
            if (url == null || !url.contains("http"))
                return;
            final String token = sharedPreferenceHelper.getSharedPreferenceToken();
            // The referrer and cookie header take their values from the stored host, MAC address
            // and the app-wide time zone.
            final String referrer = sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml() ? sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html" : sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            final String cookies = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
            GetEpgData getEpgData = new GetEpgData(this);
            getEpgData.getEpgData(epg_url, token, referrer, cookies);
            // The result arrives through a callback after backgroundTask returns. A null result is
            // dropped, leaving the stored guide as it was.
            getEpgData.onGetEpgResultsData(jsonObject -> {
                if (jsonObject == null) {
                } else {
                    // A new thread is used for the parse, and the Realm instance is opened inside
                    // parseEpgXml on that same thread.
                    new Thread(() -> parseEpgXml(jsonObject)).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseEpgXml(JSONObject jsonObject) {
        // This field is reassigned on each parse, and the instance belongs to the calling thread.
        realm = Realm.getInstance(realmConfiguration);
        try {
            // js.data is an object whose keys are iterated one channel at a time, each mapping to
            // an array of programmes.
            JSONObject j_data = jsonObject.getJSONObject("js").getJSONObject("data");
            Iterator<String> currentDynaKeys = j_data.keys();
            while (currentDynaKeys.hasNext()) {
                String dynaKey = currentDynaKeys.next();
                RealmList<EPGModel> realmList_epgModel = new RealmList<>();
                try {
                    JSONArray j_channel = j_data.getJSONArray(dynaKey);
                    int a_length = j_channel.length();
                    // At most five programmes per channel are read: an array of eight stores five,
                    // an array of three stores all three.
                    int min = Math.min(a_length, 5);
                    for (int i = 0; i < min; i++) {
                        JSONObject j_obj = j_channel.getJSONObject(i);
                        EPGModel epgModel = new EPGModel();
                        epgModel.setUid(Long.parseLong(j_obj.getString("id")));
                        epgModel.setEpg_channel_id(j_obj.getString("ch_id"));
                        epgModel.setStartTime(j_obj.getString("t_time"));
                        epgModel.setEndTime(j_obj.getString("t_time_to"));

                        // The start and stop timestamps are shifted from NewTVApp.fromTimeZone to
                        // NewTVApp.time_zone before storing.
                        epgModel.setStart_time(Function.getDateCurrentTimeZone(j_obj.getLong("start_timestamp"), NewTVApp.fromTimeZone, NewTVApp.time_zone));
                        epgModel.setEnd_time(Function.getDateCurrentTimeZone(j_obj.getLong("stop_timestamp"), NewTVApp.fromTimeZone, NewTVApp.time_zone));

                        epgModel.setProgramme_title(j_obj.getString("name"));
                        epgModel.setProgramme_desc(j_obj.getString("descr"));
                        realmList_epgModel.add(epgModel);
                    }
                } catch (Exception e) {
                    Log.e("epg_parse_error", "epg_insert");
                }
                // Each channel commits in its own transaction, so a failure on a later channel
                // keeps the earlier ones.
                realm.executeTransaction(realm -> {
                    realm.insertOrUpdate(realmList_epgModel);
                });
            }
        } catch (Exception e) {
            Log.e("epg_insert_error", "epg_insert");
        }
    }

    private void sendBroadCastFromEPGService() {
    }

}
