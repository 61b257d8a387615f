/*
 * Lets the user pick one CategoryModel from a single-column list drawn over a blurred activity
 * background, with a given row selected at the start. newInstance stores the list and the start
 * position. onCreateView wires them into MyGroupRecyclerAdapter and the grid. A confirmed choice
 * sends its index to the listener set through setOnSelectCategoryListener, and then the dialog
 * dismisses itself.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.MyGroupRecyclerAdapter;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.models.CategoryModel;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.List;

public class GroupDlgFragment extends DialogFragment {
    LiveVerticalGridView category_list;
    /**
     * Row selected when the list opens; it stays 0 if newInstance is not used.
     */
    int category_pos = 0;
    BlurView blurView;
    /**
     * Passed by reference to the adapter, which shows the categories in this order.
     */
    List<CategoryModel> categoryModelList;
    MyGroupRecyclerAdapter myGroupRecyclerAdapter;
    onSelectCategoryListener listener;

    public static GroupDlgFragment newInstance(List<CategoryModel> categoryModelList, int pos) {
        GroupDlgFragment diag = new GroupDlgFragment();
        diag.categoryModelList = categoryModelList;
        diag.category_pos = pos;
        return diag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_dlg, container);

        category_list = v.findViewById(R.id.category_list);

        blurView = v.findViewById(R.id.blur_view);
        blurView = v.findViewById(R.id.blur_view);
        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();
        // The blur samples the activity's content view at radius 20 and redraws automatically
        // while the dialog is open.
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);

        myGroupRecyclerAdapter = new MyGroupRecyclerAdapter(getContext(), categoryModelList, (item, pos, flag) -> {
            // The adapter's callback carries a flag, and only a true flag counts as a choice. A
            // call with false leaves the dialog open and does not notify the listener.
            if (flag) {
                // The listener runs before dismiss(), which is the reverse of the order in
                // GenreDlgFragment.
                listener.onSelectCategory(pos);
                dismiss();
            }
            return null;
        });

        category_list.setAdapter(myGroupRecyclerAdapter);
        // For example, pos 2 opens the list with the third category selected.
        category_list.setSelectedPosition(category_pos);
        // With one column, the grid behaves as a plain vertical list.
        category_list.setNumColumns(1);
        category_list.setLoop(false);
        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener below reassign the stored view, which a
        // captured local variable could not do.
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        return v;
    }

    public interface onSelectCategoryListener {
        /**
         * pos is the index into the list given to newInstance.
         */
        void onSelectCategory(int pos);
    }

    public void setOnSelectCategoryListener(onSelectCategoryListener onSelectCategoryListener) {
        this.listener = onSelectCategoryListener;
    }
}
