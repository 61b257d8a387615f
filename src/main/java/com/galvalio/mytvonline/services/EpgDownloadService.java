/*
 * Downloads an XMLTV programme guide and stores it in a local Realm database. onHandleIntent runs
 * on the IntentService worker thread and sets up the Realm configuration. It then calls
 * backgroundTask, which posts the stored username and password to the host's xmltv.php. A
 * successful response is streamed into parseEpgXml, which keeps only programmes inside a time
 * window around now and fills gaps between programmes with placeholder entries. Finally it
 * replaces every stored EPGModel row in one transaction and records today's date.
 * currentDownload_status is static, so any code that reads it sees the last value set here.
 */
package com.galvalio.mytvonline.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EPGModel;
import com.galvalio.mytvonline.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpgDownloadService extends IntentService {

    private SharedPreferenceHelper sharedPreferenceHelper;
    private EpgDownloadService mContext;
    public static final String BROADCAST_EPG_DOWNLOADING = "com.galvalio.mytvonline.epg_downloading";
    public static final String BROADCAST_EPG_DOWNLOADED = "com.galvalio.mytvonline.epg_downloaded";
    /**
     * Static, so it is shared by every instance and readable from other classes; it starts at the
     * downloaded value and onDestroy resets it to that value.
     */
    public static String currentDownload_status = BROADCAST_EPG_DOWNLOADED;
    private Handler broadCastHandler = new Handler();
    /**
     * Each run broadcasts the current status as the intent action, then reschedules itself one
     * second later. It keeps repeating until onDestroy removes its callbacks.
     */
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

    /**
     * The string passed to super names the IntentService worker thread.
     */
    public EpgDownloadService() {
        super("EpgDownloadService");
        mContext = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferenceHelper = new SharedPreferenceHelper(mContext);

        // deleteRealmIfMigrationNeeded wipes the stored data on a schema change instead of
        // migrating it. Making this the default configuration lets later default Realm instances
        // open the same NewTV.realm file.
        realmConfiguration = new RealmConfiguration.Builder()
                .name("NewTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

        // Tag 1111 selects the POST branch with the credentials form; any other tag sends a plain
        // GET.
        backgroundTask(sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/xmltv.php?", 1111);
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
            // A missing host concatenates to "null/xmltv.php?", which contains no "http", so
            // nothing is sent.
            if (url == null || !url.contains("http"))
                return;

            Request.Builder builder = new Request.Builder();
            builder.url(url);

            if (request_tag == 1111) {
                RequestBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", sharedPreferenceHelper.getSharedPreferenceUsername())
                        .addFormDataPart("password", sharedPreferenceHelper.getSharedPreferencePassword())
                        .build();
                builder.post(formBody);
            } else {
                builder.get();
            }

            Request request = builder.build();

            // Each timeout is three minutes, giving slow servers time to send a large guide.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.MINUTES) // connect timeout
                    .readTimeout(3, TimeUnit.MINUTES)    // socket timeout
                    .writeTimeout(3, TimeUnit.MINUTES)   // socket timeout
                    .build();

            // execute blocks until the response arrives, which is acceptable on the worker thread.
            Response response = client.newCall(request).execute();

            // Parsing needs both a network response and a body; otherwise the method ends without
            // touching the stored guide.
            if (response.networkResponse() != null && response.body() != null) {
                int res_code = response.networkResponse().code();
                // Both 200 and 401 bodies are handed to the parser. Any exception thrown while
                // parsing is swallowed here, leaving the stored data unchanged.
                if (res_code == 200 || res_code == 401) {
                    try {
                        parseEpgXml(response.body().byteStream());
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseEpgXml(InputStream inputStream) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();

            // text holds the latest text node; the title and desc end tags copy it into the
            // current programme.
            String text = "";
            EPGModel epg = null;
            ArrayList<EPGModel> epgModels = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text events, so name is only used in the tag cases.
                String name = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("programme")) {
                            epg = new EPGModel();
                            String str_start = parser.getAttributeValue(null, "start");
                            String str_stop = parser.getAttributeValue(null, "stop");

                            long start_time = Utils.getTimeInLocalMilli(str_start);
                            long end_time = Utils.getTimeInLocalMilli(str_stop);

                            // Keeps programmes that start no earlier than 3 hours ago and end no
                            // later than 12 hours ahead. At 12:00, a show starting at 08:30 is
                            // dropped (before 09:00), and so is one ending at 00:30 the next day
                            // (after 00:00).
                            if (start_time < System.currentTimeMillis() - (3 * 60 * 60 * 1000) || end_time > System.currentTimeMillis() + (12 * 60 * 60 * 1000)) {
                                // With epg null, this programme's title, desc and end tag are all
                                // ignored.
                                epg = null;
                            } else {
                                epg.setStart_time(start_time);
                                epg.setEnd_time(end_time);
                                epg.setEpg_channel_id(parser.getAttributeValue(null, "channel").toLowerCase());
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("programme")) {
                            if (epg == null) {
                            } else {
                                // Compares only with the last item added, so gaps are found only
                                // when a channel's programmes arrive consecutively and in order.
                                // For example, a previous show ending at 20:00 followed by one
                                // starting at 20:30 on the same channel inserts a 20:00–20:30
                                // placeholder. An overlap also counts as a mismatch.
                                if (epgModels.size() > 0) {
                                    EPGModel previous_epg = epgModels.get(epgModels.size() - 1);
                                    if (previous_epg.getEpg_channel_id().equals(epg.getEpg_channel_id())) {
                                        if (previous_epg.getEnd_time() != epg.getStart_time()) {
                                            //noData
                                            EPGModel no_data_epg = NoItemEvent(previous_epg.getEpg_channel_id(), previous_epg.getEnd_time(), epg.getStart_time());
                                            epgModels.add(no_data_epg);
                                        }
                                    }
                                }
                                epgModels.add(epg);
                            }
                        } else if (name.equalsIgnoreCase("title")) {
                            if (epg != null) {
                                epg.setProgramme_title(text);
                            }
                        } else if (name.equalsIgnoreCase("desc")) {
                            if (epg != null) {
                                epg.setProgramme_desc(text);
                            }
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }

            // The database is opened only after the whole document has been parsed into memory.
            realm = Realm.getInstance(realmConfiguration);

            RealmResults realm_epglist = realm.where(EPGModel.class).findAll();
            // Deleting the old rows and inserting the new list in one transaction means readers
            // see either the old guide or the new one, never a mix.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm_epglist.deleteAllFromRealm();
                    realm.insertOrUpdate(epgModels);
                }
            });

            // The date is formatted in the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            sharedPreferenceHelper.setSharedPreferenceLastEpgDate(dateFormat.format(new Date()));

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the "No Programme Found." placeholder covering start to end on the given channel.
     */
    private EPGModel NoItemEvent(String epg_channel_id, long start, long end) {
        EPGModel no_data_event = new EPGModel();
        no_data_event.setStart_time(start);
        no_data_event.setEnd_time(end);
        no_data_event.setProgramme_title("No Programme Found.");
        no_data_event.setEpg_channel_id(epg_channel_id);
        return no_data_event;
    }

    private void sendBroadCastFromEPGService() {
    }

}
