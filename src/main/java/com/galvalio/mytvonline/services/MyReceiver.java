/*
 * Logs the HOUR_OF_DAY, MINUTE and message string extras of a received broadcast at error level,
 * with any exception caught and ignored.
 */
package com.galvalio.mytvonline.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String hour = intent.getStringExtra("HOUR_OF_DAY");
            String min = intent.getStringExtra("MINUTE");
            String msg = intent.getStringExtra("message");
            Log.e(TAG, hour);
            Log.e(TAG, min);
            Log.e(TAG, msg);
        } catch (Exception e) {

        }
    }

}
