/*
 * Shows a full-screen dialog with OK and Cancel buttons and reports which one was pressed by
 * passing its view resource id to a listener. OK is hidden when the dialog is built for VOD, which
 * is the default, so only Cancel remains. The dialog never dismisses itself, so the listener must
 * close it.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;

public class VodErrorDlgFragment extends DialogFragment {
    Button btn_ok, btn_cancel;
    /**
     * Defaults to true, so an instance made without newInstance hides the OK button.
     */
    boolean is_vod = true;
    SelectButtonListener selectButtonListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public static VodErrorDlgFragment newInstance(boolean is_vod) {
        VodErrorDlgFragment dialog = new VodErrorDlgFragment();
        dialog.is_vod = is_vod;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vod_error, container);
        btn_ok = (Button) v.findViewById(R.id.btn_ok);
        btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
        if(is_vod)
            btn_ok.setVisibility(View.GONE);
        else
            btn_ok.setVisibility(View.VISIBLE);

        // Each button passes its own id, so a single callback can tell the two apart.
        btn_ok.setOnClickListener(view -> selectButtonListener.onButtonClick(R.id.btn_ok));
        btn_cancel.setOnClickListener(view -> selectButtonListener.onButtonClick(R.id.btn_cancel));
        return v;
    }

    public void setSelectButtonListener(SelectButtonListener selectButtonListener) {
        this.selectButtonListener = selectButtonListener;
    }

    public interface SelectButtonListener {
        void onButtonClick(int id);
    }
}
