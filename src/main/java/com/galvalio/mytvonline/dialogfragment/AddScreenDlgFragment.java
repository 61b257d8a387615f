/*
 * Shows a list of strings in a full-screen dialog and reports the index of the tapped row to
 * SelectPositionListener. Back is also sent to that listener, as the fixed value 3, and is
 * consumed, so closing the dialog is left to whoever handles the callback. The listener must be
 * set before the user acts.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.AddChannelAdapter;

import java.util.List;

public class AddScreenDlgFragment extends DialogFragment {

    ListView add_list;

    AddChannelAdapter addChannelAdapter;
    List<String> stringList;
    SelectPositionListener selectPositionListener;

    public AddScreenDlgFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Keeps the given list by reference. The adapter shows it in order, so a reported position is
     * an index into this list.
     */
    public static AddScreenDlgFragment newInstance(List<String> stringList) {
        AddScreenDlgFragment addScreenDlgFragment = new AddScreenDlgFragment();
        addScreenDlgFragment.stringList = stringList;
        return addScreenDlgFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_screen, container);
        add_list = view.findViewById(R.id.add_list);
        addChannelAdapter = new AddChannelAdapter(getContext(), stringList);
        add_list.setAdapter(addChannelAdapter);
        add_list.setOnItemClickListener((parent, view1, position, id) -> {
            selectPositionListener.onSelectPosition(position);
        });

        getDialog().setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes Back, so the dialog stays open unless the listener
                // closes it.
                selectPositionListener.onSelectPosition(3);
                return true;
            }

            return false;
        });

        return view;
    }

    public interface SelectPositionListener {
        void onSelectPosition(int position);
    }

    public void setSelectPositionListener(SelectPositionListener listener) {
        selectPositionListener = listener;
    }
}
