/*
 * Polls a portal watchdog endpoint every three minutes while the stored stalker flag is set, and
 * shows any message it returns in a dialog; pressing OK sends a confirm call carrying that
 * message's id. The polling runnable is built in onCreate only under that flag. onResume restarts
 * its delay from scratch, and onPause, onStop, onDestroy and onUserLeaveHint remove it. Both
 * requests choose between two URL layouts from the stored HTML flag and send the stored token, a
 * MAC cookie and a referer. The id of the last shown message sits in a field shared by the poll
 * and the confirm call.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.MessageDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.remote.GetEpgData;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class TokenBaseActivity extends BaseActivity {
    SharedPreferenceHelper sharedPreferenceHelper;
    Handler tokenHandler;
    Runnable runnable;
    MessageDlgFragment dlgFragment;
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Id of the most recently shown message; stopMessage puts it into event_active_id, so "0" is
     * sent if no message has arrived yet.
     */
    String message_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        // tokenHandler and runnable stay null unless this flag is set, which is why every
        // lifecycle method below checks the same flag before touching them.
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            tokenHandler = new Handler();

            runnable = new Runnable() {
                @Override
                public void run() {
                    sendToken();
                    // The runnable reposts itself after each send, so polls repeat every 180000 ms
                    // (3 min) until removeCallbacks is called.
                    tokenHandler.postDelayed(this, 180000); //3 mins
                }
            };

            // The first poll waits a full three minutes rather than running at once.
            tokenHandler.postDelayed(runnable, 180000);
        }

    }

    private void sendToken(){
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        // Example cookie: "mac=<stored MAC>;stb_lang=en;timezone=<NewTVApp.time_zone>".
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        String referer;
        String url_next;

        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            url_next = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?type=watchdog&action=get_events&cur_play_type=1&event_active_id=0&init=0&JsHttpRequest=1-xml";
        }else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            url_next = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?type=watchdog&action=get_events&cur_play_type=1&event_active_id=0&init=0&JsHttpRequest=1-xml";
        }

        GetEpgData data = new GetEpgData(this);

        data.getEpgData(url_next, token, referer, cookie);

        // The reply's js.data object is read: a "msgs" count of 0 means nothing to show, otherwise
        // a non-empty "msg" is shown and its "id" stored for the confirm call. A missing key or a
        // parse error is swallowed, so a malformed reply just skips this round.
        data.onGetEpgResultsData(object ->{
            if (object != null)
            {
                Log.e("token_response", object.toString());

                try {
                    JSONObject object_data = object.getJSONObject("js").getJSONObject("data");

                    if (object_data.has("msgs")){
                        int total_msg = object_data.getInt("msgs");
                        if (total_msg == 0){
                            //do nothing
                        }else {
                            String msg = object_data.getString("msg");
                            if (!msg.isEmpty()){
                                message_id = object_data.getString("id");
                                showMessageDlgFragment(msg);
                            }
                        }
                    }
                }catch (Exception ignored){

                }

            }
        });
    }

    /**
     * Sends a watchdog confirm_event for message_id through the same URL layout choice as
     * sendToken; the reply is only logged. Only the portal.php form also carries cur_play_type=1.
     */
    private void stopMessage(){
        String token = sharedPreferenceHelper.getSharedPreferenceToken();
        String cookie = "mac=" + sharedPreferenceHelper.getSharedPreferenceMacAddress() + ";stb_lang=en;timezone=" + NewTVApp.time_zone;
        String referer;
        String url_next;

        if (sharedPreferenceHelper.getSharedPreferenceIsStalkerHtml()){
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/c/index.html";
            url_next = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/stalker_portal/server/load.php?type=watchdog&action=confirm_event&event_active_id=" + message_id + "&JsHttpRequest=1-xml";
        }else {
            referer = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/c/";
            url_next = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/portal.php?type=watchdog&action=confirm_event&cur_play_type=1&event_active_id=" + message_id + "&JsHttpRequest=1-xml";
        }

        GetEpgData data = new GetEpgData(this);

        data.getEpgData(url_next, token, referer, cookie);

        data.onGetEpgResultsData(object ->{
            if (object != null)
            {
                Log.e("stop_response", object.toString());
            }
        });
    }

    
    @Override
    protected void onResume() {
        super.onResume();

        if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            // Removing before posting leaves a single pending runnable, so coming back to the
            // activity restarts the three-minute wait instead of stacking a second timer.
            tokenHandler.removeCallbacks(runnable);
            tokenHandler.postDelayed(runnable, 180000);
        }
    }

    @Override
    protected void onPause() {
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            // Polling stops whenever the activity leaves the foreground; onResume starts it again.
            tokenHandler.removeCallbacks(runnable);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            tokenHandler.removeCallbacks(runnable);
        }

        super.onStop();
    }


    @Override
    protected void onDestroy() {
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker()){
            tokenHandler.removeCallbacks(runnable);
        }

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            tokenHandler.removeCallbacks(runnable);
        }

        super.onUserLeaveHint();
    }

    /**
     * Looks for a dialog tagged "fragment_message"; only when none exists is a new one created and
     * shown with msg, so a message arriving while one is up is not displayed. OK dismisses the
     * dialog and then calls stopMessage to confirm the message.
     */
    private void showMessageDlgFragment(String msg){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_message");

        if (prev != null){
            ft.remove(prev);
            ft.addToBackStack(null);
        }else {
            dlgFragment = MessageDlgFragment.instance(msg);

            dlgFragment.setOnOkClickListener(() -> {
                dlgFragment.dismiss();
                stopMessage();
            });

            dlgFragment.show(fm, "fragment_message");
        }
    }
}
