/*
 * Shows an about screen whose background is a live blur of the hosting activity's content. It also
 * handles Back and Menu keys for SelectPortalActivity, which passes them in through myOnKeyDown.
 * Back first closes the activity's open menu; if no menu is open, it hides the fragment's frame
 * and returns focus to the portal list. Menu opens that menu with an overlay.
 */
package com.galvalio.mytvonline.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.activities.stalker.SelectPortalActivity;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

public class AboutFragment extends MyFragment{
    BlurView blurView;
    public AboutFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_about, container, false);
        blurView = view.findViewById(R.id.blur_view);
        // The blur samples the activity's content view, so the fragment must be attached to an
        // activity before onCreateView runs.
        ViewGroup rootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        Drawable background = getActivity().getWindow().getDecorView().getBackground();
        // The window background fills the frame before blurring; auto-update re-blurs when the
        // content beneath changes.
        blurView.setupWith(rootView).setFrameClearDrawable(background)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(20f)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(true);
        return view;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    // The Back and Menu handling applies only when hosted by SelectPortalActivity;
                    // other hosts get false.
                    if(getContext() instanceof SelectPortalActivity){
                        // An open menu takes priority: the first Back closes it, and a second Back
                        // leaves the screen.
                        if(((SelectPortalActivity)getActivity()).menu_lay.getVisibility() == View.VISIBLE){
                            ((SelectPortalActivity)getActivity()).menu_lay.setVisibility(View.GONE);
                        }else {
                            ((SelectPortalActivity)getActivity()).frameLayout.setVisibility(View.GONE);
                            ((SelectPortalActivity)getActivity()).portal_recycler.requestFocus();
                            ((SelectPortalActivity)getActivity()).portal_recycler.scrollToPosition(0);
                        }
                        // Consumes Back so the activity does not also finish or navigate.
                        return true;
                    }
                    break;
                // Menu opens the overlay and selects its first entry, but still returns false, so
                // the host may also act on the key.
                case KeyEvent.KEYCODE_MENU:
                    if(getContext() instanceof SelectPortalActivity){
                        ((SelectPortalActivity)getActivity()).menu_lay.setVisibility(View.VISIBLE);
                        ((SelectPortalActivity)getActivity()).transparent_view.setVisibility(View.VISIBLE);
                        ((SelectPortalActivity)getActivity()).menu_list.requestFocus();
                        ((SelectPortalActivity)getActivity()).menu_list.setSelectedPosition(0);
                    }
                    break;
            }
        }
        return false;
    }
}
