package com.galvalio.mytvonline.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.HorizontalGridView;

public class LiveHorizontalGridView extends HorizontalGridView {

    private boolean loop = true;

    public LiveHorizontalGridView(Context context) {
        super(context);
    }

    public LiveHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveHorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int position = getSelectedPosition();
        if (loop && event.getAction() == KeyEvent.ACTION_DOWN && position != -1 && getAdapter() != null) {
            int count = getAdapter().getItemCount();
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && position == count - 1) {
                setSelectedPosition(0);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
                setSelectedPosition(count - 1);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
