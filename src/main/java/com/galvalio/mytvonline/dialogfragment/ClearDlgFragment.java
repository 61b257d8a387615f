/*
 * Confirmation dialog whose message depends on the type passed to newInstance. It reports which
 * button was pressed: each button dismisses the dialog and then passes its own view id,
 * R.id.btn_ok or R.id.btn_cancel, to SelectButtonListener, which must be set before a click.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;

public class ClearDlgFragment extends DialogFragment {

    Button btn_ok, btn_cancel;
    TextView txt_exit, txt_description;
    SelectButtonListener selectButtonListener;

    /**
     * Chooses the message; the values 0 to 3 are handled in onCreateView.
     */
    int type = 0;

    public ClearDlgFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public static ClearDlgFragment newInstance(int type) {
        ClearDlgFragment clearDlgFragment = new ClearDlgFragment();
        clearDlgFragment.type = type;
        return clearDlgFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clear, container);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        txt_exit = view.findViewById(R.id.txt_exit);
        txt_description = view.findViewById(R.id.txt_want_exit);

        // Types 0 to 2 only change the description. Type 3 also changes the title to the delete
        // text. Any other value leaves both texts as the layout defines them.
        switch (type) {
            case 0:
                txt_description.setText(getString(R.string.history_clear));
                break;
            case 1:
                txt_description.setText(getString(R.string.clear_movie));
                break;
            case 2:
                txt_description.setText(getString(R.string.clear_series));
                break;
            case 3:
                txt_exit.setText(getString(R.string.delete));
                txt_description.setText(R.string.delete_checked_files);
                break;
        }

        // dismiss is called before the callback, so the listener runs with the dialog already
        // closing.
        btn_ok.setOnClickListener(v -> {
            dismiss();
            selectButtonListener.onButtonClick(R.id.btn_ok);
        });
        btn_cancel.setOnClickListener(v -> {
            dismiss();
            selectButtonListener.onButtonClick(R.id.btn_cancel);
        });

        return view;
    }

    public interface SelectButtonListener {
        void onButtonClick(int btn);
    }

    public void setSelectButtonListener(SelectButtonListener listener) {
        this.selectButtonListener = listener;
    }
}
