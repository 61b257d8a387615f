/*
 * Shows a full-screen message with an OK button and reports the press to the OkClickListener set
 * through setOnOkClickListener. Pressing OK does not dismiss the dialog itself.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;

public class MessageDlgFragment extends DialogFragment {

    String message;
    TextView txt_message;
    Button btn_ok;

    OkClickListener listener;

    public static MessageDlgFragment instance(String message){
        MessageDlgFragment diag = new MessageDlgFragment();
        diag.message = message;
        return diag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is STYLE_NORMAL, so only the full-screen theme is applied.
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message, container);

        btn_ok = v.findViewById(R.id.btn_ok);
        txt_message = v.findViewById(R.id.txt_message);
        txt_message.setText(message);
        // Marking the text view selected lets it scroll as a marquee if its layout sets marquee
        // ellipsizing, because a marquee only runs on a selected or focused view.
        txt_message.setSelected(true);
        btn_ok.setOnClickListener(view -> {
            // The listener must be set before OK is pressed, because the click calls it directly.
            listener.onOkClick();
        });
        return v;
    }

    public void setOnOkClickListener(OkClickListener onOkClickListener) {
        this.listener = onOkClickListener;
    }

    public interface OkClickListener {
        void onOkClick();
    }
}
