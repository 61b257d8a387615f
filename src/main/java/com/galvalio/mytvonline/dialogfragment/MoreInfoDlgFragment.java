package com.galvalio.mytvonline.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;

public class MoreInfoDlgFragment extends DialogFragment {

    String name, description, added, director;

    public MoreInfoDlgFragment() {
        // Required empty public constructor
    }

    public static MoreInfoDlgFragment newInstance(String name, String description, String added, String director) {
        MoreInfoDlgFragment moreInfoDlgFragment = new MoreInfoDlgFragment();
        moreInfoDlgFragment.name = name;
        moreInfoDlgFragment.description = description;
        moreInfoDlgFragment.added = added;
        moreInfoDlgFragment.director = director;
        return moreInfoDlgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_more, container);
        ((TextView) view.findViewById(R.id.txt_name)).setText(name);
        ((TextView) view.findViewById(R.id.txt_description)).setText(description);
        ((TextView) view.findViewById(R.id.txt_added)).setText(getString(R.string.date_added) + ": " + added);
        ((TextView) view.findViewById(R.id.txt_director)).setText(getString(R.string.director) + ": " + director);
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> dismiss());
        return view;
    }
}
