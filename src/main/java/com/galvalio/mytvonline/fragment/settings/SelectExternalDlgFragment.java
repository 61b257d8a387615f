/*
 * Shows a blurred full-screen dialog for choosing one external player from a list. It creates the
 * preferences helper first, reads the stored player index and passes both the list and that index
 * to LanguageRecyclerAdapter. Tapping a row saves the new index, notifies the listener and closes
 * the dialog. The listener must be set through setSelectItemClickListener before a tap, as the
 * callback calls it without a null check.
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

public class SelectExternalDlgFragment extends DialogFragment {
    LiveVerticalGridView external_player_list;
    LanguageRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    BlurView blur_view;
    List<String> external_player_data;
    /**
     * Index into external_player_data, loaded from preferences.
     */
    int external_player_pos = 0;
    SelectItemClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_external_player, container, false);
        // Created before the blur setup; it is first used when the stored index is read below.
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        external_player_list = view.findViewById(R.id.external_player_list);
        blur_view = view.findViewById(R.id.blur_view);
        View decorView = getActivity().getWindow().getDecorView();
        // ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        // Optional:
        // Set drawable to draw in the beginning of each blurred frame.
        // Can be used in case your layout has a lot of transparent space and your content
        // gets kinda lost after after blur is applied.
        Drawable windowBackground = decorView.getBackground();

        // Blurs the activity's content root with radius 20 and keeps it updating while shown.
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);
        external_player_data = new ArrayList<>();
        // Replaces the empty list from the line above with the player names from Utils.
        external_player_data = Utils.getExternalPlayerList(getContext());
        external_player_pos = sharedPreferenceHelper.getSharedPreferenceExternalPosition();
        // The tapped position is saved as the player index, so it must match the order of
        // Utils.getExternalPlayerList.
        adapter = new LanguageRecyclerAdapter(external_player_data, external_player_pos, position -> {
            sharedPreferenceHelper.setSharedPreferenceExternalPosition(position);
            // Runs after the save, so the listener can read the newly chosen player from
            // preferences.
            listener.onItemClick();
            SelectExternalDlgFragment.this.dismiss();
            return null;
        });
        external_player_list.setAdapter(adapter);
        // Focus starts on the first row, not on the saved player.
        external_player_list.setSelectedPosition(0);
        external_player_list.setNumColumns(1);
        external_player_list.setPreserveFocusAfterLayout(true);
        // A one-element array keeps the previously highlighted row for the anonymous listener.
        View[] previousSelectedView = new View[] { null };
        external_player_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Clears the old row before marking the new one, so only one row looks selected.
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
     * Has no arguments; the receiver gets the chosen index from preferences.
     */
    public interface SelectItemClickListener {
        void onItemClick();
    }

    /**
     * Must be set before the dialog handles a click.
     */
    public void setSelectItemClickListener(SelectItemClickListener listener) {
        this.listener = listener;
    }
}
