/*
 * Lets the user add a new portal or edit a stored one by name and URL, and then moves on to the
 * connecting screen. onCreate reads the "pos" extra and the stored playlists, and initView uses
 * both to choose add or edit mode. The connect button runs addOrEditPlaylist, which writes through
 * GetRealmModels. The screen only moves on when that method leaves current_model set. Back goes to
 * the portal selection screen rather than the previous one.
 */
package com.galvalio.mytvonline.activities.stalker;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PlayListModel;

import java.util.List;

public class EditPortalActivity extends AppCompatActivity {
    TextView txt_add, txt_mac_address, txt_nick_name, txt_nick_url;
    EditText txt_name, txt_url;
    Button btn_connect, btn_cancel;
    ImageButton btn_hide;
    SharedPreferenceHelper sharedPreferenceHelper;
    String old_name;
    String portal_name;
    /**
     * Index into macListModels taken from the "pos" extra. -1 means a new portal, and a missing
     * extra gives 0.
     */
    int pos = 0;
    List<PlayListModel> macListModels;
    PlayListModel current_model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_portal);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        pos = getIntent().getIntExtra("pos", 0);
        macListModels = GetRealmModels.getIndividualPlaylists(EditPortalActivity.this, true);
        initView();
        txt_name.requestFocus();
        btn_cancel.setOnClickListener(view -> finish());
        btn_connect.setOnClickListener(view -> {
            // Reset before each attempt so the validation returns, which never assign it, or the
            // duplicate-name path, which nulls it, leave it null and stop the navigation below.
            current_model = null;
            addOrEditPlaylist();
            if (current_model == null) return;
            Intent intent = new Intent(EditPortalActivity.this, ConnectingActivity.class);
            startActivity(intent);
            finish();
        });
    }

    private void onHideButtonFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            btn_hide.setColorFilter(getResources().getColor(R.color.white));
        } else {
            btn_hide.setColorFilter(getResources().getColor(R.color.text_color));
        }
    }

    /**
     * Uses an input type of exactly TYPE_CLASS_TEXT as the sign that the URL is visible. The
     * typeface is reapplied in both branches because switching a TextView to a password type swaps
     * in a monospace font.
     */
    private void onHideButtonClick(Typeface karmaFonts, View view) {
        if (txt_url.getInputType() == InputType.TYPE_CLASS_TEXT) {
            txt_url.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_CLASS_TEXT);
            btn_hide.setImageResource(R.drawable.image_url_hide);
            txt_url.setTypeface(karmaFonts);

        } else {
            txt_url.setInputType(InputType.TYPE_CLASS_TEXT);
            btn_hide.setImageResource(R.drawable.image_url_show);
            txt_url.setTypeface(karmaFonts);
        }
    }

    private void initView() {
        txt_add = findViewById(R.id.txt_add);
        txt_mac_address = findViewById(R.id.txt_mac_address);
        txt_mac_address.setText("ID " + sharedPreferenceHelper.getSharedPreferenceMacAddress());
        txt_name = findViewById(R.id.txt_name);
        txt_url = findViewById(R.id.txt_url);
        // The URL starts masked, so the first toggle click reveals it.
        txt_url.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);
        txt_nick_name = findViewById(R.id.txt_pick_name);
        txt_nick_url = findViewById(R.id.txt_portal_url);
        btn_connect = findViewById(R.id.btn_connect);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_hide = findViewById(R.id.btn_hide);
        txt_add.setText(getResources().getString(R.string.add_portal));
        txt_nick_name.setText(getResources().getString(R.string.portal_name));
        txt_nick_url.setText(getResources().getString(R.string.portal_url));
        // Edit mode needs pos to point at a real entry. An empty list or an out-of-range pos keeps
        // the add-mode title and leaves the fields empty.
        if (pos != -1 && macListModels.size() != 0 && pos < macListModels.size()) {
            txt_add.setText(getResources().getString(R.string.edit_portal));
            txt_name.setText(macListModels.get(pos).getName());
            // The name cannot be changed while editing. old_name keeps it for the editModelInRealm
            // call.
            txt_name.setEnabled(false);
            old_name = macListModels.get(pos).getName();
            txt_url.setText(macListModels.get(pos).getDomain());
        }
    }

    private void addOrEditPlaylist() {
        // Fields are checked in order, name then URL, and the first empty one stops the method
        // with a toast. current_model stays null, so the click handler does not leave this screen.
        if (txt_name.getText().toString().isEmpty()) {
            Toast.makeText(EditPortalActivity.this, R.string.please_put_nickname, Toast.LENGTH_SHORT).show();
            return;
        } else {
            portal_name = txt_name.getText().toString();
        }
        if (txt_url.getText().toString().isEmpty()) {
            Toast.makeText(EditPortalActivity.this, R.string.please_put_url, Toast.LENGTH_SHORT).show();
            return;
        }
        current_model = new PlayListModel();
        current_model.setName(portal_name);
        current_model.setDomain(txt_url.getText().toString());
        // The model ends with the stalker flag equal to the shared preference, since it is set to
        // true and then cleared when the preference is false.
        current_model.setIs_stalker(true);
        current_model.setIs_last(true);
        if (!sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            current_model.setIs_stalker(false);
        }
        // Only new portals are checked for a duplicate name, since edit mode locks the name. On a
        // duplicate, current_model is nulled so the click handler stays here.
        if (pos == -1) {
            if (GetRealmModels.getCheckPlaylistName(EditPortalActivity.this, txt_name.getText().toString())) {
                Toast.makeText(EditPortalActivity.this, R.string.this_name_exit, Toast.LENGTH_SHORT).show();
                current_model = null;
                return;
            }
            GetRealmModels.addModelToRealm(this, current_model);
        } else {
            GetRealmModels.editModelInRealm(this, old_name, current_model);
        }
        //check the current model is last
        GetRealmModels.checkLastModelInRealm(EditPortalActivity.this, current_model);
        //save playlists to file
        GetRealmModels.saveToFile(EditPortalActivity.this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key down opens SelectPortalActivity with is_home false and finishes this screen.
        // The event is still passed to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = new Intent(EditPortalActivity.this, SelectPortalActivity.class);
                    intent.putExtra("is_home", false);
                    startActivity(intent);
                    finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
