/*
 * Asks for a group name and adds it to the stored list of user groups when the name is new.
 * onCreateView loads the stored list once through SharedPreferenceHelper and wires the OK button
 * to addGroupToModel, which checks the name, saves it and reports it through OnAddedGroupListener.
 * That listener must be set before OK is pressed.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

public class AddGroupDlgFragment extends DialogFragment {

    BlurView blur_view;
    EditText txt_name;
    Button btn_ok;

    OnAddedGroupListener listener;
    SharedPreferenceHelper sharedPreferenceHelper;
    List<String> myGroupNames = new ArrayList<>();
    /**
     * When true, the text field starts filled with originalName. addGroupToModel handles the
     * entered name the same way in either mode.
     */
    boolean is_rename = false;
    String originalName;

    public AddGroupDlgFragment() {
    }

    public static AddGroupDlgFragment newInstance(boolean is_rename, String name) {
        AddGroupDlgFragment addGroupDlgFragment = new AddGroupDlgFragment();
        addGroupDlgFragment.is_rename = is_rename;
        addGroupDlgFragment.originalName = name;
        return addGroupDlgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_group_dlg, container);
        initView(view);

        if (is_rename) {
            txt_name.setText(originalName);
        }
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Loaded once here, so the duplicate check runs against this copy plus any names added
        // while the dialog stays open.
        myGroupNames = sharedPreferenceHelper.getSharedPreferenceMyGroupCategory();
        
        btn_ok.setOnClickListener(v -> {
            addGroupToModel();
        });

        return view;
    }

    /**
     * Blank or whitespace-only input is ignored without a message. The trimmed name is compared
     * case-sensitively, so "News" and "news" count as different groups. A duplicate shows a toast;
     * a new name is appended, the whole list is saved, and the listener is told. The dialog does
     * not dismiss itself here.
     */
    private void addGroupToModel() {
        if (txt_name.getText().toString().trim().isEmpty()) {
            return;
        }

        String name = txt_name.getText().toString().trim();
        if (myGroupNames.contains(name)) {
            Toast.makeText(getContext(), getString(R.string.already_contain), Toast.LENGTH_SHORT).show();
        } else {
            myGroupNames.add(name);
            sharedPreferenceHelper.setSharedPreferenceMyGroupCategory(myGroupNames);
            listener.onAddedGroup(name);
        }
    }

    private void initView(View view) {
        blur_view = view.findViewById(R.id.blur_view);
        txt_name = view.findViewById(R.id.txt_name);
        btn_ok = view.findViewById(R.id.btn_ok);
        
        // Blurs the activity's content view behind the dialog at radius 20 and keeps it updated,
        // clearing each frame with the window background.
        View decorView = getActivity().getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();

        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);
    }

    public interface  OnAddedGroupListener{
        void onAddedGroup(String group);
    }

    public void setOnAddedGroupListener(OnAddedGroupListener listener) {
        this.listener = listener;
    }
}
