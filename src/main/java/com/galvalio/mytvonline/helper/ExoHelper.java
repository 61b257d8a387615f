/*
 * Builds a user agent string in the Dalvik style from the VM version, the Android release, the
 * device model and the build id.
 */
package com.galvalio.mytvonline.helper;

import android.os.Build;

public class ExoHelper {
    public static String getDefaultUserAgent()
    {
        StringBuilder result = new StringBuilder(64);
        result.append("Dalvik/");
        result.append(System.getProperty("java.vm.version"));
        result.append(" (Linux; U; Android ");

        String version = Build.VERSION.RELEASE;
        // An empty release is replaced by 1.0.
        result.append(version.length() > 0 ? version : "1.0");

        // The model is added only when the codename is REL, and the build id only when it is
        // non-empty.
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0)
            {
                result.append("; ");
                result.append(model);
            }
        }
        String id = Build.ID;
        if (id.length() > 0)
        {
            result.append(" Build/");
            result.append(id);
        }
        result.append(")");
        return result.toString();
    }
}
