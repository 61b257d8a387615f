package com.obvidor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvidor.R;

// View binding of layout activity_main, as the view-binding generator of the com.obvidor module would write it.
// LaunchActivity only declares a field of this type, so it binds the root view alone.
public final class ActivityMainBinding {
    private final View rootView;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ActivityMainBinding(rootView);
    }
}
