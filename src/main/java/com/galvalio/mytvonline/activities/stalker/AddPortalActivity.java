package com.galvalio.mytvonline.activities.stalker;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.xc.EditXCPlaylistActivity;
import com.galvalio.mytvonline.adapter.AddPortalRecyclerAdapter;
import com.galvalio.mytvonline.apps.GetRealmModels;
import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.dialogfragment.NumberKeyDlgFragment;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.PlayListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddPortalActivity extends AppCompatActivity {
     ImageView image_description;
     TextView txt_important, txt_mac_address;
     Button btn_import;
    SharedPreferenceHelper sharedPreferenceHelper;
    List<Integer> imageIds = new ArrayList<>();
    int image_pos = 0;
    RecyclerView add_recyclerview;
    AddPortalRecyclerAdapter addPortalRecyclerAdapter;
    String[] add_array;
    NumberKeyDlgFragment dlgFragment;
     String key="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_portal);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        image_description=findViewById(R.id.image_description);
        txt_important=findViewById(R.id.txt_important);
        btn_import=findViewById(R.id.btn_import);

        txt_mac_address=findViewById(R.id.txt_mac_address);
        add_recyclerview=findViewById(R.id.add_recyclerview);
        txt_mac_address.setText("ID "+sharedPreferenceHelper.getSharedPreferenceMacAddress());

        add_array=getResources().getStringArray(R.array.add_portal);
        addPortalRecyclerAdapter =new AddPortalRecyclerAdapter(add_array, this, pos -> {
            switch ((int)pos){
                case 0:
                    sharedPreferenceHelper.setSharedPreferenceIsStalker(true);
                    Intent intent = new Intent(this, EditPortalActivity.class);
                    intent.putExtra("pos", -1);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    sharedPreferenceHelper.setSharedPreferenceIsStalker(false);
                    Intent intent1 = new Intent(this, EditXCPlaylistActivity.class);
                    intent1.putExtra("pos", -1);
                    startActivity(intent1);
                    finish();
                    break;
                case 2:
                    showNumberKeyDlgFragment();
                    break;
            }
            return  null;
        });
        add_recyclerview.setAdapter(addPortalRecyclerAdapter);
        add_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        imageIds=new ArrayList<>();
        imageIds.add(R.drawable.image1);
        imageIds.add(R.drawable.image2);
        imageIds.add(R.drawable.image3);
        imageIds.add(R.drawable.image4);
        imageIds.add(R.drawable.image5);
        imageIds.add(R.drawable.image6);
        setDescriptionImage(image_pos);
        add_recyclerview.setVisibility(View.GONE);
        btn_import.setVisibility(View.GONE);
        btn_import.setOnClickListener(v->
                showNumberKeyDlgFragment());
    }

    private void setDescriptionImage(int position){
        image_description.setImageResource(imageIds.get(position));
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KEYCODE_BACK:
                    finish();
                    break;
                case KEYCODE_DPAD_LEFT:
                    if(image_description.getVisibility()== View.VISIBLE && image_pos>0){
                        image_pos--;
                        setDescriptionImage(image_pos);
                    }
                    break;
                case KEYCODE_DPAD_RIGHT:
                    if(image_description.getVisibility()==View.VISIBLE && image_pos <5){
                        image_pos++;
                        setDescriptionImage(image_pos);
                    }else if(image_description.getVisibility()==View.VISIBLE && image_pos ==5){
                        image_description.setVisibility(View.GONE);
                        btn_import.setVisibility(View.GONE);
                        add_recyclerview.setVisibility(View.VISIBLE);
                        add_recyclerview.requestFocus();
                        return  true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);

    }

    private void showNumberKeyDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_number");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        dlgFragment = NumberKeyDlgFragment.newInstance("Enter Number KeyCode");
        dlgFragment.setPinChangedListener(pin_number -> {
            dlgFragment.dismiss();
            key=pin_number;

            getPortalUrlFromServer();
        });
        dlgFragment.show(fm, "fragment_number");
    }



    private void getPortalUrlFromServer() {
        new Thread(this::getInitResponse).start();
    }

    private void getInitResponse() {
        try {
            String response = "";
            response = NewTVApp.instance.getApiClient().macPortal(sharedPreferenceHelper.getSharedPreferenceMacAddress(),key);
            try{
                JSONObject jsonObject= new JSONObject(response);
                if(!jsonObject.toString().isEmpty()){
                    if(jsonObject.getString("status").equalsIgnoreCase("success") && jsonObject.has("portal_url")){
                        JSONObject portalObject = jsonObject.getJSONObject("portal_url");
                        String name= portalObject.getString("name");
                        String url = portalObject.getString("url");
                        runOnUiThread(()->
                                AddNewPortalToRealm(name, url));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(()->
                        Toast.makeText(this, "Please put correct KeyCode", Toast.LENGTH_SHORT).show());
            }

        } catch (Exception e) {
            runOnUiThread(()-> Toast.makeText(this, "Please put correct KeyCode", Toast.LENGTH_SHORT).show());
            e.printStackTrace();

        }
    }


    private void AddNewPortalToRealm(String name, String url){
        PlayListModel playlistModel = new PlayListModel();
        playlistModel.setName(name);
        playlistModel.setDomain(url);
        playlistModel.setIs_stalker(true);
        playlistModel.setIs_last(false);
        GetRealmModels.addModelToRealm(this, playlistModel);
        GetRealmModels.saveToFile(this);

        Intent intent = new Intent(this, SelectPortalActivity.class);
        intent.putExtra("is_home",false);
        startActivity(intent);
        finish();
    }
}
