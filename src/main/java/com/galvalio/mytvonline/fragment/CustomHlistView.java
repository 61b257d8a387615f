/*
 * Horizontal list that stops D-pad Left at the first item, so focus cannot leave the list to the
 * left.
 */
package com.galvalio.mytvonline.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import it.sephiroth.android.library.widget.HListView;

public class CustomHlistView extends HListView {
    public CustomHlistView(Context context) {
        super(context);
    }

    public CustomHlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHlistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns -1 when nothing is selected; then the event passes through unchanged.
        int position = getSelectedItemPosition();
        boolean isPrevent = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
            && position != -1 && getAdapter() != null) {
            // At position 0, Left is consumed, keeping focus on the first item.
            if (position == 0) {
                isPrevent = true;
            }
        }
        // Short-circuit skips super when blocked, so the list never sees that key event.
        return isPrevent || super.dispatchKeyEvent(event);
    }
}
