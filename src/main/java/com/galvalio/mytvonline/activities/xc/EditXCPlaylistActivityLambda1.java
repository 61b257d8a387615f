package com.galvalio.mytvonline.activities.xc;

import android.view.View;

public final class EditXCPlaylistActivityLambda1 implements View.OnClickListener {
    public final EditXCPlaylistActivity activity;

    public EditXCPlaylistActivityLambda1(EditXCPlaylistActivity editXCPlaylistActivity) {
        this.activity = editXCPlaylistActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onConnectClick(view);
    }
}
