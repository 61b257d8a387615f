/*
 * Shows a blurred full-screen dialog with a checkbox list of stored VOD categories, where checked
 * ones are marked hidden. onCreateView reads the stored category list, skips its first entry, and
 * fills three parallel arrays of names, ids and checked flags. A row is checked when its id is in
 * the stored hidden-id list. Each toggle from the adapter edits selectedIds, passes it to
 * Constants.getVodFilter and saves it straight away, so closing the dialog needs no extra save
 * step. A selection listener moves the selected state to whichever row has focus.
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
import com.galvalio.mytvonline.adapter.HideCategoryRecyclerAdapter;
import com.galvalio.mytvonline.apps.Constants;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HideVodCategoryDlgFragment extends DialogFragment {
    LiveVerticalGridView category_list;
    HideCategoryRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    BlurView blur_view;
    String[] category_names;
    String[] category_ids;
    /**
     * Parallel to category_names and category_ids by index; index i stands for stored category i +
     * 1.
     */
    boolean[] checkedItems;
    /**
     * Ids of hidden categories. It is replaced in onCreateView by the stored list, then edited in
     * place by the toggle callback and saved after every change.
     */
    List<String> selectedIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hide_vod, container, false);
        category_list = view.findViewById(R.id.category_list);
        blur_view = view.findViewById(R.id.blur_view);

        View decorView = getActivity().getWindow().getDecorView();
        // ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        // Optional:
        // Set drawable to draw in the beginning of each blurred frame.
        // Can be used in case your layout has a lot of transparent space and your content
        // gets kinda lost after after blur is applied.
        Drawable windowBackground = decorView.getBackground();

        // Blurs the activity's content root behind the dialog with radius 20 and keeps the blur
        // updating as that content redraws.
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        selectedIds = sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory();
        // The first stored category is left out, so the arrays are one shorter: 5 stored
        // categories give 4 rows, and row 0 maps to stored index 1. The stored list must hold at
        // least one entry, or the size is -1 and the allocation throws.
        category_names = new String[sharedPreferenceHelper.getSharedPreferenceVodCategory().size() - 1];
        category_ids = new String[sharedPreferenceHelper.getSharedPreferenceVodCategory().size() - 1];
        checkedItems = new boolean[category_names.length];
        for (int i = 0; i < sharedPreferenceHelper.getSharedPreferenceVodCategory().size() - 1; i++) {
            CategoryModel category = sharedPreferenceHelper.getSharedPreferenceVodCategory().get(i + 1);
            category_names[i] = category.getName();
            category_ids[i] = category.getId();
            // A row starts checked only if its id already appears in the hidden list.
            checkedItems[i] = selectedIds.contains(category.getId());
        }
        // The callback gets the row position and its new checked state; position indexes
        // category_ids directly.
        adapter = new HideCategoryRecyclerAdapter(category_names, checkedItems, (position, b) -> {
            if (b) {
                // The contains check keeps an id from being added twice when the same row is
                // checked again.
                if (!selectedIds.contains(category_ids[position])) {
                    selectedIds.add(category_ids[position]);
                }
            } else {
                if (selectedIds.contains(category_ids[position])) {
                    // removeAll with a one-element list drops every copy of the id, not just the
                    // first.
                    selectedIds.removeAll(Collections.singletonList(category_ids[position]));
                }
            }
            Constants.getVodFilter(selectedIds);
            // Saved on every toggle, so the hidden list in preferences always matches the
            // checkboxes shown.
            sharedPreferenceHelper.setSharedPreferenceInvisibleVodCategory(selectedIds);
            // The adapter's callback type needs a return value, so null is returned.
            return null;
        });
        category_list.setAdapter(adapter);
        category_list.setSelectedPosition(0);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener keep and replace the last highlighted
        // row, since a captured local must stay effectively final.
        View[] previousSelectedView = new View[] { null };
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The old row is cleared before the new one is marked, so at most one row shows as
                // selected; a null child only clears.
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
}
