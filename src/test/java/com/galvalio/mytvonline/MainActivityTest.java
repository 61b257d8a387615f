package com.galvalio.mytvonline;

import android.app.Activity;
import android.view.View;

import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.models.PlayListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Activity launch() {
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID).getComponent().getClassName());
        return AppTestSupport.startScreen();
    }

    private static void assertShown(Activity activity, boolean startShown) {
        assertEquals(startShown ? View.GONE : View.VISIBLE, activity.findViewById(R.id.txt_mac_address).getVisibility());
        assertEquals(startShown ? View.GONE : View.VISIBLE, activity.findViewById(R.id.image_lock).getVisibility());
        assertEquals(startShown ? View.VISIBLE : View.GONE, activity.findViewById(R.id.txt_start).getVisibility());
    }

    @Test
    public void withoutAPortalTheStartScreenShowsTheLock() {
        assertShown(launch(), false);
    }

    @Test
    public void grantingTheAskedPermissionsKeepsTheStartScreen() {
        MainActivity main = (MainActivity) launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]); // all granted
        assertFalse(main.isFinishing());
    }

    @Test
    public void theLastStalkerPortalWithAnAddressShowsStart() {
        PlayListModel portal = new PlayListModel();
        portal.setName("Home");
        portal.setDomain("http://portal.example");
        portal.setIs_stalker(true);
        portal.setIs_last(true);
        GetRealmModels.addModelToRealm(RuntimeEnvironment.getApplication(), portal);
        assertShown(launch(), true);
        GetRealmModels.deleteModelFromRealm(RuntimeEnvironment.getApplication(), GetRealmModels.getLastPlayListModel(RuntimeEnvironment.getApplication()));
    }
}
