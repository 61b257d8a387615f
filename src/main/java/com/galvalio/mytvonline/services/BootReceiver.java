/*
 * Opens the app's launcher activity when a broadcast arrives, but only if the stored auto-start
 * preference equals 1. Any other value leaves the broadcast logged and ignored.
 */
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
        if (sharedPreferenceHelper.getSharedPreferenceAutoPosition() == 1) { // auto start: On
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // A receiver's context has no activity task, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK to launch from here.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

}
