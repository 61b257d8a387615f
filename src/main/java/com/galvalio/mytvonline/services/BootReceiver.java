package com.galvalio.mytvonline.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvalio.mytvonline.helper.SharedPreferenceHelper;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";
    SharedPreferenceHelper sharedPreferenceHelper;
    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
        Log.e(TAG, intent.getAction() + "");
    }

}
