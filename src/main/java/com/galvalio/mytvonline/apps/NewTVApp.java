package com.galvalio.mytvonline.apps;

import android.app.Application;

import com.PanelUrl;
import com.galvalio.mytvonline.BuildConfig;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.utils.Utils;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import jalriren.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewTVApp extends Application {
    public static NewTVApp instance;
    public static String time_zone = TimeZone.getDefault().getID();
    // the portal's time zone (Stalker profile default_timezone, or XC server_info); the device's until known
    public static String fromTimeZone = time_zone;
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    public static List<CategoryModel> vod_categories_filter = new ArrayList<>();
    public static List<CategoryModel> series_categories_filter = new ArrayList<>();
    // -1 while no recording runs
    public static long download_id = -1;
    public static long real_download_id = -1;
    public static String version_name = BuildConfig.VERSION_NAME;
    public SimpleCache simpleCache;
    private ApiClient apiClient;

    public static NewTVApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        time_zone = TimeZone.getDefault().getID();
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        if (sharedPreferenceHelper.getSharedPreferenceMacAddress() == null)
            sharedPreferenceHelper.setSharedPreferenceMacAddress(Utils.getPhoneMac(this));
        simpleCache = new SimpleCache(new File(getCacheDir(), "media"), new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024), new StandaloneDatabaseProvider(this));
    }

    public synchronized ApiClient getApiClient() {
        if (apiClient == null)
            apiClient = new ApiClient();
        return apiClient;
    }

    public void loadVersion() {
        try {
            version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
    }

    // asks the panel for the latest version: {"version": "...", "url": "..."}; HomeActivity compares it with version_name
    public void versionCheck() {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        try {
            new OkHttpClient().newCall(new Request.Builder().url(PanelUrl._panelUrl + "version").build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        if (json.has("version"))
                            sharedPreferenceHelper.setSharedPreferenceAppVersion(json.getString("version"));
                        if (json.has("url"))
                            sharedPreferenceHelper.setSharedPreferenceUpdateUrl(json.getString("url"));
                    } catch (Exception ignored) {
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
