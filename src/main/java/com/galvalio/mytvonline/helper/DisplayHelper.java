package com.galvalio.mytvonline.helper;

import android.content.Context;
import android.widget.Toast;

public class DisplayHelper {
    // duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
    public static void showMessageOnScreen(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
