package com.obvidor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.PanelUrl;
import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.galvalio.mytvonline.AppTestSupport.press;
import static com.galvalio.mytvonline.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** LaunchActivity as its launcher starts it, once it has handled the panel's answer (a toast either way). */
    private static LaunchActivity launch() {
        int toasts = ShadowToast.shownToastCount();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitUntil("the panel's answer", () -> ShadowToast.shownToastCount() > toasts);
        return launch;
    }

    private void opensThePage(String page, Class<? extends Activity> sport) {
        String link = server.url() + "/sport/" + page + ".html";
        LaunchActivity launch = launch();
        assertTrue(launch.isFinishing());
        Intent intent = shadowOf(launch).getNextStartedActivity();
        assertEquals(sport.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("link"));
        Activity activity = Robolectric.buildActivity(sport, intent).setup().get();
        assertEquals(link, ((WebView) activity.findViewById(R.id.webView)).getUrl());
        press(activity, KeyEvent.KEYCODE_BACK); // not a https://stream.example page: the page closes, no launcher reopens it
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bothLaunchersListTheAppsStartScreenFirstAndThisLauncher() {
        for (String category : Arrays.asList(Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER)) {
            List<String> names = new ArrayList<>();
            for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0))
                names.add(info.activityInfo.name);
            assertEquals(Arrays.asList(MainActivity.class.getName(), LaunchActivity.class.getName()), names);
        }
    }

    @Test
    public void aTeleAddressOpensInSportActivity() {
        opensThePage("telesport", SportActivity.class);
    }

    @Test
    public void anotherAddressOpensInSportActivity2() {
        server.sportPage = "arena";
        opensThePage("arena", SportActivity2.class);
    }

    @Test
    public void noStreamPageABodyThatIsNotJsonOrNoAnswerShowsTheToastAndStays() {
        server.sportPage = null; // the panel answers status "error"
        refused();
        PanelUrl._panelUrl = server.url() + "/"; // an HTML page
        refused();
        server.stop(); // nothing answers
        refused();
    }

    private static void refused() {
        LaunchActivity launch = launch();
        assertEquals("Paneli nuk ekziston ose nuk ka url ne backend", ShadowToast.getTextOfLatestToast());
        assertFalse(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }
}
