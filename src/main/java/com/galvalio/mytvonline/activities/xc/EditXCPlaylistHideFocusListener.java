package com.galvalio.mytvonline.activities.xc;

import android.view.View;

public final class EditXCPlaylistHideFocusListener implements View.OnFocusChangeListener {
    public final EditXCPlaylistActivity activity;

    public EditXCPlaylistHideFocusListener(EditXCPlaylistActivity editXCPlaylistActivity) {
        this.activity = editXCPlaylistActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        this.activity.onFocusChange(view, hasFocus);
    }
}
