/*
 * Leanback vertical grid that intercepts D-pad key-down events to wrap and advance the selection.
 * With loop set, Down on the last item selects the first and Up on the first selects the last.
 * With rightFocus set, Right on a position whose remainder by 7 is 6 selects the next position.
 * Other keys go to VerticalGridView's normal handling.
 */
package com.galvalio.mytvonline.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

public class LiveVerticalGridView extends VerticalGridView {

    /**
     * Only stored and returned by the accessors; no key handling here reads it.
     */
    private int page = 0;
    private boolean loop = true;
    private boolean rightFocus = false;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setRightFocus(boolean rightFocus) {
        this.rightFocus = rightFocus;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Is -1 when nothing is selected, which each D-pad case checks before acting.
        int position = getSelectedPosition();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (position != -1 && getAdapter() != null) {
                        int count = getAdapter().getItemCount();
                        if (position == count - 1 && loop) {
                            setSelectedPosition(0);
                            return true;
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (position != -1 && getAdapter() != null) {
                        // For example, position 13 gives 13 % 7 == 6, the last cell of a
                        // seven-wide row, so Right selects 14.
                        if (position % 7 == 6 && rightFocus) {
                            setSelectedPosition(position + 1);
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position != -1 && getAdapter() != null) {
                        int count = getAdapter().getItemCount();
                        if (position == 0 && loop) {
                            setSelectedPosition(count - 1);
                            return true;
                        }
                        // Returning false here skips super, so while an item is selected and an
                        // adapter exists, Up never reaches the grid's default focus movement.
                        return false;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
