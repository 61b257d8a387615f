package com.galvalio.mytvonline.services;

import android.content.Context;
import android.os.Build;

import com.galvalio.mytvonline.utils.Function;

import java.io.File;

public class DirectoryHelper {
    // the recordings folder: Documents/pvr from Android 11 on, else pvr on the USB drive (none without one)
    public static void createDirectory(Context context) {
        String root = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? Function.getDeviceStoragePath() : Function.getUSB();
        if (!root.isEmpty())
            new File(root, "pvr").mkdirs();
    }
}
