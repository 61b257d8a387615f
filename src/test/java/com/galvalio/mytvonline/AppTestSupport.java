package com.galvalio.mytvonline;

import android.content.Intent;

import com.PanelUrl;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in servers with this device activated, and waiting for the app's network answers. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in portal and panel, points the panel setting at it and activates this device's MAC. */
    public static StandInServer startServer() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // a device creates the manifest's providers at start; Robolectric doesn't
        StandInServer server = StandInServer.start();
        PanelUrl._panelUrl = server.panelUrl();
        server.activate(deviceMac());
        return server;
    }

    /** The start screen as the launcher opens it: the manifest's launcher intent. */
    public static MainActivity startScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    public static String deviceMac() {
        return new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).getSharedPreferenceMacAddress();
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive from other threads), at most 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
