package com.galvalio.mytvonline.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.mukesh.OtpView;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

public class LockDlgFragment extends DialogFragment {

    BlurView blur_view;
    OtpView et_pass;
    String password_description;
    TextView txt_parent_password;
    PinChangedListener listener;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    public static LockDlgFragment newInstance(String message) {
        LockDlgFragment diag = new LockDlgFragment();
        diag.password_description = message;
        return diag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock, container);
        blur_view = view.findViewById(R.id.blur_view);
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
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);

        txt_parent_password = view.findViewById(R.id.txt_parent_password);
        txt_parent_password.setText(password_description);
        et_pass = view.findViewById(R.id.et_pass);
        et_pass.setItemCount(4);
        et_pass.setOtpCompletionListener(otp -> {
            listener.onPinChanged(otp);
        });
        return view;
    }

    public void setPinChangedListener(PinChangedListener pinChangedListener) {
        this.listener = pinChangedListener;
    }

    public interface PinChangedListener {
        void onPinChanged(String pin);
    }
}
