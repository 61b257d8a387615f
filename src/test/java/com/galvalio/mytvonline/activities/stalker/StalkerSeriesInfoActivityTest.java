package com.galvalio.mytvonline.activities.stalker;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.fragment.SeriesStalkerNewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.next;
import static com.galvalio.mytvonline.AppTestSupport.text;
import static com.galvalio.mytvonline.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J19: a series chosen in the series list opens its info: the portal's fields, favourite, lock with the PIN to unlock. */
@RunWith(RobolectricTestRunner.class)
public class StalkerSeriesInfoActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSeriesInfoWithFavouriteAndLock() {
        HomeActivity home = home(connect(server.portalUrl("Stand-in TV")));
        SeriesStalkerNewFragment series = AppTestSupport.series(home);
        ((RecyclerView) series.getView().findViewById(R.id.recycler_vod)).getChildAt(1).performClick();
        StalkerSeriesInfoActivity info = (StalkerSeriesInfoActivity) next(home);
        assertEquals(Arrays.asList("Northern Lights", "2020", "Drama", "2024-04-01", "Eva Lind", "A family hotel in the far north keeps its secrets."),
                Arrays.asList(text(info, R.id.txt_name), text(info, R.id.txt_year), text(info, R.id.txt_genre), text(info, R.id.txt_added),
                        text(info, R.id.txt_director), text(info, R.id.txt_description)));
        assertEquals(4.05f, ((MaterialRatingBar) info.findViewById(R.id.rating_bar)).getRating(), 0.1f);
        assertEquals(View.GONE, info.findViewById(R.id.ly_trailer).getVisibility()); // no TMDB id: no trailer

        info.findViewById(R.id.btn_fav).performClick();
        AppTestSupport.waitUntil("the portal's favourite", () -> server.requests.contains("/portal.php?type=vod&action=set_fav&video_id=3001&JsHttpRequest=1-xml"));
        series.getView().findViewById(R.id.btn_fav).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Favorite(1)", ((TextView) series.getView().findViewById(R.id.txt_current_category)).getText().toString());
        assertEquals(Collections.singletonList("Northern Lights"), texts(series.getView().findViewById(R.id.recycler_vod), R.id.txt_name));

        info.findViewById(R.id.btn_lock).performClick(); // locked; unlocking asks the PIN
        info.findViewById(R.id.btn_lock).performClick();
        shadowOf(getMainLooper()).idle();
        EditText pin = ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("fragment_lock")).getView().findViewById(R.id.et_pass);
        pin.setText("1234");
        assertEquals(info.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        series.getView().findViewById(R.id.btn_lock).performClick(); // still locked: the Lock list asks for the PIN
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) series.getChildFragmentManager().findFragmentByTag("fragment_lock")).dismiss();
        pin.setText("0000");
        series.getView().findViewById(R.id.btn_lock).performClick();
        assertEquals(home.getString(R.string.no_locked_channnels), ShadowToast.getTextOfLatestToast());
    }
}
