package com.galvalio.mytvonline.activities.xc;

import android.view.View;

public final class EditXCPlaylistActivityLambda3 implements View.OnFocusChangeListener {
    public final EditXCPlaylistActivity activity;

    public EditXCPlaylistActivityLambda3(EditXCPlaylistActivity editXCPlaylistActivity) {
        this.activity = editXCPlaylistActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        this.activity.onFocusChange(view, z);
    }
}
