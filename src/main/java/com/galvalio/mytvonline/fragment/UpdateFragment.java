package com.galvalio.mytvonline.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;

// Shown when pref app_version is newer than NewTVApp.version_name: shows both versions and opens pref update_url
public class UpdateFragment extends MyFragment {

    public UpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        TextView txt_update = view.findViewById(R.id.txt_update);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        txt_update.setText("Version " + sharedPreferenceHelper.getSharedPreferenceAppVersion()
                + " is available (installed: " + NewTVApp.version_name + ").");
        btn_ok.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPreferenceHelper.getSharedPreferenceUpdateUrl())));
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }
        });
        btn_ok.requestFocus();
        return view;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        return SettingFragment.onMenuKey(this, event);
    }
}
