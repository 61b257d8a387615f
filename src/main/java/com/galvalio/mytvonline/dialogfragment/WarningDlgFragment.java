/*
 * Shows a full-screen "Warning / Now Recording" dialog over a dimmed background and reports the
 * user's choice through the SelectButton callback. setSelectListener must be called before the
 * dialog is used, because both the button click and the Back key call selectButton.onSelect().
 */
package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;

public class WarningDlgFragment extends DialogFragment {
    ConstraintLayout fullContainer;
    TextView textView, textView2;
    Button btn_error;
    SelectButton selectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen theme; it must be set in onCreate, before the dialog window is
        // built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container);
        textView = view.findViewById(R.id.textView);
        textView2 = view.findViewById(R.id.textView2);
        fullContainer = view.findViewById(R.id.fullContainer);
        textView2.setText("Warning");
        textView.setText("Now Recording");
        fullContainer.setBackgroundResource(R.color.black_80);
        btn_error = view.findViewById(R.id.btn_error);
        btn_error.requestFocus();
        // The click is forwarded to the registered listener; the dialog does not dismiss itself
        // here.
        btn_error.setOnClickListener(view1 -> selectButton.onSelect());
        ConstraintSet set = new ConstraintSet();
        set.clone(fullContainer);
        // Moves guideline6 to 70% of the container, cloning the current constraints so only this
        // guideline changes.
        set.setGuidelinePercent(R.id.guideline6,0.7f);
        set.applyTo(fullContainer);
        // Back is reported to the listener only on ACTION_DOWN, so one press yields one callback
        // rather than two.
        getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    selectButton.onSelect();
                }
            }
            // Returning false leaves the key unconsumed, so the dialog's default Back handling
            // still runs after the callback.
            return false;
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Callback for the host to react when the user confirms or backs out of the warning.
     */
    public interface SelectButton{
        void onSelect();
    }
    public void setSelectListener(SelectButton dlg){
        selectButton = dlg;
    }
}
