/*
 * Shows a selectable list of GenreModel items under a heading chosen by an int type, over a
 * blurred background of the activity. newInstance stores the starting position, the type and the
 * list. onCreateView uses the type to pick the layout and heading, passes the list and type to
 * FragmentSelectGenreAdapter, and selects the starting row. When the user picks a row, the dialog
 * dismisses and the listener from setSelectListener receives the item and its position.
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
import com.galvalio.mytvonline.adapter.FragmentSelectGenreAdapter;
import com.galvalio.mytvonline.fragment.LiveVerticalGridView;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.GenreModel;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.List;

public class GenreDlgFragment extends DialogFragment {

    TextView str_title;
    LiveVerticalGridView recyclerView;
    BlurView blur_view;
    FragmentSelectGenreAdapter adapter;
    SelectList selectListener;
    /**
     * position is the row selected when the list opens. type defaults to 1, the genre heading, if
     * newInstance is not used.
     */
    int position = 0, type = 1;
    /**
     * Passed by reference to the adapter, which displays it as given.
     */
    List<GenreModel> list;

    SharedPreferenceHelper sharedPreferenceHelper;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    public static GenreDlgFragment newInstance(int pos, int type, List<GenreModel> list) {
        GenreDlgFragment diag = new GenreDlgFragment();
        diag.position = pos;
        diag.list = list;
        diag.type = type;
        return diag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Type 4 is the only one with its own layout. Every other value uses the shared title
        // layout, so both layouts need the str_title, recycler_view and blur_view ids that are
        // looked up below.
        if (type == 4)
            view = inflater.inflate(R.layout.fragment_edit_group, container);
        else
            view = inflater.inflate(R.layout.fragment_title, container);

        str_title = view.findViewById(R.id.str_title);
        // Types 1 to 6 each set a heading, and types 3 and 6 both show the sort string. Any other
        // value leaves whatever heading the layout defines.
        switch (type) {
            case 1:
                str_title.setText(getString(R.string.genre));
                break;
            case 2:
                str_title.setText(getString(R.string.year));
                break;
            case 3:
                str_title.setText(getString(R.string.sort));
                break;
            case 4:
                str_title.setText(R.string.change_my_group);
                break;
            case 5:
                str_title.setText(R.string.str_sort_by);
                break;
            case 6:
                str_title.setText(R.string.sort);
                break;
        }
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);

        blur_view = view.findViewById(R.id.blur_view);
        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();
        // The blur samples the activity's content view at radius 20 and updates automatically
        // while this dialog is shown.
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);
        adapter = new FragmentSelectGenreAdapter(requireContext(), list, type, (item, pos, flag) ->
        {
            // Dismissal is requested first, and then the chosen item and its index are passed on.
            dismiss();
            selectListener.onSelect(item, pos);
            // The callback type needs a return value, so null is returned.
            return null;
        });
        recyclerView.setAdapter(adapter);
        // Selects the caller's row on open; for example, position 3 opens with the fourth item
        // selected.
        recyclerView.setSelectedPosition(position);
        recyclerView.setLoop(false);
        recyclerView.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener below reassign the stored view, which a
        // captured local variable could not do.
        final View[] previousSelectedView = {null};
        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setSelectListener(SelectList selectLisetner) {
        this.selectListener = selectLisetner;
    }

    public interface SelectList {
        /**
         * genre is the chosen entry from the list given to newInstance, and pos is its index in
         * that list.
         */
        void onSelect(GenreModel genre, int pos);
    }
}
