/*
 * Shows a blurred full-screen dialog listing the app's languages for a single choice. The adapter
 * gets the stored language position so it can mark the current choice. Tapping a row saves the new
 * position, calls the listener given to setSelectItemClickListener, then closes the dialog. The
 * listener must be set before any row is tapped, because the click callback calls it without a
 * null check. Focus highlighting works the same way as in the other settings dialogs.
 */
package com.galvalio.mytvonline.fragment.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.LanguageRecyclerAdapter;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.utils.Utils;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

public class LanguageDlgFragment extends DialogFragment {
    LiveVerticalGridView language_list;
    LanguageRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    BlurView blur_view;
    List<String> language_data;
    /**
     * Index into language_data, loaded from preferences in onCreateView.
     */
    int language_pos = 0;
    SelectItemClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language, container, false);
        language_list = view.findViewById(R.id.language_list);
        blur_view = view.findViewById(R.id.blur_view);
        View decorView = getActivity().getWindow().getDecorView();
        // ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        // Optional:
        // Set drawable to draw in the beginning of each blurred frame.
        // Can be used in case your layout has a lot of transparent space and your content
        // gets kinda lost after after blur is applied.
        Drawable windowBackground = decorView.getBackground();

        // Blurs the activity's content root with radius 20 and keeps updating it while the dialog
        // is open.
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);
        language_data = new ArrayList<>();
        // Replaces the empty list made on the line above with the list from Utils.
        language_data = Utils.getLanguageLists(getContext());
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        language_pos = sharedPreferenceHelper.getSharedPreferenceLanguagePosition();
        // The tapped position is stored as the language index, so it only means something while
        // the order from Utils.getLanguageLists stays the same.
        adapter = new LanguageRecyclerAdapter(language_data, language_pos, position -> {
            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(position);
            // Runs after the save, so the listener reads the new position from preferences.
            listener.onItemClick();
            // Dismissed last, after the choice is saved and reported.
            LanguageDlgFragment.this.dismiss();
            return null;
        });
        language_list.setAdapter(adapter);
        // Focus starts on row 0, not on the stored language row.
        language_list.setSelectedPosition(0);
        language_list.setNumColumns(1);
        language_list.setPreserveFocusAfterLayout(true);
        // A one-element array holds the last highlighted row, so the listener can unmark it when
        // focus moves.
        View[] previousSelectedView = new View[] { null };
        language_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        return view;
    }
    /**
     * Takes no arguments; the caller reads the chosen value back from preferences.
     */
    public interface SelectItemClickListener {
        void onItemClick();
    }

    public void setSelectItemClickListener(SelectItemClickListener listener) { this.listener = listener; }
}
