package com.galvalio.mytvonline.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalio.mytvonline.AppTestSupport;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.SelectPortalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eightbitlab.com.blurview.BlurView;
import standin.StandInServer;

import static com.galvalio.mytvonline.AppTestSupport.connect;
import static com.galvalio.mytvonline.AppTestSupport.connections;
import static com.galvalio.mytvonline.AppTestSupport.home;
import static com.galvalio.mytvonline.AppTestSupport.menu;
import static com.galvalio.mytvonline.AppTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J23: About, from the portal chooser's menu (the home menu's Connections opens the chooser). */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void aboutShowsItsPageAndBackClosesIt() {
        SelectPortalActivity chooser = connections(home(connect(server.portalUrl("Stand-in TV"))));
        menu(chooser, "About");
        AboutFragment about = (AboutFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(about.getView() instanceof BlurView);
        assertEquals(View.VISIBLE, chooser.frameLayout.getVisibility());
        assertTrue(shownTexts(about.getView()).contains(chooser.getString(R.string.about_short_description)));
        press(chooser, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, chooser.frameLayout.getVisibility());
    }
}
