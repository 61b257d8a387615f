package com.galvalio.mytvonline;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static com.galvalio.mytvonline.helper.PermissionHelper.PERMISSION_REQUEST_CODE;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalio.mytvonline.activities.stalker.AddPortalActivity;
import com.galvalio.mytvonline.activities.stalker.BaseActivity;
import com.galvalio.mytvonline.activities.stalker.ConnectingActivity;
import com.galvalio.mytvonline.activities.stalker.EditPortalActivity;
import com.galvalio.mytvonline.activities.stalker.SelectPortalActivity;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.GlobalConstants;
import com.galvalio.mytvonline.helper.DisplayHelper;
import com.galvalio.mytvonline.helper.PermissionHelper;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PlayListModel;
import com.galvalio.mytvonline.remote.GetDataRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements GetDataRequest.OnGetResponseListener {
    private ImageView image_lock;
    TextView txt_mac, txt_mac_error, txt_start;
    ProgressBar progressBar;
    List<PlayListModel> playlistModels;
    String encrypted;
    SharedPreferenceHelper sharedPreferenceHelper;
    List<String> checkUrls;
    int portal_pos;
    boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        txt_mac = findViewById(R.id.txt_mac_address);
        txt_mac_error = findViewById(R.id.txt_mac_error);
        txt_start = findViewById(R.id.txt_start);
        image_lock = findViewById(R.id.image_lock);
        progressBar = findViewById(R.id.progressbar);
        CheckSDK23Permission();
        getUserInfoModel();
        getStartActivity();
    }

    private void CheckSDK23Permission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsList = new ArrayList<>();
            addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!permissionsList.isEmpty()) {
                requestPermissions(permissionsList.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    private void getUserInfoModel() {
        playlistModels = GetRealmModels.getPlayListModels(this);
    }

    private void getStartActivity(){
        playlistModels = GetRealmModels.getPlayListModels(this);
        boolean is_host=false;
        portal_pos=0;
        for(int i=0;i<playlistModels.size();i++){
            if(playlistModels.get(i).isIs_last() && playlistModels.get(i).isIs_stalker()){
                is_host=true;
                portal_pos=i;
                break;
            }
        }
        if(is_host){
            txt_start.setVisibility(View.VISIBLE);
            txt_mac.setVisibility(View.GONE);
            image_lock.setVisibility(View.GONE);
            final String portal_url=playlistModels.get(portal_pos).getDomain();
            if(portal_url.isEmpty()) {
                txt_start.setVisibility(View.GONE);
                txt_mac.setVisibility(View.VISIBLE);
                image_lock.setVisibility(View.VISIBLE);
            }
        }else{
            txt_start.setVisibility(View.GONE);
            txt_mac.setVisibility(View.VISIBLE);
            image_lock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnGetResponseResult(JSONObject result, int cmd) {
        progressBar.setVisibility(View.GONE);
        try {
            switch (cmd) {
                case GlobalConstants.GET_URL_INFO:
                    if (result.length() > 0) {
                        checkExpiredDate(result);
                    }
                    break;
            }
        } catch (Exception e) {
            try{
                Log.e("MainActivity", sharedPreferenceHelper.getSharedPreferenceHostUrl() + "|" + sharedPreferenceHelper.getSharedPreferenceMacAddress() +e.getMessage());
            }catch (Exception e1){

            }

        }

    }

    private void checkExpiredDate(JSONObject result) {
        try {
            progressBar.setVisibility(View.GONE);
            result = result.getJSONArray("proxy_url").getJSONObject(0);
            String created_no = result.getString("created_date");
            String name = result.getString("name");
            String active = result.getString("active");
            String message = result.getString("message");
            if (!message.equals("")) {
                DisplayHelper.showMessageOnScreen(this, message, 0);
            } else {
                String expired_date = result.getString("expired");
                if (active.equalsIgnoreCase("1")) {
                    txt_start.setVisibility(View.VISIBLE);
                    txt_mac.setVisibility(View.GONE);
                    image_lock.setVisibility(View.GONE);
                } else if (active.equalsIgnoreCase("-1")) {
                    DisplayHelper.showMessageOnScreen(this, "Your account is expired", 0);
                } else if (active.equalsIgnoreCase("0")) {
                    DisplayHelper.showMessageOnScreen(this, "Your account is not activated yet", 0);
                }
            }
        } catch (Exception e) {
            try{
                Log.e("MainActivity", sharedPreferenceHelper.getSharedPreferenceHostUrl() + "|" + sharedPreferenceHelper.getSharedPreferenceMacAddress() +e.getMessage());
            }catch (Exception e1){

            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        getStartActivity();
        if (event.getAction() == ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KEYCODE_DPAD_RIGHT:
                    txt_start.setTextColor(getResources().getColor(R.color.color_green));
                    txt_mac.setTextColor(getResources().getColor(R.color.white));
                    txt_mac_error.setTextColor(getResources().getColor(R.color.white));
                    break;
                case KEYCODE_DPAD_LEFT:
                    txt_start.setTextColor(getResources().getColor(R.color.white));
                    txt_mac.setTextColor(getResources().getColor(R.color.color_green));
                    txt_mac_error.setTextColor(getResources().getColor(R.color.color_green));
                    break;
                case KEYCODE_DPAD_CENTER:
                case KEYCODE_ENTER:
                    doCheckActivate(false);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void doCheckActivate(boolean again) {
        super.doCheckActivate(again);
        if (isActive) {
            finish();
        } else {
            if (sharedPreferenceHelper.getSharedPreferenceHostUrl().isEmpty() == false && sharedPreferenceHelper.getSharedPreferenceMacAddress().isEmpty() == false) {
                if (image_lock.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(this, SelectPortalActivity.class));
                } else {
                    getStartActivity();
                    if (sharedPreferenceHelper.getSharedPreferenceLoginModel() != null) {
                        goToPlayList(sharedPreferenceHelper.getSharedPreferenceHostUrl(), sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword());
                    } else {
                        startActivity(new Intent(this, ConnectingActivity.class));
                    }
                }
            } else {
                txt_mac_error.setVisibility(View.GONE);
                if (!again) {
                    if (txt_mac.getVisibility() == View.VISIBLE) {
                        if(sharedPreferenceHelper.getSharedPreferenceUsername().isEmpty()){
                            startActivity(new Intent(this, SelectPortalActivity.class));
                        } else {
                            startActivity(new Intent(this, AddPortalActivity.class));
                        }
                    } else {
                        startActivity(new Intent(this, EditPortalActivity.class).putExtra("pos", GetRealmModels.getIndividualPlaylists(this, true).indexOf(playlistModels.get(portal_pos))));
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                Map<String, Integer> permissionResults = new HashMap<>();
                int deniedCount = 0;
                // Gather permission grant results
                for (int i = 0; i < grantResults.length; i++) {
                    // Add only permissions which are denied
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionResults.put(permissions[i], grantResults[i]);
                        deniedCount++;
                    }
                }
                // Check if all permissions are granted
                if (deniedCount == 0) {
                    // Continue the application flow
                    getStartActivity();
                }
                // At least one permission is denied
                else {
                    // Retrieve the permissions names
                    for (Map.Entry<String, Integer> entry : permissionResults.entrySet()) {
                        String permName = entry.getKey();
                        // permission is denied (this is the first time, when "never ask again" is not checked)
                        // so ask again explaining the usage of permission
                        // shouldShowRequestPermissionRationale will return true
                        if (shouldShowRequestPermissionRationale(permName)) {
                            PermissionHelper.getInstance().showPermissionAlertDialog(this);
                        }
                        //got to the app settings manually permission
                        else {
                            PermissionHelper.getInstance().showPermissionDeniedOkDialog(this);
                        }
                    }
                }
            }
        }
    }

}
