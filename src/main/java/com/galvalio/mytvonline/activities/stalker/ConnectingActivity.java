package com.galvalio.mytvonline.activities.stalker;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.KEYCODE_BACK;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.dialogfragment.ConnectingErrorDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PlayListModel;
import com.galvalio.mytvonline.utils.Utils;

public class ConnectingActivity extends BaseActivity {
    TextView txt_connecting;
    ProgressBar progressBar;
    SharedPreferenceHelper sharedPreferenceHelper;
    String redirected_url, real_portal;
    String user_id, username, password;
    private PlayListModel current_model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        txt_connecting = findViewById(R.id.txt_connecting);
        progressBar = findViewById(R.id.progressbar);
        current_model = GetRealmModels.getLastPlayListModel(this);
        txt_connecting.setText(getString(R.string.connecting_to) + " " + current_model.getName());
        redirected_url = Utils.getRedirectUrl(current_model.getDomain());
        Log.e("redirected_url", redirected_url);
        real_portal = Utils.getRealPortal(redirected_url);
        sharedPreferenceHelper.setSharedPreferenceHostUrl(real_portal);
        user_id = current_model.getUserID();
        sharedPreferenceHelper.setSharedPreferenceIsStalker(current_model.isIs_stalker());
        sharedPreferenceHelper.setSharedPreferenceLastChannel(null);
        if (!sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            stopEpgService();
            sharedPreferenceHelper.setSharedPreferenceHostUrl(current_model.getDomain());
            username = current_model.getUsername();
            password = current_model.getPassword();
            goToPlayList(user_id, username, password);
        } else {
            stopStalkerEpgService();
            mac_login(user_id, sharedPreferenceHelper.getSharedPreferenceMacAddress());
        }
    }

    @Override
    protected void sendProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    protected void doNextTask(boolean isSuccess) {
        if (isSuccess) {
            progressBar.setProgress(100);
            GetRealmModels.checkLastModelInRealm(this, current_model);
            GetRealmModels.saveToFile(this);

            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
                stopStalkerEpgService();
            } else {
                stopEpgService();
            }
            runOnUiThread(()->
                    showErrorDialog());

        }
    }
    private void showErrorDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            ConnectingErrorDlgFragment errorDlgFragment = ConnectingErrorDlgFragment.newInstance(getString(R.string.error_msg));
            errorDlgFragment.setSelectListener(() -> {
                errorDlgFragment.dismiss();
                realm.executeTransaction(realm1 -> current_model.setIs_last(false));
                GetRealmModels.saveToFile(this);
                Intent intent = new Intent(this, SelectPortalActivity.class);
                intent.putExtra("is_home", false);
                startActivity(intent);
                finish();
            });
            errorDlgFragment.show(fm, "fragment_alert");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KEYCODE_BACK) {
                stopLoadingData(true);
                realm.executeTransaction(realm1 -> current_model.setIs_last(false));
                GetRealmModels.saveToFile(this);
                Intent intent = new Intent(this, SelectPortalActivity.class);
                intent.putExtra("is_home", false);
                startActivity(intent);
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
