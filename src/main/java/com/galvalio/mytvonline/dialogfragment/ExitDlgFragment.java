package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;

public class ExitDlgFragment extends DialogFragment {

    Button btn_ok, btn_cancel;
    SelectButtonListener selectButtonListener;

    public ExitDlgFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exit, container);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(v -> selectButtonListener.onButtonClick(R.id.btn_ok));
        btn_cancel.setOnClickListener(v -> selectButtonListener.onButtonClick(R.id.btn_cancel));
        btn_cancel.requestFocus();
        return view;
    }

    public interface SelectButtonListener {
        void onButtonClick(int id);
    }

    public void setSelectButtonListener(SelectButtonListener listener) {
        this.selectButtonListener = listener;
    }
}
