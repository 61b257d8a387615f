/*
 * Shows an error message over a blurred copy of the activity and reports when the user
 * acknowledges it through one callback. The message from newInstance fills the text view. The
 * button takes focus at once, so a remote or keypad can press it straight away. Both a button
 * click and a Back key press call the SelectButton listener, which must be set with
 * setSelectListener before either can happen.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

public class ErrorDlgFragment extends DialogFragment {

    /**
     * Filled by newInstance and copied into textView when the view is built.
     */
    String str_description;
    TextView textView;
    private SelectButton selectButton;
    Button btn_error;
    BlurView blur_view;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    public static ErrorDlgFragment newInstance(String message) {
        ErrorDlgFragment diag = new ErrorDlgFragment();
        diag.str_description = message;
        return diag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error,container);

        btn_error = view.findViewById(R.id.btn_error);
        // Focus starts on the only button, so the user can confirm without moving focus first.
        btn_error.requestFocus();
        // The click does not dismiss the dialog itself; it only notifies the listener.
        btn_error.setOnClickListener(v -> selectButton.onSelect());
        blur_view = view.findViewById(R.id.blur_view);
        textView = view.findViewById(R.id.textView);
        textView.setText(str_description);

        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();
        // Same blur setup as the other dialogs: the activity's content view is blurred at radius
        // 20 and kept up to date automatically.
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);

        // Back triggers the listener only on the key-down half of the press, so one press calls it
        // once rather than twice. Returning false leaves the event unconsumed, so the dialog's own
        // Back handling still runs after the listener.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        selectButton.onSelect();
                        break;
                }
            }
            return false;
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setSelectListener(SelectButton selectLisetner)
    {
        this.selectButton = selectLisetner;
    }

    public interface SelectButton {
        void onSelect();
    }
}
