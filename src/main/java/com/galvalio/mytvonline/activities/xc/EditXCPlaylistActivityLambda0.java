package com.galvalio.mytvonline.activities.xc;

import android.view.View;

public final class EditXCPlaylistActivityLambda0 implements View.OnClickListener {
    public final EditXCPlaylistActivity activity;

    public EditXCPlaylistActivityLambda0(EditXCPlaylistActivity editXCPlaylistActivity) {
        this.activity = editXCPlaylistActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onCancelClick(view);
    }
}
