package com.galvalio.mytvonline.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.utils.Utils;

// Asks whether to resume a movie/episode from the saved position or to start it over.
public class PositionDlg extends Dialog {

    long position;
    PositionDlgListener listener;

    public PositionDlg(@NonNull Context context, long position, PositionDlgListener listener) {
        super(context, R.style.FullScreenDialogStyle);
        this.position = position;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_position);
        TextView txt_position = findViewById(R.id.txt_position);
        Button btn_ok = findViewById(R.id.btn_ok);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        txt_position.setText(getContext().getString(R.string.resume_playback_from_last_position) + " (" + Utils.milliSecondsToTimer(position) + ")");
        btn_ok.setOnClickListener(v -> {
            dismiss();
            listener.OnYesClick(this);
        });
        btn_cancel.setOnClickListener(v -> {
            dismiss();
            listener.OnNoClick(this);
        });
        // BACK starts the video from the beginning, so the player never stays unprepared
        setOnCancelListener(dialog -> listener.OnNoClick(this));
        btn_ok.requestFocus();
    }

    public interface PositionDlgListener {
        void OnYesClick(Dialog dialog);

        void OnNoClick(Dialog dialog);
    }
}
