/*
 * Shows a full-screen dialog over a blurred image of the host activity's content, with a vertical
 * grid of genres and one genre preselected. Choosing a genre closes the dialog and passes that
 * genre and its index to a SelectList listener. Callers create it with newInstance, which sets the
 * start index and the list. They must call setSelectListener before the user can pick an item,
 * because the click callback uses that listener with no null check.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.FragmentSelectTitleAdapter;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.models.GenreModel;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.List;

public class TitleDlgFragment extends DialogFragment {
    LiveVerticalGridView recyclerView;
    TextView str_title;
    /**
     * Index of the grid item selected when the view is built. It stays 0 unless newInstance sets
     * it.
     */
    int position = 0;
    List<GenreModel> list;
    FragmentSelectTitleAdapter adapter;
    SelectList selectListener;
    BlurView blur_view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Writes both values straight onto the instance's fields, and onCreateView reads them when it
     * builds the grid.
     */
    public static TitleDlgFragment newInstance(int pos, List<GenreModel> data) {
        TitleDlgFragment dialog = new TitleDlgFragment();
        dialog.position = pos;
        dialog.list = data;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_title, container);
        str_title = (TextView)v.findViewById(R.id.str_title);
        str_title.setText(getString(R.string.title));
        recyclerView = (LiveVerticalGridView) v.findViewById(R.id.recycler_view);
        blur_view = (BlurView) v.findViewById(R.id.blur_view);
        // Blurs the activity's content view under the dialog at radius 20 and redraws on every
        // frame. Each frame is first cleared with the window background.
        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you will be blurring. Should be all the content under android.R.id.content
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        //Optional:
        //Set drawable to draw in the beginning of each blurred frame.
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground) // Optional
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true); // Or false if it's in a moving container

        // Dismisses the dialog first, then forwards the chosen genre and its index. The adapter's
        // third callback argument is ignored.
        adapter = new FragmentSelectTitleAdapter(requireContext(), list, (item, pos, flag) -> {
            dismiss();
            selectListener.onSelect(item, pos);
            return null;
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setSelectedPosition(position);
        recyclerView.setLoop(false);
        recyclerView.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener below replace the last selected view,
        // since a local captured by an inner class must be effectively final.
        View[] previousSelectedView = {null};
        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Clearing the old view before marking the new one keeps at most one row in the
                // selected state. For example, moving from row 2 to row 3 deselects row 2's view
                // and then selects row 3's.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                // When child is null, no row is marked. The stored reference then points at a view
                // that has already been deselected.
                if (child != null) {
                    View selectedView = child.itemView;
                    selectedView.setSelected(true);
                    previousSelectedView[0] = selectedView;
                }
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setSelectListener(SelectList selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectList {
        void onSelect(GenreModel item, int pos);
    }
}
