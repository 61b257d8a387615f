package com.galvalio.mytvonline.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionHelper {
    public static final int PERMISSION_REQUEST_CODE = 1001;
    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null)
            instance = new PermissionHelper();
        return instance;
    }

    // denied once: explain and ask again
    public void showPermissionAlertDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Storage permission is needed to save your portals and recordings.")
                .setPositiveButton("Allow", (dialog, which) -> {
                    if (Build.VERSION.SDK_INT >= 23)
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // denied for good: only the system settings can grant it
    public void showPermissionDeniedOkDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Storage permission was denied. You can allow it in the app settings.")
                .setPositiveButton("Settings", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("OK", null)
                .show();
    }
}
