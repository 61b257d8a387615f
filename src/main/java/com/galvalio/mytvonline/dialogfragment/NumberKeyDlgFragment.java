package com.galvalio.mytvonline.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.mukesh.OtpView;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

public class NumberKeyDlgFragment extends DialogFragment {

    String password_description;
    TextView txt_parent_password;
    OtpView et_pass;
    BlurView blur_view;
    PinChangedListener listener;

    public NumberKeyDlgFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public static NumberKeyDlgFragment newInstance(String password_description){
        NumberKeyDlgFragment dialog = new NumberKeyDlgFragment();
        dialog.password_description = password_description;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number, container);

        blur_view = (BlurView) view.findViewById(R.id.blur_view);

        float radius = 20f;

        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();

        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(radius)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true); // Or false if it's in scrolling container

        txt_parent_password = (TextView) view.findViewById(R.id.txt_parent_password);
        txt_parent_password.setText(password_description);

        et_pass = (OtpView) view.findViewById(R.id.et_pass);
        et_pass.setItemCount(4);

        et_pass.setOtpCompletionListener(s -> {
            listener.onPinChanged(s);
        });

        return view;
    }

    public void setPinChangedListener(PinChangedListener listener) {
        this.listener = listener;
    }

    public interface PinChangedListener{
        public void onPinChanged(String settingPin);
    }
}
