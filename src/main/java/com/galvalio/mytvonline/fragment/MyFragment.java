/*
 * Fragment base whose key and first-focus hooks both report true unless a subclass overrides them.
 */
package com.galvalio.mytvonline.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {
    public boolean myOnKeyDown(KeyEvent event) {
        return true;
    }

    public boolean setMyFirstFocus(boolean from_up) {
        return true;
    }
}
