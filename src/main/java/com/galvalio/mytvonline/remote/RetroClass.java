package com.galvalio.mytvonline.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClass {
    // portals serve MAG set-top boxes only, so every request says it is one
    private static final String USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3";
    private static final String X_USER_AGENT = "Model: MAG250; Link: WiFi";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", USER_AGENT)
                    .header("X-User-Agent", X_USER_AGENT)
                    .build()))
            .build();

    public static APIService getAPIService(String baseUrl) {
        if (!baseUrl.endsWith("/"))
            baseUrl += "/";
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // answers on the main thread, as Retrofit does on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }
}
