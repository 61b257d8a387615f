/*
 * Shows a full-screen dialog over a blurred background that names a portal in its header and
 * offers three choices, connect, edit and delete, in a vertical list. newInstance stores the name,
 * and onCreateView builds the rows, the blur and the list. The position of a tapped row goes
 * straight to the listener set through setSelectListener, which must be set before any row is
 * chosen. The dialog does not dismiss itself after a choice, so closing it is up to that listener.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.adapter.FragmentSelectAdapter;
import com.galvalio.mytvonline.apps.SideMenu;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

public class EditPortalDlgFragment extends DialogFragment {

    /**
     * Set only by newInstance and read once in onCreateView to fill the header text.
     */
    private String portal_name;
    BlurView blur_view;
    private List<SideMenu> list;
    private FragmentSelectAdapter adapter;
    private SelectList selectListener;
    private RecyclerView recyclerView;
    private TextView txt_portal_name;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 0 is STYLE_NORMAL, so only the theme changes, which gives the full-screen look.
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    public static EditPortalDlgFragment newInstance(String portal_name) {
        EditPortalDlgFragment dlg = new EditPortalDlgFragment();
        dlg.portal_name = portal_name;
        return dlg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select, container);
        list = new ArrayList<>();
        // The second argument equals each row's index, and the listener receives that index: 0 for
        // connect, 1 for edit and 2 for delete. Keep these in order if rows are added.
        list.add(new SideMenu(getString(R.string.connect), 0, "connect"));
        list.add(new SideMenu(getString(R.string.edit), 1, "edit"));
        list.add(new SideMenu(getString(R.string.delete), 2, "delete"));

        txt_portal_name = view.findViewById(R.id.txt_portal_name);
        txt_portal_name.setText(portal_name);
        recyclerView = view.findViewById(R.id.recycler_view);

        blur_view = view.findViewById(R.id.blur_view);
        View decorView = getActivity().getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();
        // The blur samples the activity's content view behind the dialog at radius 20 and redraws
        // on its own while that content changes.
        blur_view.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);

        adapter = new FragmentSelectAdapter(requireContext(), list, (menu, pos, flag) ->
        {
            // Only the position is forwarded; the menu item and the flag are ignored.
            selectListener.onSelect(pos);
            // The callback type needs a return value, so null is returned.
            return null;
        });
        recyclerView.setAdapter(adapter);

        // A linear manager lays the three rows out as one vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setSelectListener(SelectList selectLisetner)
    {
        this.selectListener = selectLisetner;
    }

    public interface SelectList {
        void onSelect(int pos);
    }
}
