/*
 * Shows a form to add or edit one playlist entry with name, URL, username and password, then saves
 * it and moves on to ConnectingActivity. populate reads PLAYLIST_POS from the intent: -1 means a
 * new entry; any other value indexes the list from GetRealmModels.getIndividualPlaylists, fills
 * the fields and locks the name. Button clicks arrive through small listener classes that call
 * package-private handlers here. On connect the name is checked, then addOrEditPlaylist builds a
 * fresh model, adds it or replaces the entry with the old name, passes it to checkLastModelInRealm
 * and writes to file. dispatchKeyEvent moves D-pad focus between fields by hand.
 */
package com.galvalio.mytvonline.activities.xc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.ConnectingActivity;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PlayListModel;

import java.util.List;
import java.util.Objects;

public class EditXCPlaylistActivity extends AppCompatActivity {
    SharedPreferenceHelper sharedPreferenceHelper;
    TextView txt_nick_name, txt_nick_url, str_username, str_password, txt_add;
    EditText txt_url;
    EditText txt_name, txt_username, txt_password;
    Button btn_cancel, btn_connect;
    ImageButton btn_hide;
    String portal_name, old_name;
    /**
     * -1 for a new playlist, otherwise the index into playListModels; set in populate from the
     * intent extras.
     */
    int pos;
    List<PlayListModel> playListModels;
    PlayListModel current_model;

    void onCancelClick(View v){
        this.finish();
    }

    /**
     * An empty name is rejected first. The duplicate-name check runs only for new entries, since
     * editing keeps the locked old name. On success it saves, starts ConnectingActivity and
     * finishes, so Back does not return to this form.
     */
    void onConnectClick(View v){
        portal_name = Objects.requireNonNull(txt_name.getText()).toString();

        if (portal_name.isEmpty()){
            Toast.makeText(this, "Please enter the playlist name.", Toast.LENGTH_SHORT).show();
        }else if (pos == -1 && GetRealmModels.getCheckPlaylistName(this, portal_name)) {
            Toast.makeText(this, R.string.this_name_exit, Toast.LENGTH_SHORT).show();
        }else {
            addOrEditPlaylist();
            startActivity(new Intent(this, ConnectingActivity.class));
            this.finish();
        }
    }

    void onTogglePasswordClick(Typeface typeface, View v){
    }

    /**
     * Highlights the name label: bold black while the view has focus, plain light gray once it
     * loses focus. initView hands this activity to EditXCPlaylistHideFocusListener on btn_hide.
     */
    void onFocusChange(View v, boolean hasFocus){
        if (hasFocus)
        {
            txt_nick_name.setTextColor(Color.BLACK);
            txt_nick_name.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        }
        else
        {
            txt_nick_name.setTextColor(Color.LTGRAY);
            txt_nick_name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_xcplaylist);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        // initView must run before populate, because populate writes into the views that initView
        // looks up.
        initView();
        populate();

    }

    private void initView(){

        txt_add = findViewById(R.id.txt_add);
        txt_name = findViewById(R.id.txt_name);
        txt_url = findViewById(R.id.txt_url);
        txt_nick_name = findViewById(R.id.txt_pick_name);
        txt_nick_url = findViewById(R.id.txt_portal_url);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_connect = findViewById(R.id.btn_connect);
        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);
        str_username = findViewById(R.id.str_username);
        str_password = findViewById(R.id.str_password);
        btn_hide = findViewById(R.id.btn_hide);

        btn_connect.setOnClickListener(new EditXCPlaylistConnectListener(this));

        btn_cancel.setOnClickListener(new EditXCPlaylistCancelListener(this));

        // The typeface passed here is the password field's own at setup time, captured before any
        // click on btn_hide.
        btn_hide.setOnClickListener(new EditXCPlaylistPasswordToggleListener(this, txt_password.getTypeface()));

        btn_hide.setOnFocusChangeListener(new EditXCPlaylistHideFocusListener(this));

    }

    public void populate(){
        SharedPreferences setting = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

        // FIRST_LAUNCH is cleared the first time this screen loads; the check skips a needless
        // write on later visits.
        if (setting.getBoolean(Constants.FIRST_LAUNCH, true)){
            setting.edit().putBoolean(Constants.FIRST_LAUNCH, false).apply();
        }

        try {
            Bundle bundle = getIntent().getExtras();
            assert bundle != null;
            pos = bundle.getInt(Constants.PLAYLIST_POS);
            playListModels = GetRealmModels.getIndividualPlaylists(this, false);
            // Example: pos 2 edits the third entry returned by getIndividualPlaylists(this,
            // false); pos -1 starts from a blank PlayListModel.
            current_model = pos == -1 ? new PlayListModel() : playListModels.get(pos);

            String edit = "playlist_username";
            boolean status = pos != -1;
            if (status) {
                txt_add.setText("Edit Playlist");
                btn_connect.setText(R.string.save);

                String cur_host = sharedPreferenceHelper.getSharedPreferenceHostUrl();
                txt_url.setText(current_model.getDomain());

                txt_name.setText(current_model.getName());
                // The name is locked when editing because addOrEditPlaylist finds the stored entry
                // by old_name, and old_name is taken from this same model.
                txt_name.setEnabled(false);
                old_name = current_model.getName();

                txt_username.setText(current_model.getUsername());
                txt_password.setText(current_model.getPassword());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the URL field text exactly as typed; addOrEditPlaylist stores it as the domain.
     */
    public String getDNS() {
        return txt_url.getText().toString();
    }

    private void addOrEditPlaylist() {
        List<PlayListModel> playListModels = GetRealmModels.getPlayListModels(this);

        String playlist_type = Constants.TYPE_XC;
        // The stored values serve only as defaults; each is replaced by the matching field's text
        // whenever that view was found in initView.
        String playlist_url = current_model.getDomain();
        String playlist_username = current_model.getUsername();
        String playlist_password = current_model.getPassword();

        if (txt_url != null) {
            playlist_url = getDNS();
        }
        if (txt_username != null) {
            playlist_username = txt_username.getText().toString();
        }
        if (txt_password != null) {
            playlist_password = txt_password.getText().toString();
        }

        // A new model is built instead of changing current_model, so only name, domain, username,
        // password and the last flag are carried into storage.
        PlayListModel playListModel = new PlayListModel();
        playListModel.setName(portal_name);
        playListModel.setDomain(playlist_url);
        playListModel.setUsername(playlist_username);
        playListModel.setPassword(playlist_password);
        playListModel.setIs_last(true);

        // pos decides between adding and replacing by old_name; in both cases
        // checkLastModelInRealm then receives the new model and saveToFile runs after it.
        if (pos == -1) {
            GetRealmModels.addModelToRealm(this, playListModel);
        } else {
            GetRealmModels.editModelInRealm(this, old_name, playListModel);
        }
        GetRealmModels.checkLastModelInRealm(this, playListModel);
        GetRealmModels.saveToFile(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // handle arrow key events here
        View nextFocus;
        // Only key-down of the four D-pad directions is handled here; every other key, and every
        // key-up, goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    View currentFocus = this.getCurrentFocus();
                    nextFocus = null;
                    assert currentFocus != null;
                    // Example: DOWN on txt_password moves to btn_connect, and DOWN on btn_connect
                    // goes back to txt_username, UP to txt_password. Any view and direction not
                    // listed leaves nextFocus null and falls back to the default focus search.
                    switch (currentFocus.getId()) {
                        case R.id.btn_cancel: {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                nextFocus = findViewById(R.id.btn_connect);
                            }
                            break;
                        }
                        case R.id.btn_connect: {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                nextFocus = findViewById(R.id.txt_username);
                            } else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                                nextFocus = findViewById(R.id.txt_password);
                            }
                            break;
                        }
                        case R.id.txt_url: {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                nextFocus = findViewById(R.id.txt_username);
                            }
                            break;
                        }
                        case R.id.txt_username: {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                nextFocus = findViewById(R.id.txt_url);
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                nextFocus = findViewById(R.id.txt_password);
                            }
                            break;
                        }
                        case R.id.txt_password: {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                nextFocus = findViewById(R.id.txt_username);
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                nextFocus = findViewById(R.id.btn_connect);
                            }
                            break;
                        }
                        case R.id.btn_hide: {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                nextFocus = findViewById(R.id.txt_password);
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                nextFocus = findViewById(R.id.btn_connect);
                            }
                            break;
                        }
                    }
                    if (nextFocus != null) {
                        nextFocus.requestFocus();
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                    // Returning true consumes the key, so the system does not also move focus
                    // after requestFocus.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
